/*
 * Generates Java constant declarations from a localization XML file and writes them to consts.txt
 * in a TRUST folder on external storage. Load starts an AsyncTask that deletes any earlier output
 * and walks the XML with a pull parser. It groups each entry's name attribute under its group
 * attribute, then appends one static final class per group, with one String constant per name.
 * Each write reopens the file in append mode, so output builds up piece by piece and starts fresh
 * only because of the delete at the start.
 */
package com.im.stealthtalk.api.controls.localization_control;

import android.os.AsyncTask;
import android.os.Environment;

import com.im.stealthtalk.api.types.eLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class eLocalizationCreateConst
{
    /**
     * Folder under the external storage root that receives the generated file.
     */
    final String DIR_SD = "TRUST";
    final String FILENAME_SD = "consts.txt";
    /**
     * Closed in the parser's finally block, so each instance parses once.
     */
    protected InputStream inputStream;

    public eLocalizationCreateConst(InputStream inputStream)
    {
        this.inputStream = inputStream;
    }

    /**
     * Returning true means only that parsing has started; the task's result goes only to an
     * onPostExecute that does nothing with it.
     */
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
     * Returns null if the factory or setInput fails; the error is only logged.
     */
    protected XmlPullParser ParserPrepare(InputStream inputStream)
    {
        XmlPullParser xmlPullParser = null;
        try
        {
            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
            xmlPullParserFactory.setNamespaceAware(true);
            xmlPullParser = xmlPullParserFactory.newPullParser();
            xmlPullParser.setInput(new InputStreamReader(inputStream));
        }
        catch (XmlPullParserException ex)
        {
            eLog.INSTANCE.DEBUG(getClass().getSimpleName(), ex.getLocalizedMessage());
        }

        return xmlPullParser;
    }

    private class eParser extends AsyncTask<XmlPullParser, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(XmlPullParser... xmlPullParsers)
        {
            try
            {
                // The File is resolved before the old copy is deleted. It is null when storage is
                // not mounted, and each later write then fails inside writeFileSD and is only
                // printed.
                File sdFile = openFileSD();
                XmlPullParser xpp = xmlPullParsers[0];

                // Deleting the old output first stops the append-mode writes below from adding to
                // a previous run's file.
                deleteFileSD();

                eXMLToken token = null;
                // Maps each group name to its constant names; a null value marks a group that has
                // no names yet.
                Map<String,List<String>> tokens = new HashMap<>();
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
                            if(xpp.getAttributeCount() > 0)
                            {
                                token = new eXMLToken();
                                String group = null;
                                for(int i = 0; i < xpp.getAttributeCount(); i++)
                                {
                                    if(xpp.getAttributeName(i).equalsIgnoreCase("group"))
                                    {
                                        group = xpp.getAttributeValue(i).toLowerCase();
                                        // Normalizes the group into a class name: "main menu"
                                        // becomes "Main menu" and then "Mainmenu".
                                        group = Character.toUpperCase(group.charAt(0)) + group.substring(1).replaceAll(" ","");
                                        token.Group(group);
                                        if (!tokens.containsKey(group))
                                            tokens.put(group, null);
                                    }

                                    // A name counts only when its tag's group attribute comes
                                    // earlier in the attribute list; otherwise group is still null
                                    // and the name is skipped.
                                    if(group != null && xpp.getAttributeName(i).equalsIgnoreCase("name"))
                                    {
                                        // Upper-cased for the constant's identifier; the
                                        // lower-cased form becomes its value.
                                        String name = xpp.getAttributeValue(i).toUpperCase();
                                        token.Name(name);

                                        List<String> localizeKey;
                                        if(tokens.containsKey(group))
                                        {
                                            localizeKey = tokens.get(group);
                                            if (localizeKey == null)
                                            {
                                                localizeKey = new ArrayList<>();
                                                localizeKey.add(name);
                                            }
                                            else localizeKey.add(name);
                                        }
                                        else
                                        {
                                            localizeKey = new ArrayList<>();
                                            localizeKey.add(name);
                                        }
                                        // A name repeated within a group is added again, so it is
                                        // written twice.
                                        tokens.put(group, localizeKey);
                                    }
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                    }
                    xpp.next();
                }

                // Iterates in HashMap order, so the order of classes in the file is not fixed
                // between runs.
                for (String group : tokens.keySet())
                {
                    List<String> localizeKeys = tokens.get(group);
                    writeFileSD(sdFile, "public static final class " + group + "\n{\n");
                    // A group with no names still produces an empty class.
                    if (localizeKeys != null && !localizeKeys.isEmpty())
                    {
                        for (String token_ : localizeKeys)
                            writeFileSD(sdFile, "\tpublic static final String " + token_ + " = \"" + token_.toLowerCase() + "\";\n");
                    }
                    writeFileSD(sdFile, "}\n");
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
        }
    }

    /**
     * Also creates the folder if it is missing; does nothing when storage is not mounted.
     */
    private void deleteFileSD()
    {
        // Check if the external storage is mounted
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED))
        {
            return;
        }

        // Output directory on the external storage
        File externalPath = Environment.getExternalStorageDirectory();
        File dir = new File(externalPath.getAbsolutePath() + "/" + DIR_SD);
        dir.mkdirs();
        File file = new File(dir, FILENAME_SD);
        file.delete();
    }

    private File openFileSD()
    {
        // Check if the external storage is mounted
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED))
        {
            return null;
        }

        // Output directory on the external storage
        File externalPath = Environment.getExternalStorageDirectory();
        File dir = new File(externalPath.getAbsolutePath() + "/" + DIR_SD);
        if (!dir.exists()) dir.mkdirs();
        File file = new File(dir, FILENAME_SD);
        return file;
    }

    /**
     * Opens, appends and closes the file for each piece. Any error is printed and swallowed, so
     * the remaining writes still run.
     */
    private void writeFileSD(File file, String contentBuff)
    {
        try
        {
            Writer out = new FileWriter(file, true);
            out.append(contentBuff);

            out.flush();
            out.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
