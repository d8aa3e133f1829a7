/*
 * Holds one language's strings, parsed from an XML input stream into a name-to-text map. Load
 * builds a pull parser and starts an AsyncTask that walks the document on a background thread,
 * fills the map and closes the stream. The task then reports success or failure on the UI thread
 * to eLocalizationControl.OnLocalizationLoaded. Load returning true means only that parsing has
 * started, so Get returns null until that callback has fired.
 */
package com.im.stealthtalk.api.controls.localization_control;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.im.stealthtalk.api.types.eLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class eLocalization
{
    /**
     * Filled by the background parser; a later entry with the same name overwrites an earlier one.
     */
    private HashMap<String, String> strings = new HashMap<>();

    /**
     * Closed after a single parse, so Load works once per instance.
     */
    private InputStream inputStream;

    eLocalization(InputStream inputStream)
    {
        this.inputStream = inputStream;
    }

    public boolean Load()
    {
        if (inputStream != null)
        {
            XmlPullParser xmlPullParser = ParserPrepare(inputStream);

            eParser parser = new eParser();
            parser.execute(xmlPullParser);

            return true;
        }
        else return false;
    }

    /**
     * Returns null for a name that the parsed file did not contain.
     */
    public String Get(String name)
    {
        return strings.get(name);
    }

    /**
     * Returns null if the factory or setInput fails; the error is only logged.
     */
    private XmlPullParser ParserPrepare(InputStream inputStream)
    {
        XmlPullParser xmlPullParser = null;
        try
        {
            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
            xmlPullParserFactory.setNamespaceAware(true);
            xmlPullParser = xmlPullParserFactory.newPullParser();
            // Without an explicit charset, the reader decodes with the platform default charset.
            xmlPullParser.setInput(new InputStreamReader(inputStream));
        }
        catch (XmlPullParserException ex)
        {
            eLog.INSTANCE.DEBUG(getClass().getSimpleName(), ex.getLocalizedMessage());
        }

        return xmlPullParser;
    }

    @SuppressLint("StaticFieldLeak")
    private class eParser extends AsyncTask<XmlPullParser, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(XmlPullParser... xmlPullParsers)
        {
            try
            {
                XmlPullParser xpp = xmlPullParsers[0];
                // The current entry: created on a start tag that has attributes, given its text,
                // and stored on the next end tag.
                eXMLToken token = null;
                while(xpp.getEventType() != XmlPullParser.END_DOCUMENT)
                {
                    switch (xpp.getEventType())
                    {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.TEXT:
                            if(token != null)
                                token.Value(xpp.getText());
                            break;
                        case XmlPullParser.START_TAG:
                            // Tags without attributes, such as a root element, start no entry; a
                            // tag with attributes but no name attribute still starts one, and its
                            // name stays unset.
                            if(xpp.getAttributeCount() > 0)
                            {
                                token = new eXMLToken();
                                for(int i = 0; i < xpp.getAttributeCount(); i++)
                                {
                                    if(xpp.getAttributeName(i).equalsIgnoreCase("name"))
                                        token.Name(xpp.getAttributeValue(i));
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if(token != null)
                            {
                                // Example: <string name="ok">OK</string> stores "ok" mapped to
                                // "OK". Clearing the token stops whitespace text after the end tag
                                // from being attached to anything.
                                strings.put(token.Name(), token.Value());
                                token = null;
                            }
                            break;
                    }
                    xpp.next();
                }
            }
            catch (XmlPullParserException ex)
            {
                eLog.INSTANCE.DEBUG(getClass().getSimpleName(), ex.getLocalizedMessage());
                return false;
            }
            catch (IOException ex)
            {
                eLog.INSTANCE.DEBUG(getClass().getSimpleName(), ex.getLocalizedMessage());
                return false;
            }
            finally
            {
                try
                {
                    // Runs on success and on failure alike, so the stream is released whatever the
                    // parse result.
                    inputStream.close();
                }
                catch (IOException ex)
                {
                    eLog.INSTANCE.DEBUG(getClass().getSimpleName(), ex.getLocalizedMessage());
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success)
        {
            super.onPostExecute(success);
            // Runs on the UI thread after parsing; the control swaps this object in only when
            // success is true.
            eLocalizationControl.OnLocalizationLoaded(success);
        }
    }
}
