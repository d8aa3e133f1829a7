/*
 * Shows a contact's file items in an eMediaManagerFilesRecyclerView and passes list updates on to
 * it. NewInstance puts uid_tri into the arguments. onCreateView inflates the layout and looks up
 * the list, and onViewCreated registers this fragment as the list's action listener. The update
 * overrides then hand single-index, full-list or redraw-all changes straight to the list.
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
import com.im.stealthtalk.ui.recyclerviews.eMediaManagerFilesRecyclerView
import com.im.stealthtalk.ui.view_models.media_manager.eViewModelFragmentContactMediaManagerFile

class eFragmentContactMediaManagerListFiles : eFragmentContactMediaManagerList<eViewModelFragmentContactMediaManagerFile>(eViewModelFragmentContactMediaManagerFile::class.java)
{
	companion object
	{
		@JvmStatic
		fun NewInstance( uid_tri : Int ) : eFragmentContactMediaManagerListFiles
		{
			val fragment = eFragmentContactMediaManagerListFiles()
			// The id is stored under the key "bundle_extra_uid_tri", the same key the gif list
			// uses.
			fragment.arguments = bundleOf( "bundle_extra_uid_tri" to uid_tri )
			return fragment
		}
	}
	
	/**
	 * Stays null until onCreateView runs, or if the layout lacks the id. Every update method calls
	 * it through ?., so updates that arrive before then do nothing.
	 */
	private var list : eMediaManagerFilesRecyclerView? = null
	
	override fun onCreate( _savedInstanceState : Bundle? )
	{
		super.onCreate( _savedInstanceState )
		this.setHasOptionsMenu( true )
	}
	
	override fun onCreateView( _inflater : LayoutInflater , _container : ViewGroup? , _savedInstanceState : Bundle? ) : View?
	{
		val root = _inflater.inflate( R.layout.fragment_contact_medeia_manager_files , _container , false )
		this.list = root.findViewById( R.id.fragment_contact_media_manager_files_list )
		return root
	}
	
	override fun onViewCreated( _rootView : View , _savedInstanceState : Bundle? )
	{
		// The listener is set before super.onViewCreated runs, which is the reverse of the media
		// list's order.
		this.list?.ActionListenerUpdate( this )
		super.onViewCreated( _rootView , _savedInstanceState )
	}
	
	override fun OnOpenPreview( _index : Int )
	{
	
	}
	
	override fun ItemUpdate( _index : Int )
	{
		eLog.DEBUG( "eFragmentContactMediaManagerListFiles" , "[ItemUpdate][$_index] " )
		this.list?.ItemUpdate( _index )
	}
	
	override fun ItemsUpdate( _items : List< eSessionMediaManagerItem > )
	{
		this.list?.ItemsSet( _items )
	}
	
	override fun ItemsUpdate()
	{
		this.list?.UpdateAll()
	}
}
