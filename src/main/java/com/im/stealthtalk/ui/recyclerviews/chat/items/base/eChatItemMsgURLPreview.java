/*
 * Abstract chat message item that also listens for URL preview image loads. It holds a preview
 * image URL, title, text, canonical URL and icon. A processing state value drives two checks: 0
 * means opened and 5 means the image should be downloaded.
 */
package com.im.stealthtalk.ui.recyclerviews.chat.items.base;

import android.graphics.Bitmap;

import com.im.stealthtalk.api.controls.sds_control.eSelfDestructPeriod;
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationType;
import com.im.stealthtalk.ui.recyclerviews.chat.enums.eChatMessageState;
import com.im.stealthtalk.ui.utils.url_preview.eURLImageLoadCompleteListener;

public abstract class eChatItemMsgURLPreview extends eChatItemMessage implements eURLImageLoadCompleteListener
{
	
	private String imageURL = null;
	private String URLPreviewTitle = null;
	private String URLPreviewText = null;
	private String URLPreviewCanonicalURL = null;
	private Bitmap URLPreviewIcon = null;
	/**
	 * Volatile, so a value written on one thread is seen by IsOpened and IsImageShouldBeDownload
	 * on another.
	 */
	private volatile int stateProcessing = 0;

	
	public eChatItemMsgURLPreview(int aMessageID, int aCID, eChatMessageState aMessageState,
					int aRowID, int aViewType, String aMessage,
					boolean aIsEncrypted, eSelfDestructPeriod aDTTTType,
					long aTimeExpired, long aTimeExpiredTotal, long aTimeExpiredForMax, boolean aIsVerifyMessage,
					eVerificationType aVCType)
	{
		super(aMessageID, aCID, aMessageState, aRowID, aViewType , aMessage,
				aIsEncrypted, aDTTTType, aTimeExpired, aTimeExpiredTotal, aTimeExpiredForMax,
				aIsVerifyMessage, aVCType);
		// Runs after the superclass constructor and this class's field initializers, so here the
		// preview fields are null and the state is 0. A subclass override, however, runs before
		// the subclass's own fields are initialized.
		ProcessURL();
	}
	
	public boolean IsOpened()
	{
		return stateProcessing == 0;
	}
	
	public boolean IsImageShouldBeDownload()
	{
		return stateProcessing == 5;
	}
	
	public void ProcessURL()
	{

	}
	
	public void ImageURLPreviewDownload()
	{
	}
	
	@Override
	public void OnURLImageLoadComplete(boolean aResult, int aRowID, Bitmap aBitmap)
	{

	}

}
