/*
 * Pages horizontally through a list of integer item uids, one fragment per uid, opening on the uid
 * passed in and showing "position/count" as the subtitle. Start packs two ints into the intent;
 * OnViewCreated reads them back, closes on a missing value, then subscribes to four view-model
 * streams before calling Init. Item lists pushed by the view model are kept in the shared items
 * field, which the inner adapter reads directly for count, ids and fragment arguments. The screen
 * closes itself when the list becomes empty, offline work is reported, or Init fails.
 */
package com.im.stealthtalk.ui.activities

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.fragments.chat.eFragmentCarouselItem
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.IsNotValidId
import com.im.stealthtalk.ui.view_models.chat.eViewModelActivityChatCarouselPreview

class aChatCarouselPreview : eActivity<eViewModelActivityChatCarouselPreview>(eViewModelActivityChatCarouselPreview::class.java) {

    companion object {
        /**
         * Both extras are read back in OnViewCreated under the same keys and forwarded unchanged
         * to each page fragment.
         */
        fun Start(_context: Context, _itemUidTRI: Int, _itemUid: Int) {
            _context.startActivity(
                Intent(_context, aChatCarouselPreview::class.java).apply {
                    putExtra("bundle_extra_uid_tri", _itemUidTRI)
                    putExtra("bundle_extra_uid", _itemUid)
                }
            )
        }
    }

    private var viewPager: ViewPager2? = null
    /**
     * Set from the intent, then replaced by any value the view model publishes, so fragments
     * created later get the newest one.
     */
    private var uidTRI: Int = -1
    /**
     * Holds the uid to jump to once the first item list arrives; reset to -1 after that jump so
     * later updates keep the user's position.
     */
    private var startItemUid: Int = -1
    /**
     * Single source of truth for the adapter; mutated in place so the adapter sees each change
     * before it is notified.
     */
    private var items: MutableList<Int> = mutableListOf()

    override fun OnCreateView(
        bundle: Bundle?,
        _container: ViewGroup,
        _layoutInflater: LayoutInflater
    ): View? {
        FeaturesAdd(2)
        setVolumeControlStream(AudioManager.STREAM_MUSIC)
        return _layoutInflater.inflate(R.layout.activity_with_pager, _container, false)
    }

    override fun OnViewCreated(bundle: Bundle?, _contentView: View) {
        super.OnViewCreated(bundle, _contentView)
        this.viewPager = _contentView.findViewById(R.id.activity_with_pager_pager)
        // Unregistered in OnDestroy so the pager does not keep calling back into a finished
        // activity.
        this.viewPager?.registerOnPageChangeCallback(viewPagerCallback)
        this.viewPager?.setOffscreenPageLimit(2)
        // A missing extra yields -1, which closes the screen before any observer or view-model
        // work starts.
        uidTRI = intent?.extras?.getInt("bundle_extra_uid_tri", -1) ?: -1
        if (uidTRI == -1) {
            finish()
            return
        }
        startItemUid = intent?.extras?.getInt("bundle_extra_uid", Int.INVALID_ID) ?: -1
        eLog.DEBUG("aChatCarouselPreview", "[OnViewCreated] itemUid/${startItemUid}")
        if (startItemUid.IsNotValidId()) {
            finish()
            return
        }
        GetViewModel().apply {
            ObserveUidTRI(this@aChatCarouselPreview, ::OnUidTRIUpdate)
            ObserveTitle(this@aChatCarouselPreview, ::OnTitleUpdate)
            ObserveItems(this@aChatCarouselPreview, ::OnItemsUpdated)
            ObserveOfflineWork(this@aChatCarouselPreview, ::OnOfflineWorkUpdated)
        }
        // Observers are attached first so values emitted during Init are not missed; a false
        // result closes the screen.
        if (!GetViewModel().Init(this.uidTRI)) {
            finish()
        }
    }

