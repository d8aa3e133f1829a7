/*
 * Keeps one eFileImage per URI. Create reuses an entry whose URI string matches and adds a new one
 * otherwise; Delete removes that match.
 */
package com.im.stealthtalk.api.file_manager;

import android.content.Context;
import android.net.Uri;

import java.util.Vector;

public class eFileImages extends Vector<eFileImage>
{
	protected Context context;
	
	public eFileImages( Context context )
	{ 
		super();
		this.context = context;
	}
	
	public eFileImage Create( Uri uri )
	{
		eFileImage im = Find( uri );
		if( im == null )
		{
			im = new eFileImage( uri );
			add( im );
		} //end if
		
		return im;
	} //end Create

	public void Delete( Uri uri )
	{
		eFileImage image = Find( uri );
		if( image != null )
		{
			remove( image );
		} //end if
	} //end Delete

	public void Clear()
	{
		clear();
	} //end Clear

	public eFileImage Find( Uri uri )
	{
		for( eFileImage im : this ) if( im.URI().toString().equalsIgnoreCase( uri.toString() ) ) return im;
		return null;
	} //end Find
} //end class eFileImages
