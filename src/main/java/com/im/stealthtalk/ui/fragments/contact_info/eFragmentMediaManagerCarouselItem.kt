/*
 * Shows one media item of a carousel and lets the user save or share it. onViewCreated reads
 * uid_tri and uid from the arguments, subscribes to the view model's state and calls Init. Each
 * state then stores the file path, puts an image or video child fragment into the holder and
 * enables the download and share menu. Sharing copies the file under a new extension and shares
 * the copy. Saving first checks the storage permission and then writes the bytes to Downloads,
 * through MediaStore or a plain file depending on the Android version.
 */
package com.im.stealthtalk.ui.fragments.contact_info

import android.os.Build
import android.os.Bundle
import android.net.Uri
import android.provider.MediaStore
import android.content.ContentResolver
import android.content.ContentValues
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.controls.permissions_control.ePermission
import com.im.stealthtalk.api.controls.permissions_control.ePermissionCheckListener
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.fragments.eFragmentImageDetail
import com.im.stealthtalk.ui.fragments.eFragmentPreviewVideo
import com.im.stealthtalk.ui.utils.eMediaFileType
import com.im.stealthtalk.ui.utils.eUtilsEnvironment
import com.im.stealthtalk.ui.utils.eUtilsFile
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.IsValidId
import com.im.stealthtalk.ui.view_models.media_manager.carousel.eViewModelFragmentMediaManagerCarouselItem
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

