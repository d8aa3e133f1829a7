/*
 * Plain holder for one link preview. Each field has a setter and a getter of the same name, told
 * apart by whether they take an argument. The Has checks treat null and empty strings alike.
 */
package com.im.stealthtalk.ui.utils.url_preview;

public class eURLPreviewInfo {
    private String canonicalUrl = null;
    private String imageUrl = null;
    private String htmlSourceCode = null;
    private String title = null;
    private String descriptionTag = null;
    private String finalUrl = null;

    public void HtmlCode( String value ) {
        htmlSourceCode = value;
    }

    public void Title( String value ) {
        title = value;
    }

    public void Description( String value ) {
        descriptionTag = value;
    }

    public void CanonicalUrl( String value ) {
        canonicalUrl = value;
    }

    public void FinalUrl( String value ) {
        finalUrl = value;
    }

    public void Image( String value ) {
        imageUrl = value;
    }

    public String HtmlCode() {
        return htmlSourceCode;
    }

    public String Title() {
        return title;
    }

    public String Description() {
        return descriptionTag;
    }

    public String CanonicalUrl() {
        return canonicalUrl;
    }

    public String FinalUrl() {
        return finalUrl;
    }

    public String Image() {
        return imageUrl;
    }

    public boolean HasDescription() {
        return ( descriptionTag != null && !descriptionTag.isEmpty() ) ? true : false;
    }

    public boolean HasTitle() {
        return ( title != null && !title.isEmpty() ) ? true : false;
    }

    public boolean HasImage() {
        return ( imageUrl != null && !imageUrl.isEmpty() ) ? true : false;
    }

    /**
     * A preview counts as usable only when both title and description are non-empty; the image is
     * optional.
     */
    public boolean IsValid() {
        return HasDescription() && HasTitle();
    }
}
