/*
 * Shows one contact's media in a three-tab pager and offers a toolbar button for stealth mode. The
 * contact id and the starting stealth flag come from the fragment arguments. onViewCreated hands
 * both to the view model, and each child page receives the same id through the adapter. Stealth
 * state comes back from the view model through OnStealthModeUpdate. If the menu button already
 * exists, the icon is repainted at once; otherwise it waits until onCreateOptionsMenu. Tapping the
 * button only asks the view model to flip the state, and the icon changes when the new value is
 * reported back.
 */
package com.im.stealthtalk.ui.fragments.contact_info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID
import com.im.stealthtalk.ui.view_models.media_manager.eViewModelFragmentContactMediaManager

class eFragmentContactMediaManager : eFragment<Any, eViewModelFragmentContactMediaManager>(null, eViewModelFragmentContactMediaManager::class.java) {

    companion object {

        /**
         * The two argument keys must match the ones read in onViewCreated and, for the id, in
         * createFragment.
         */
        @JvmStatic
        fun NewInstance(
            _uidTRI: Int,
            _isStealthModeActivated: Boolean
        ) : eFragmentContactMediaManager =
            eFragmentContactMediaManager().apply {
                arguments = bundleOf(
                    Pair("bundle_extra_uid_tri", _uidTRI),
                    Pair("extra_stealth_mode", _isStealthModeActivated)
                )
            }
    }

    private var viewPager: ViewPager2? = null
    private var tabLayout: TabLayout? = null

    private var stealthModeButton: MenuItem? = null

    /**
     * Holds the last value reported by the view model; onOptionsItemSelected requests its
     * negation.
     */
    private var isStealthModeActivated = false
    /**
     * Set when a stealth value arrives before onCreateOptionsMenu has looked up the button.
     */
    private var isWaitingMenuCreate = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(_menu: Menu, _inflater: MenuInflater) {
        super.onCreateOptionsMenu(_menu, _inflater)

        _inflater.inflate(R.menu.media_manager, _menu)

        stealthModeButton = _menu.findItem(R.id.menu_media_manager_stealth_mode)

        // The stealth mode state may have arrived before the menu existed
        if (isWaitingMenuCreate) MenuUpdate()
    }

    override fun onOptionsItemSelected(_menuItem: MenuItem): Boolean {

        return when (_menuItem.itemId) {
            R.id.menu_media_manager_stealth_mode -> {
                // The local flag and icon are not touched here; both change only when the view
                // model reports back through OnStealthModeUpdate.
                GetViewModel().StealthModeUpdate(!isStealthModeActivated)
                true
            }
            else -> super.onOptionsItemSelected(_menuItem)
        }
    }

    override fun onCreateView(_inflater: LayoutInflater, _container: ViewGroup?, _savedInstanceState: Bundle?): View? {

        // The pager and tab views are kept for onViewCreated, which dereferences them with !! and
        // throws if the layout lacks either id.
        _inflater
            .inflate(R.layout.fragment_contact_medeia_manager, _container, false)
            .apply {
                viewPager = findViewById(R.id.fragment_contact_media_manager_view_pager)
                tabLayout = findViewById(R.id.fragment_contact_media_manager_tab_layout)
            }
            .also {
                return it
            }
    }

    override fun onViewCreated(_rootView: View, _savedInstanceState: Bundle?) {
        super.onViewCreated(_rootView, _savedInstanceState)

        // Pages are created in the child fragment manager and tied to the view lifecycle, so they
        // are discarded together with this fragment's view.
        val adapter = eViewPagerAdapter(childFragmentManager, viewLifecycleOwner.lifecycle)

        viewPager?.adapter = adapter
        // With three pages, a limit of 3 keeps every page created once the pager is laid out.
        viewPager?.offscreenPageLimit = 3

        // Title positions must follow the page order in createFragment: 0 media, 1 files, 2 gifs.
        TabLayoutMediator(
            tabLayout!!,
            viewPager!!
        ) { tab, position ->
            run {
                tab.text = when (position) {
                    0 -> eLocalizationControl.Get("contact_info_media_manager_tab_media")
                    1 -> eLocalizationControl.Get("contact_info_media_manager_tab_files")
                    2 -> eLocalizationControl.Get("contact_info_media_manager_tab_gifs")
                    else -> throw IllegalArgumentException("[eFragmentContactMediaManager] Wrong Tab position")
                }
            }
        }.attach()

        // The observer is registered before Init, so it is in place for whatever stealth value
        // Init publishes.
        GetViewModel().ObserveStealthMode(
            viewLifecycleOwner,
            ::OnStealthModeUpdate
        )

        // If arguments are absent, the view model gets INVALID_ID and stealth off.
        GetViewModel().Init(
            arguments?.getInt(
                "bundle_extra_uid_tri",
                Int.INVALID_ID
            ) ?: Int.INVALID_ID,
            arguments?.getBoolean("extra_stealth_mode", false) ?: false
        )
    }

    /**
     * For example, a value of true that arrives before the menu exists is stored and flags the
     * wait; onCreateOptionsMenu later paints the on icon.
     */
    private fun OnStealthModeUpdate(_isStealthModeActivated: Boolean) {
        eLog.DEBUG(
            "eFragmentContactMediaManager",
            "[OnStealthModeUpdate] _isStealthModeActivated/$_isStealthModeActivated"
        )

        isStealthModeActivated = _isStealthModeActivated

        if (null == stealthModeButton) {
            isWaitingMenuCreate = true
        } else {
            MenuUpdate()
        }
    }

    private fun MenuUpdate() {
        // requireContext throws if the fragment is no longer attached.
        stealthModeButton?.icon = AppCompatResources.getDrawable(
            requireContext(),
            if (isStealthModeActivated) R.drawable.ic_media_manager_stealth_mode_on else R.drawable.ic_media_manager_stealth_mode_off
        )
    }

    /**
     * Supplies the three tab pages in the order used for the tab titles.
     */
    private inner class eViewPagerAdapter(
        _fragmentManager: FragmentManager,
        _lifecycle: Lifecycle
    ) : FragmentStateAdapter(_fragmentManager, _lifecycle) {

        override fun getItemCount(): Int =
            3

        /**
         * Every page gets a fresh bundle containing only the contact id; the stealth flag is not
         * passed down.
         */
        override fun createFragment(position: Int): eFragment<*, *> =
            when (position) {
                0 -> eFragmentContactMediaManagerListMedia()
                1 -> eFragmentContactMediaManagerListFiles()
                2 -> eFragmentContactMediaManagerListGifs()
                else -> throw IllegalArgumentException()
            }.apply {
                arguments = bundleOf(
                    Pair(
                        "bundle_extra_uid_tri",
                        this@eFragmentContactMediaManager.arguments?.getInt(
                            "bundle_extra_uid_tri",
                            Int.INVALID_ID
                        ) ?: Int.INVALID_ID
                    )
                )
            }
    }
}
