/*
 * Adds preview sizing to a chat message. A caller hands the extracted preview file to
 * PreviewExtracted, which picks GIF or still-image decoding from the file's Uri and stores a
 * height and width scaled to the placeholder limits. isPreviewExtracted becomes true only when
 * that sizing succeeds. PreviewRemoved clears all three values and then calls DropInternalState so
 * subclasses can drop their own preview data. Because the setters are private, these two paths are
 * the only way to change the values.
 */
package com.im.stealthtalk.ui.recyclerviews.chat.items.base

import android.graphics.BitmapFactory
import android.net.Uri

import com.im.stealthtalk.api.controls.sds_control.eSelfDestructPeriod
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationType
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.recyclerviews.chat.enums.eChatMessageState
import com.im.stealthtalk.ui.utils.eUtilsEnvironment
import com.im.stealthtalk.ui.utils.eUtilsFile

import java.io.File

import pl.droidsonroids.gif.GifDrawable

abstract class eChatItemMessageWithPreview(id: Int, uidServer: Int, inState: eChatMessageState, itemType: Int,
                                           inSdsId: Int, inText: String?, inIsProtected: Boolean,
                                           inSelfDestructPeriod: eSelfDestructPeriod, inDTSent: Long,
                                           inDTDelivered: Long, inDTRead: Long,
                                           inPartnerWasAuthorized: Boolean, inPartnerVerification: eVerificationType)
  : eChatItemMessage(id, uidServer,
       inState, itemType, inSdsId, inText, inIsProtected, inSelfDestructPeriod, inDTSent, inDTDelivered, inDTRead,
      inPartnerWasAuthorized, inPartnerVerification)
{
  /**
   * If decoding throws, this stays false and the sizes keep their earlier values.
   */
  var isPreviewExtracted: Boolean = false
    private set;
  var previewHeight: Int = 0
    private set;
  var previewWidth: Int = 0
    private set;

  /**
   * The check uses the file's Uri, not its contents, to choose the GIF path or the image path.
   */
  fun PreviewExtracted(previewFile: File)
  {
    val previewUri = Uri.fromFile(previewFile);
    if (eUtilsFile.IsGif(previewUri))
    {
      CalculateGifParameters(previewFile);
    }
    else
    {
      CalculateImageParameters(previewFile);
    }
  }

  fun PreviewRemoved()
  {
    eLog.DEBUG("eChatItemMessageWithPreview",
        "[PreviewRemoved][" + uidTRI + "] itemUid/" + itemUid);

    isPreviewExtracted = false;

    previewHeight = 0;
    previewWidth = 0;

    // Subclass cleanup runs after the shared fields are reset, so overrides already see them
    // cleared.
    DropInternalState();
  }

  /**
   * Does nothing here; subclasses override it to release their own preview state.
   */
  protected open fun DropInternalState()
  {

  }

  private fun CalculateGifParameters(previewFile: File)
  {
    try
    {
      val drawable = GifDrawable(previewFile.path);
      // The longer side is scaled to the placeholder limit. Example: a GIF 200 high and 100 wide
      // with a maximum height of 400 gives scale 2, so the preview is 400 by 200.
      val scale = (if (drawable.intrinsicHeight > drawable.intrinsicWidth)
      {
        eUtilsEnvironment.placeholderMaxHeight / drawable.intrinsicHeight;
      }
      else
      {
        eUtilsEnvironment.placeholderMaxWidth / drawable.intrinsicWidth;
      });
      previewHeight = (drawable.intrinsicHeight * scale).toInt();
      previewWidth = (drawable.intrinsicWidth * scale).toInt();
      // Only the sizes are needed; the decoded frames are freed at once.
      drawable.recycle();

      isPreviewExtracted = true;

      eLog.DEBUG("eChatItemMessageWithPreview",
          "[CalculateGifParameters][" + uidTRI + "] itemUid/" + itemUid + " previewHeight/" + previewHeight + ", previewWidth/" + previewWidth);
    }
    catch (ex: Exception)
    {
      // Failures are only logged, so the item stays without a preview size.
      eLog.ERROR("eChatItemMessageWithPreview",
          "[CalculateGifSides] create gif failed/" + ex.localizedMessage);
    }
  }

  private fun CalculateImageParameters(previewFile: File)
  {
    try
    {
      // With inJustDecodeBounds set, decodeFile fills only outHeight and outWidth and allocates no
      // pixels.
      val options = BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(previewFile.path, options);

      // Uses the same longest-side rule as the GIF path. Example: 100 high and 300 wide with a
      // maximum width of 600 gives scale 2, so the preview is 200 by 600.
      val scale = (if (options.outHeight > options.outWidth)
      {
        eUtilsEnvironment.placeholderMaxHeight / options.outHeight;
      }
      else
      {
        eUtilsEnvironment.placeholderMaxWidth / options.outWidth;
      });
      previewHeight = (options.outHeight * scale).toInt();
      previewWidth = (options.outWidth * scale).toInt();

      isPreviewExtracted = true;

      eLog.DEBUG("eChatItemMessageWithPreview",
          "[CalculateImageParameters][" + uidTRI + "] itemUid/" + itemUid + " previewHeight/" + previewHeight + ", previewWidth/" + previewWidth);
    }
    catch (ex: Exception)
    {
      eLog.ERROR("eChatItemMessageWithPreview",
          "[CalculateImageParameters] create image failed/" + ex.localizedMessage);
    }
  }

  fun PreviewListenerAdd(listener: (Any) -> Unit)
  {
    // Passes both this item and the listener to the history control from eCore, which holds the
    // registration.
    eCore.Get().HistoryControl().ItemPreviewListenerAdd(this, listener);
  }

  companion object
  {
  }
}
