package com.im.stealthtalk.ui.utils.url_preview;

import android.os.AsyncTask;

import com.im.stealthtalk.api.types.eLog;
import com.im.stealthtalk.eCore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class eURLParser extends AsyncTask<String, Void, Boolean> {
    private int itemUid = -1;

    /**
     * UNDEFINED ends the chain when all three forms are rejected. PREVIEW_LOADED marks a
     * successful download; no other value makes the task return true.
     */
    enum eURLState {
        NONE,
        SORE_URL,
        NORMALIZING_URL_WITH_HTTPS,
        NORMALIZING_URL_WITH_HTTP,
        NORMALIZED_URL_APPROVED,
        PREVIEW_LOADED,

        UNDEFINED
    }

    private eURLPreviewInfo previewInfo = null;

    private String urlOrigin = null;
    private String urlNormalized = null;
    private URL url = null;

    private eURLState state = eURLState.NONE;

    private eHTMLParsingCompleteListener callback = null;

    public eURLParser( eHTMLParsingCompleteListener callback ) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground( String... params ) {

        previewInfo = new eURLPreviewInfo();

        urlOrigin = params[0];
        // The second parameter must parse as an int; a NumberFormatException here is not caught.
        itemUid = Integer.parseInt(params[1]);

        State( eURLState.SORE_URL );

        // The chain has already finished here, through nested calls. It stops at PREVIEW_LOADED,
        // at UNDEFINED, or at NORMALIZED_URL_APPROVED when the download produced nothing.
        return state == eURLState.PREVIEW_LOADED;

    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // previewInfo is passed on failure too. It may then hold only the final URL, or nothing at
        // all.
        if( this.callback != null )
            this.callback.OnHTMLParsingComplete(result, itemUid, previewInfo);
    }

    private void State( eURLState newState ) {
        // Entering the state that is already current does nothing, and the chain stops there.
        if( state == newState )
            return;

        state = newState;

        switch( state ) {

            case SORE_URL:
                urlNormalized = urlOrigin;
                UrlCheckProtocol();
                break;

            case NORMALIZING_URL_WITH_HTTPS:
                urlNormalized = "https://" + urlOrigin;
                UrlCheckProtocol();
                break;

            case NORMALIZING_URL_WITH_HTTP:
                urlNormalized = "http://" + urlOrigin;
                UrlCheckProtocol();
                break;

            case NORMALIZED_URL_APPROVED:
                ProcessURL();
                break;
        }
    }

    private void UrlCheckProtocol() {

        try {
            // Only the syntax is checked here; no network access happens until ProcessURL.
            url = new URL(urlNormalized);
            State( eURLState.NORMALIZED_URL_APPROVED );
        } catch (MalformedURLException e1) {
            switch( state ) {
                case SORE_URL:
                    State( eURLState.NORMALIZING_URL_WITH_HTTPS );
                    break;

                case NORMALIZING_URL_WITH_HTTPS:
                    State( eURLState.NORMALIZING_URL_WITH_HTTP );
                    break;

                default:
                    //SORE_URL WITH HTTPS WITH HTTP ARE WRONG
                    //RESOURCE TO PARSE IS NOT VALID
                    State( eURLState.UNDEFINED );
                    break;
            }
        }
    }

    private void ProcessURL() {
        // Recorded before the download, so it is set even if the download fails.
        previewInfo.FinalUrl(urlNormalized);

        String htmlCode = UrlDownload(url);
        if( htmlCode != null ) {

            previewInfo.HtmlCode(htmlCode);
            previewInfo.CanonicalUrl(url.getHost());

            State(eURLState.PREVIEW_LOADED);
        }

    }

    private String UrlDownload(URL url) {
        String htmlCode = null;
        try {

            // When offline, no request is made and null comes back, just as for a failed download.
            if( eCore.Get().LobbyControl().IsOnline() ) {

                URLConnection connection = url.openConnection();
                connection.setConnectTimeout( 20000 );
                connection.setReadTimeout( 10000 );
                connection.connect();

                InputStream inputStream = connection.getInputStream();

                StringBuilder stringBuilder = new StringBuilder();
                try {
                    BufferedReader buffer = new BufferedReader( new InputStreamReader(inputStream));
                    String str;
                    // readLine removes line breaks, so the page lines are joined with no separator
                    // between them.
                    while ((str = buffer.readLine()) != null) {
                        stringBuilder.append(str);
                    }
                } finally {
                    inputStream.close();
                }
                htmlCode = stringBuilder.toString();

            }
        } catch (IOException e) {
            // Only IOException is caught here. Its message can be null, so a fixed text is logged
            // instead.
            if( e.getMessage() == null )
                eLog.INSTANCE.DEBUG( getClass().getSimpleName(), "unknown error for parsing");
            else
                eLog.INSTANCE.DEBUG( getClass().getSimpleName(), e.getMessage() );
        }

        return htmlCode;
    }
}