class eFragmentMediaManagerCarouselItem : eFragment< Any , eViewModelFragmentMediaManagerCarouselItem >(
	null ,
	eViewModelFragmentMediaManagerCarouselItem::class.java
)
{
	companion object
	{
		private val KEY_UID_TRI = "bundle_extra_uid_tri"
		private val KEY_UID     = "bundle_extra_uid"
		
		@JvmStatic
		fun Instance( _uid_tri : Int , _uid : Int ) : eFragment< * , * >
		{
			val fragment = eFragmentMediaManagerCarouselItem()
			// Both ids go into the arguments; onViewCreated reads them back and stops if either
			// one fails IsValidId, and Bundle.getInt gives 0 for an absent key.
			fragment.arguments = bundleOf( KEY_UID_TRI to _uid_tri , KEY_UID to _uid )
			return fragment
		}
	}
	
	/**
	 * Set from each state, including a null path. The menu actions read it with !! and can only be
	 * reached after a state with a path has enabled the menu.
	 */
	private var filePath : String? = null
	
	/**
	 * True when the current state is a video file; it chooses both the .mpeg or .jpeg extension
	 * and the MIME type used when saving.
	 */
	private var isVideo         = false
	private var isMenuAvailable = false
	
	override fun onCreateOptionsMenu( _menu : Menu , _inflater : MenuInflater )
	{
		super.onCreateOptionsMenu( _menu , _inflater )
		// The menu stays empty until OnStateUpdate sets isMenuAvailable and calls
		// invalidateOptionsMenu, which runs this method again.
		if( this.isMenuAvailable ) _inflater.inflate( R.menu.media_manager_carousel_item , _menu )
	}
	
	override fun onOptionsItemSelected( _item : MenuItem ) : Boolean
	{
		when( _item.itemId )
		{
			R.id.media_manager_carousel_item_download ->
			{
				this.FileSaveToDownloads()
				return true
			}
			R.id.media_manager_carousel_item_share ->
			{
				this.FileShare()
				return true
			}
		}
		
		return super.onOptionsItemSelected( _item )
	}
	
	override fun onCreateView( _inflater : LayoutInflater , _container : ViewGroup? , _savedInstanceState : Bundle? ) : View?
	{
		setHasOptionsMenu( true )
		val root = _inflater.inflate( R.layout.fragment_carousel_item , _container , false )
		return root
	}
	
	override fun onViewCreated( _rootView : View , _savedInstanceState : Bundle? )
	{
		super.onViewCreated( _rootView , _savedInstanceState )
		val args = this.arguments
		if( args == null ) return
		val bundleUidTri = args.getInt( KEY_UID_TRI )
		val bundleUid = args.getInt( KEY_UID )
		if( ! bundleUidTri.IsValidId() || ! bundleUid.IsValidId() ) return
		
		this.GetViewModel().ObserveState( this ) { this.OnStateUpdate( it ) }
		this.GetViewModel().Init( bundleUidTri , bundleUid )
	}
	
	//  Logic
	//
	
	private fun OnStateUpdate( _state : eViewModelFragmentMediaManagerCarouselItem.eState )
	{
		this.filePath = _state.filePath
		if( this.filePath == null ) return
		val file = File( this.filePath !! )
		eLog.DEBUG( "eFragmentMediaManagerCarouselItem" , "[OnStateUpdate] _state/${_state::class.java.simpleName}, uri/${Uri.fromFile( file )}" )
		
		// For example, an eStateVideoFile with a path sets isVideo, enables the menu and puts an
		// eFragmentPreviewVideo for that file into the holder.
		this.isVideo = _state is eViewModelFragmentMediaManagerCarouselItem.eState.eStateVideoFile
		this.isMenuAvailable = true
		this.activity?.invalidateOptionsMenu()
		
		// An image or an SDS image both open eFragmentImageDetail. An error yields null, so the
		// holder keeps what it showed before, and an error that carries a path still enables the
		// menu above.
		val fragment : eFragment< * , * >? = when( _state )
		{
			is eViewModelFragmentMediaManagerCarouselItem.eState.eStateImageFile -> eFragmentImageDetail.NewInstance( Uri.fromFile( file ) )
			is eViewModelFragmentMediaManagerCarouselItem.eState.eStateSDSImage -> eFragmentImageDetail.NewInstance( Uri.fromFile( file ) )
			is eViewModelFragmentMediaManagerCarouselItem.eState.eStateVideoFile -> eFragmentPreviewVideo.NewInstance( Uri.fromFile( file ) , false )
			is eViewModelFragmentMediaManagerCarouselItem.eState.eStateError -> null
		}
		
		// replace removes any child already in the holder, so a later state swaps the preview
		// instead of stacking a second one on top.
		fragment?.let { this.childFragmentManager.beginTransaction().replace( R.id.fragment_carousel_item_holder , it , null ).commit() }
	}
	
	private fun FileShare()
	{
		val file : File = File( this.filePath !! )
		// The copy goes to <external storage>/cache/copy/<name>.jpeg, e.g. "a.bin" becomes
		// ".../cache/copy/a.jpeg" (".mpeg" for a video); sharing happens only if the copy succeeds.
		val path = "${eUtilsEnvironment.PATH_STORAGE_EXTERNAL}${File.separator}cache/copy${File.separator}${file.nameWithoutExtension}${this.FileExtension()}"
		val outFile = File( path )
		if( eUtilsFile.CopyFile( file , outFile , null ) ) eUtilsFile.ShareFile( outFile )
	}
	
	private fun FileSaveToDownloads()
	{
		// The save continues only from the listener callback, and only when permission is granted;
		// a denial ends it without any message.
		eCore.Get().PermissionManager().Check( ePermission.STORAGE , object : ePermissionCheckListener
		{
			override fun OnPermissionCheckResult( _permissions : ePermission , _granted : Boolean )
			{
				if( _granted ) this@eFragmentMediaManagerCarouselItem.FileSaveToDownloadsGranted()
			}
		} )
	}
	
	private fun FileSaveToDownloadsGranted()
	{
		try
		{
			val file = File( this.filePath !! )
			// Only a "bin" extension produces a name: "photo.bin" drops its last four characters
			// and becomes "photo.jpeg" (a video "photo.mpeg"). Any other extension gives null and the
			// save stops.
			val fileName : String? = if( eUtilsFile.FileExtension( file.name ) != "bin" ) null else file.name.substring( 0 , file.name.length - 4 ) + this.FileExtension()
			// A missing source file or a name without the bin extension ends the save with no
			// message.
			if( ! file.exists() || fileName == null ) return
			val out = this.StreamCreateForFile( fileName )
			if( out != null )
			{
				// use closes the stream even if write throws; readBytes loads the whole file into
				// memory at once.
				out.use {
					it.write( file.readBytes() )
					it.flush()
				}
				eCore.ShowAlarm( "${eLocalizationControl.Get( "achat_file_saved_to_downloads" )} : $fileName" )
			}
		}
		catch( e : Exception )
		{
			// Any failure, such as a FileOutputStream that cannot be created, is only logged, and
			// the user sees no alarm.
			eLog.ERROR( "eFragmentMediaManagerCarouselItem" , "[SavePdfToDownloadsGranted] error/${e.localizedMessage}" )
		}
	}
	
	// The name's extension matches the MIME type that StreamCreateForFile gives the file.
	private fun FileExtension() : String = if( this.isVideo ) ".mpeg" else ".jpeg"
	
	/**
	 * On Android Q and later this creates a new MediaStore Downloads entry with the given name and
	 * the matching MIME type and returns its output stream. The result is null when there is no
	 * context or when insert gives no uri. On older versions it opens a FileOutputStream in the
	 * configured downloads directory, which overwrites any file already there with that name.
	 */
	private fun StreamCreateForFile( _name : String ) : OutputStream?
	{
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q )
		{
			val resolver : ContentResolver? = this.context?.contentResolver
			if( resolver != null )
			{
				val mime_type = if( this.isVideo ) eMediaFileType.MPEG else eMediaFileType.JPEG
				val contentValues = ContentValues().apply {
					put( MediaStore.MediaColumns.DISPLAY_NAME , _name )
					put( MediaStore.MediaColumns.MIME_TYPE , mime_type.GetMimeType() )
				}
				val uri = resolver.insert( MediaStore.Downloads.EXTERNAL_CONTENT_URI , contentValues )
				uri?.let { return resolver.openOutputStream( it ) }
			}
		}
		else
		{
			val file = File( eCore.Get().Config().downloadsSystemPath , _name )
			val out = FileOutputStream( file )
			return out
		}
		
		return null
	}
}