    private val viewPagerCallback = object : androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            eLog.DEBUG("aChatCarouselPreview", "[onPageSelected] _position/${position}")
            invalidateOptionsMenu()
            // Position is zero-based, so the second of five pages shows "2/5".
            SetSubtitle(String.format("%d/%d", position + 1, items.size))
            // Reaching the first page is reported to the view model; what it does with that is
            // decided there.
            if (position == 0) {
                GetViewModel().LastPageSelected()
            }
        }
    }

    override fun OnDestroy() {
        viewPager?.unregisterOnPageChangeCallback(viewPagerCallback)
        super.OnDestroy()
    }

    private fun OnUidTRIUpdate(_uidTRI: Int) {
        this.uidTRI = _uidTRI
    }

    private fun OnTitleUpdate(_title: SpannableStringBuilder?) {
        if (_title != null) {
            SetTitle(_title.toString())
        }
    }

    /**
     * Two paths: if the list shrank, only the missing uids are dropped and pages removed;
     * otherwise the whole list is replaced. In the shrink path uids new to _items are not added.
     */
    private fun OnItemsUpdated(_items: List<Int>) {
        if (_items.isEmpty()) {
            eLog.DEBUG("aChatCarouselPreview", "[OnItemsUpdated] items is empty close")
            finish()
            return
        }
        eLog.DEBUG("aChatCarouselPreview", "[OnItemsUpdated] startItemUid/${startItemUid}, current items/${items.joinToString(", ")}")
        if (items.size > _items.size) {
            eLog.DEBUG("aChatCarouselPreview", "[OnItemsUpdated] has removed items")
            val removedItems = items.filter { !_items.contains(it) }
            eLog.DEBUG("aChatCarouselPreview", "[OnItemsUpdated] removed items ${removedItems.joinToString { it.toString() }}")
            // Positions are taken from the old list before removeAll. Example: items
            // [10,20,30,40], new [10,30] gives removed [20,40] at positions [1,3], notified as 3
            // then 1.
            val removedItemsPositions = removedItems.map { items.indexOf(it) }
            eLog.DEBUG("aChatCarouselPreview", "[OnItemsUpdated] removed items  positions/ ${removedItemsPositions.joinToString { it.toString() }}")
            items.removeAll(removedItems)
            eLog.DEBUG("aChatCarouselPreview", "[OnItemsUpdated] items cleared ${items.joinToString { it.toString() }}")
            // highest positions first, so earlier removals don't shift the later ones
            removedItemsPositions.sortedDescending().forEach {
                eLog.DEBUG("aChatCarouselPreview", "[OnItemsUpdated] remove item pos/${it}")
                viewPager?.adapter?.notifyItemRemoved(it)
            }
            eLog.DEBUG("aChatCarouselPreview", "[OnItemsUpdated] post removes items")
            return
        }
        // Size before replacement decides between a range insert and a full refresh below.
        val itemsBeforeUpdate = items.size
        items.clear()
        items.addAll(_items)
        eLog.DEBUG("aChatCarouselPreview", "[OnItemsUpdated] set new items/${items.joinToString(", ")}")
        if (viewPager?.adapter == null) {
            eLog.DEBUG("aChatCarouselPreview", "[OnItemsUpdated] create adapter")
            viewPager?.adapter = eViewPagerAdapter(this)
        }
        viewPager?.apply { SetSubtitle("${currentItem + 1}/${items.size}") }
        // Growth is reported as new pages at the front. Example: 5 items becoming 8 notifies 3
        // inserted at positions 0 to 2; the first list (0 before) inserts all of them.
        if (itemsBeforeUpdate < items.size) {
            eLog.DEBUG("aChatCarouselPreview", "[OnItemsUpdated] itemsBeforeUpdate < items.size")
            viewPager?.adapter?.notifyItemRangeInserted(0, items.size - itemsBeforeUpdate)
        } else {
            eLog.DEBUG("aChatCarouselPreview", "[OnItemsUpdated] itemsBeforeUpdate < items.size else")
            viewPager?.adapter?.notifyDataSetChanged()
        }
        if (startItemUid != -1) {
            // Jumps without animation to the requested uid on the first delivered list only.
            viewPager?.setCurrentItem(items.indexOf(startItemUid), false)
            startItemUid = -1
        }
        invalidateOptionsMenu()
    }

    private fun OnOfflineWorkUpdated(_isOffline: Boolean) {
        eLog.DEBUG("aChatCarouselPreview", "[OnOfflineWorkUpdated] _isOffline/${_isOffline}")
        if (_isOffline) {
            finish()
        }
    }

    override fun OnLocalizationUpdated() {
        super.OnLocalizationUpdated()
        // Replaces the title with a localized string; OnTitleUpdate also sets the title, so the
        // later call wins.
        SetTitle(eLocalizationControl.Get("zoom_image_actionbar_title"))
    }

    /**
     * Inner so it reads the activity's current items and uidTRI instead of holding copies.
     */
    private inner class eViewPagerAdapter(_activity: eActivity<*>) : FragmentStateAdapter(_activity) {

        override fun createFragment(position: Int): Fragment {
            eLog.DEBUG("aChatCarouselPreview", "[createFragment][${uidTRI}][${items[position]}] _position/${position}")
            return eFragmentCarouselItem().apply {
                arguments = bundleOf(
                    "bundle_extra_uid_tri" to uidTRI,
                    "bundle_extra_uid" to items[position],
                )
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Uses the uid as stable id so FragmentStateAdapter can match existing fragments to uids
         * after removals or inserts instead of by position.
         */
        override fun getItemId(position: Int): Long {
            return items[position].toLong()
        }

        /**
         * Must agree with getItemId; the adapter uses it to discard fragments whose uid is no
         * longer listed.
         */
        override fun containsItem(itemId: Long): Boolean {
            return items.contains(itemId.toInt())
        }

    }


}
