/*
 * Shows a contact's gif items in an eMediaManagerGifRecyclerView and follows the same path as the
 * files list. NewInstance stores uid_tri in the arguments, and onCreateView inflates the gif
 * layout and finds the list. onViewCreated makes this fragment the list's action listener. Each
 * update override logs first and then hands an index, a new item list or a redraw-all request to
 * the list.
 */
package com.im.stealthtalk.ui.fragments.contact_info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.history_control.media_manager.eSessionMediaManagerItem
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.recyclerviews.eMediaManagerGifRecyclerView
import com.im.stealthtalk.ui.view_models.media_manager.eViewModelFragmentContactMediaManagerGif

class eFragmentContactMediaManagerListGifs : eFragmentContactMediaManagerList<eViewModelFragmentContactMediaManagerGif>(eViewModelFragmentContactMediaManagerGif::class.java)
{
	companion object
	{
		@JvmStatic
		fun NewInstance( uid_tri : Int ) : eFragmentContactMediaManagerListGifs
		{
			val fragment = eFragmentContactMediaManagerListGifs()
			fragment.arguments = bundleOf( "bundle_extra_uid_tri" to uid_tri )
			return fragment
		}
	}
	
	/**
	 * Stays null before onCreateView, so updates that arrive earlier are dropped by the ?. calls
	 * rather than failing.
	 */
	private var list : eMediaManagerGifRecyclerView? = null
	
	override fun onCreate( _savedInstanceState : Bundle? )
	{
		super.onCreate( _savedInstanceState )
		// Opts this fragment into options-menu callbacks, although it adds no menu items of its
		// own here.
		this.setHasOptionsMenu( true )
	}
	
	override fun onCreateView( _inflater : LayoutInflater , _container : ViewGroup? , _savedInstanceState : Bundle? ) : View?
	{
		val root = _inflater.inflate( R.layout.fragment_contact_medeia_manager_gif , _container , false )
		this.list = root.findViewById( R.id.fragment_contact_media_manager_gif_list )
		return root
	}
	
	override fun onViewCreated( _rootView : View , _savedInstanceState : Bundle? )
	{
		this.list?.ActionListenerUpdate( this )
		super.onViewCreated( _rootView , _savedInstanceState )
	}
	
	override fun OnOpenPreview( _index : Int )
	{
	
	}
	
	override fun ItemUpdate( _index : Int )
	{
		eLog.DEBUG( "eFragmentContactMediaManagerListGifs" , "[ItemUpdate][$_index] " )
		this.list?.ItemUpdate( _index )
	}
	
	override fun ItemsUpdate( _items : List< eSessionMediaManagerItem > )
	{
		// Logs the incoming count before replacing the list's contents; for example, twelve items
		// log "size/12".
		eLog.DEBUG( "eFragmentContactMediaManagerListGifs" , "[ItemsUpdate] size/${_items.size}" )
		this.list?.ItemsSet( _items )
	}
	
	override fun ItemsUpdate()
	{
		eLog.DEBUG( "eFragmentContactMediaManagerListGifs" , "[ItemsUpdate] all" )
		this.list?.UpdateAll()
	}
}
