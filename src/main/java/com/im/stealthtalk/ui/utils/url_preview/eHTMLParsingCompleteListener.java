package com.im.stealthtalk.ui.utils.url_preview;

/**
 * Receives the parsed preview of a URL for the chat item with the given uid.
 */
public interface eHTMLParsingCompleteListener {
    void OnHTMLParsingComplete(boolean result, int itemUid, eURLPreviewInfo previewInfo);
}
