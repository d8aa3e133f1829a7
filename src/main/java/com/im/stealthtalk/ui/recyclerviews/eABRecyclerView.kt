/*
 * Abstract base for address-book lists with alphabetical fast scrolling. Its init reads the scroll
 * styling, creates the partner and non-partner holder listeners, and asks the subclass to set
 * holderCreator through InitHolder. It then builds a comparator-sorted adapter and a plain list
 * adapter that share that creator and passes both to Init. Holder clicks arrive as adapter
 * positions, are resolved to items with ItemGet and are forwarded to the optional eActionListener.
 */
package com.im.stealthtalk.ui.recyclerviews

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.im.stealthtalk.R
import com.im.stealthtalk.ui.recycler_view_generic.adapters.eRecyclerListAdapter
import com.im.stealthtalk.ui.recycler_view_generic.adapters.eRecyclerSortedListAdapter
import com.im.stealthtalk.ui.recycler_view_generic.eHolderCreator
import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerViewWithFooter
import com.im.stealthtalk.ui.recycler_view_generic.listeners.eHolderActionListener
import com.im.stealthtalk.ui.recycler_view_generic.listeners.eHolderClickActionListener
import com.im.stealthtalk.ui.recyclerviews.items.address_book.eABRecyclerItem
import com.im.stealthtalk.ui.utils.comparators.eABRecyclerItemComparator

		/**
		 * Subclasses must assign holderCreator in InitHolder. InitHolder runs from this init,
		 * before any subclass field initializers, so it should rely only on fields declared here.
		 */
		abstract class eABRecyclerView @JvmOverloads constructor(_context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
	: eRecyclerViewWithFooter<eABRecyclerItem>(_context, attrs, defStyle)
{
	interface eActionListener
	{
		fun OnNonPartnerClick(record: eABRecyclerItem)
		fun OnPartnerClick(record: eABRecyclerItem)
		fun OnPartnerLongClick(record: eABRecyclerItem): Boolean
	}

	// REGION INTERNAL VALUES

	private var actionListener: eActionListener? = null
	/**
	 * This is protected so that subclass holder creators can inflate their row layouts with it.
	 */
	protected var layoutInflater: LayoutInflater? = null

	protected var holderCreator: eHolderCreator<eABRecyclerItem>? = null
	protected var partnerActionListener: eHolderActionListener? = null
	protected var nonPartnerActionListener: eHolderClickActionListener? = null
	/**
	 * It is declared above the init block so that it already holds the constructor attrs when
	 * ConfigureStyle reads it, because Kotlin runs initializers and init blocks in declaration
	 * order.
	 */
	private val styleAttrs: AttributeSet? = attrs

	// INIT
	init
	{
		SetEnableAlphabeticalScroll(true)
		this.overScrollMode = View.OVER_SCROLL_NEVER
		layoutInflater = LayoutInflater.from(_context)

		ConfigureStyle(_context, defStyle)

		// Both listeners are created before InitHolder, so the creators that subclasses build can
		// hand them to holders.
		InitPartnerActionListener()
		InitNonPartnerActionListener()

		// If InitHolder leaves holderCreator null, the !! on the next adapter construction throws
		// a NullPointerException.
		InitHolder()

		val Comparator = eABRecyclerItemComparator()
		// This adapter keeps rows ordered by eABRecyclerItemComparator.
		val Adapter = eRecyclerSortedListAdapter(eABRecyclerItem::class.java, Comparator, holderCreator!!)

		val DateList = ArrayList<eABRecyclerItem>()
		// The second adapter begins with an empty list and uses the same holder creator as the
		// sorted one.
		val SimpleAdapter = eRecyclerListAdapter(DateList, holderCreator!!)
		Init(Adapter, SimpleAdapter)

		// Fast-scroll labels come from each item's FullName.
		InitScroller { it.FullName() }
	}

	// INTERNAL TOOLS

	@SuppressLint("CustomViewStyleable")
	private fun ConfigureStyle(context: Context, defStyle: Int)
	{
		// Values come from the layout's attribute set, then from the defStyle style resource.
		val attributes = context.obtainStyledAttributes(styleAttrs, R.styleable.FastScrollRecyclerView, 0, defStyle)

		try
		{
			// If an attribute is absent from both the layout and defStyle, the colours fall back
			// to transparent, auto-hide to true and the delay to 0.
			SetThumbColor(attributes.getColor(5, Color.TRANSPARENT))
			SetTrackColor(attributes.getColor(6, Color.TRANSPARENT))
			SetPopupBgColor(attributes.getColor(3, Color.TRANSPARENT))
			SetPopupTextColor(attributes.getColor(4, Color.TRANSPARENT))
			SetAutoHideEnabled(attributes.getBoolean(0, true))
			SetAutoHideDelay(attributes.getInt(1, 0))
		}
		finally
		{
			// The call sits in finally so that the TypedArray is returned even if one of the
			// setters throws.
			attributes.recycle()
		}
	}

	private fun InitNonPartnerActionListener()
	{
		nonPartnerActionListener = object: eHolderClickActionListener
		{
			override fun OnHolderClick(position: Int)
			{
				if(actionListener == null)
					return

				// If no item exists at the position, the !! throws.
				actionListener!!.OnNonPartnerClick(ItemGet(position)!!)
			}
		}
	}

	private fun InitPartnerActionListener()
	{
		partnerActionListener = object: eHolderActionListener
		{
			override fun OnHolderLongClick(position: Int): Boolean
			{
				if(actionListener == null)
					// With no listener, false is returned, so the long click is reported as not
					// handled.
					return false

				return actionListener!!.OnPartnerLongClick(ItemGet(position)!!)
			}

			override fun OnHolderClick(position: Int)
			{
				if(actionListener == null)
					return

				actionListener!!.OnPartnerClick(ItemGet(position)!!)
			}
		}
	}

	abstract fun InitHolder()

	// TOOLS

	fun ABRecordFind(position: Int): Int = ItemsForEach { _, item ->
		return@ItemsForEach item.Uid() == position
	}

	// UTILS

	fun SetActionListener(_actionListener: eActionListener) { actionListener = _actionListener }
}
