package com.im.stealthtalk.ui.view_models

/**
 * The PDF preview reads its document from the fragment arguments, so only the base events are
 * needed.
 */
class eViewModelPreviewPDF : eViewModel()
{
    companion object
}
