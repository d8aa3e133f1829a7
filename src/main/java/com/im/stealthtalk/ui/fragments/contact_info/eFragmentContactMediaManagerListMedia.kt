/*
 * Shows a contact's media items in an eMediaManagerMediaRecyclerView. onCreateView inflates the
 * media layout and finds the list, and onViewCreated makes this fragment its action listener. The
 * update overrides then pass index, full-list and redraw-all changes on to the list.
 */
package com.im.stealthtalk.ui.fragments.contact_info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.history_control.media_manager.eSessionMediaManagerItem
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.recyclerviews.eMediaManagerMediaRecyclerView
import com.im.stealthtalk.ui.view_models.media_manager.eViewModelFragmentContactMediaManagerMedia

class eFragmentContactMediaManagerListMedia : eFragmentContactMediaManagerList<eViewModelFragmentContactMediaManagerMedia>(eViewModelFragmentContactMediaManagerMedia::class.java)
{
	companion object
	{
	}
	
	private var list : eMediaManagerMediaRecyclerView? = null
	
	override fun onCreate( _savedInstanceState : Bundle? )
	{
		super.onCreate( _savedInstanceState )
		this.setHasOptionsMenu( true )
	}
	
	override fun onCreateView( _inflater : LayoutInflater , _container : ViewGroup? , _savedInstanceState : Bundle? ) : View?
	{
		val root = _inflater.inflate( R.layout.fragment_contact_medeia_manager_media , _container , false )
		this.list = root.findViewById( R.id.fragment_contact_media_manager_media_list )
		return root
	}
	
	override fun onViewCreated( _rootView : View , _savedInstanceState : Bundle? )
	{
		super.onViewCreated( _rootView , _savedInstanceState )
		// Here super.onViewCreated runs first and the listener is attached afterwards, the reverse
		// of the files and gif lists.
		this.list?.ActionListenerUpdate( this )
	}
	
	override fun ItemUpdate( _index : Int )
	{
		eLog.DEBUG( "eFragmentContactMediaManagerListMedia" , "[ItemUpdate][$_index] " )
		this.list?.ItemUpdate( _index )
	}
	
	override fun ItemsUpdate( _items : List< eSessionMediaManagerItem > )
	{
		// Replaces the list's contents with the given items; an empty list is handed on unchanged.
		this.list?.ItemsSet( _items )
	}
	
	override fun ItemsUpdate()
	{
		this.list?.UpdateAll()
	}
	
}
