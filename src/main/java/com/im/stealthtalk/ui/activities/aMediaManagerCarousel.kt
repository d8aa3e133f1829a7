/*
 * Shows the media items of one uidTri as swipeable pages, opening at the item whose id came in as
 * startItemUid. The view model supplies the item ids as a list of ints, which is copied into
 * items. The pager adapter builds one carousel-item fragment per id. On each page change the
 * options menu is rebuilt and the subtitle shows the position out of the total.
 */
package com.im.stealthtalk.ui.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.im.stealthtalk.R
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.fragments.contact_info.eFragmentMediaManagerCarouselItem
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.IsNotValidId
import com.im.stealthtalk.ui.view_models.media_manager.carousel.eViewModelMediaManagerCarousel

class aMediaManagerCarousel :
	eActivity<eViewModelMediaManagerCarousel>(
		eViewModelMediaManagerCarousel::class.java
	) {

	companion object {
		fun Start(_context: Context, uidTri: Int, uid: Int) {
			val intent: Intent = Intent(
				_context,
				aMediaManagerCarousel::class.java
			).apply {
				putExtra("bundle_extra_uid_tri", uidTri)
				putExtra("bundle_extra_uid", uid)
			}
			_context.startActivity(intent)
		}
	}

	private var viewPager: ViewPager2? = null
	/**
	 * Both ids start at -1 and must be valid after OnViewCreated, or the activity finishes.
	 */
	private var uidTRI: Int = -1
	private var startItemUid: Int = -1
	/**
	 * Only the first list from the view model moves the pager to the start item. Later updates
	 * keep whatever page the user is on.
	 */
	private var isFirstSetup: Boolean = true
	private val items: MutableList<Int> = mutableListOf()
	private val viewPagerCallback: ViewPager2.OnPageChangeCallback = object :
		ViewPager2.OnPageChangeCallback() {
		override fun onPageSelected(_position: Int) {
			super.onPageSelected(_position)
			eLog.DEBUG("aMediaManagerCarousel", "[onPageSelected] _position/$_position")
			// Position is zero-based, so the first of five pages shows "1/5".
			invalidateOptionsMenu();SetSubtitle("%d/%d".format(_position + 1, items.size))
		}
	}

	override fun OnCreateView(
		bundle: Bundle?,
		_container: ViewGroup,
		_layoutInflater: LayoutInflater
	): View {
		FeaturesAdd(2)
		return _layoutInflater.inflate(R.layout.activity_with_pager, _container, false)
	}

	override fun OnViewCreated(bundle: Bundle?, _contentView: View) {
		super.OnViewCreated(bundle, _contentView)
		uidTRI = intent?.extras?.getInt("bundle_extra_uid_tri", -1)?: -1
		if (uidTRI.IsNotValidId()) {
			finish()
			return
		}

		startItemUid = intent?.extras?.getInt("bundle_extra_uid", -1)?: -1
		if (startItemUid.IsNotValidId()) {
			finish()
			return
		}

		viewPager = _contentView.findViewById(R.id.activity_with_pager_pager)
		viewPager?.apply {
			registerOnPageChangeCallback(viewPagerCallback)
			// Keeps up to three pages on each side of the current one created.
			offscreenPageLimit = 3
			adapter =
				eViewPagerAdapter(
					supportFragmentManager,
					lifecycle
				)
		}

		GetViewModel().let { vm ->
			vm.ObserveItems(this) { items ->
				OnItemsUpdate(items)
			}
			// Observation starts before Init, so the first list Init produces reaches
			// OnItemsUpdate.
			vm.Init(uidTRI)
		}
	}

	@SuppressLint("NotifyDataSetChanged")
	private fun OnItemsUpdate(_items: List<Int>) {
		eLog.DEBUG("aMediaManagerCarousel", "[OnItemsUpdate] size/${_items.size}, startItenUid/$startItemUid")
		// An empty list closes the carousel.
		if (_items.isEmpty()) {
			finish()
			return
		}

		items.clear()
		items.addAll(_items)
		// The list is replaced as a whole, so the whole adapter is refreshed.
		viewPager?.adapter?.notifyDataSetChanged()

		if (!isFirstSetup || _items.isEmpty()) return

		eLog.DEBUG("aMediaManagerCarousel", "[OnItemsUpdate] go to start index/${items.indexOf(startItemUid)}")
		isFirstSetup = false
		// For example, items [4, 9, 12] with startItemUid 9 gives index 1, so the second page
		// opens.
		viewPager?.currentItem = items.indexOf(startItemUid)
	}

	private inner class eViewPagerAdapter(
		_fragmentManager: FragmentManager,
		_lifecycle: Lifecycle
	) : FragmentStateAdapter(_fragmentManager, _lifecycle) {

		override fun getItemCount(): Int {
			return items.size
		}

		override fun createFragment(i: Int): eFragment<*, *> {
			// Each page is built from uidTRI and the item id at that position, read from the
			// shared items list.
			return eFragmentMediaManagerCarouselItem.Instance(uidTRI, items[i])
		}
	}
}
