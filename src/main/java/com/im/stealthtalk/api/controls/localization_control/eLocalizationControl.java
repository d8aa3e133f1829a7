/*
 * Chooses, loads and switches the app's UI language, keeping all state in static fields. Init
 * starts a background scan that registers the bundled languages plus any XML files found under the
 * localizations folder. When the scan finishes, the saved or device-derived language is loaded
 * through LocalizationLoad, which parses into a temporary eLocalization. Only when that parse
 * succeeds does OnLocalizationLoaded promote the temporary copy to current, save the choice in
 * shared preferences and broadcast an update event. A JNI event for a downloaded bundle unzips it
 * into the same folder and rescans.
 */
package com.im.stealthtalk.api.controls.localization_control;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.im.stealthtalk.R;
import com.im.stealthtalk.api.types.eLog;
import com.im.stealthtalk.eApplication;
import com.im.stealthtalk.eCore;
import com.im.stealthtalk.events.eEventRouter;
import com.im.stealthtalk.events.settings.eEventLocalizationUpdate;
import com.im.stealthtalk.jni.events.eJNIEvent;
import com.im.stealthtalk.ui.utils.eTimestamp;
import com.im.stealthtalk.ui.utils.eUtilsZIP;
import com.im.stealthtalk.utils.eUtilsConst;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class eLocalizationControl
{
    // public
    public interface  eLocalizationInitListener
    {
        void OnInitialized();
    }

    // private
    private static eLocalizationsInfo localizationsInfo = new eLocalizationsInfo();

    /**
     * The Tmp pair holds the language being parsed, and the Current pair is what Get serves, so
     * the old language stays usable until the new one is fully parsed.
     */
    private static String localizationLanguageISOTmp;
    private static eLocalization localizationTmp;
    private static String localizationLanguageISOCurrent;
    private static eLocalization localizationCurrent;

    /**
     * Notified after the next load attempt, whether or not it succeeded, and then cleared so it
     * fires once.
     */
    private static eLocalizationControl.eLocalizationInitListener localizationInitListener = null;

    public static void Init()
    {
        eLog.INSTANCE.DEBUG("[eLocalizationControl]", "[Init] ");
        eLocalizationsInfoGatherer localizationsInfoGatherer = new eLocalizationsInfoGatherer();
        localizationsInfoGatherer.execute();
    }

    public static String Get(String name)
    {
        // Gives an empty string while nothing is loaded; a loaded localization still returns null
        // for an unknown name.
        return localizationCurrent != null ? localizationCurrent.Get(name) : "";
    }

    /**
     * Takes a display name, as listed by LanguagesAvailable, and maps it to its ISO code before
     * loading; unknown names are ignored.
     */
    public static void Update(String language)
    {
        eLocalizationInfo localizationInfo = localizationsInfo.FindByLanguageDisplay(language);
        if(localizationInfo != null)
        {
            eLocalizationControl.LocalizationLoad(localizationInfo.LanguageISO());
        }
    }

    // called by eLocalization when parsing has finished
    public static void OnLocalizationLoaded(boolean success)
    {
        eLog.INSTANCE.DEBUG("[eLocalizationControl]", "[OnLocalizationLoaded] _success/" + success);

        if(success)
        {
            // Promotes the parsed localization. On failure the current one stays in place, and the
            // Tmp fields keep the failed attempt.
            localizationCurrent = null;
            localizationLanguageISOCurrent = null;

            eLog.INSTANCE.DEBUG("TEST", "[OnLocalizationParsed] localizationLanguageISOTmp/ " + localizationLanguageISOTmp);

            localizationLanguageISOCurrent = localizationLanguageISOTmp;
            localizationCurrent = localizationTmp;

            localizationLanguageISOTmp = null;
            localizationTmp = null;

            SharedPreferences sharedPreferences = eApplication.Instance().getSharedPreferences("localization_prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefEditor = sharedPreferences.edit();
            // Saved so that the next Init prefers this language over the device locale.
            prefEditor.putString("localization_prefs_current", localizationLanguageISOCurrent);
            prefEditor.apply();
            // Timestamp formats are rechecked and listeners are notified only after the new
            // strings are in place.
            eTimestamp.INSTANCE.CheckFormat();

            eEventRouter.Send(new eEventLocalizationUpdate());
        }

        // Fires on failure too, so a waiting initializer learns that the first attempt has
        // finished.
        if(localizationInitListener != null)
        {
            localizationInitListener.OnInitialized();
            localizationInitListener = null;
        }
    }

    public static String LanguageCurrent()
    {
        eLocalizationInfo localizationInfo = localizationsInfo.FindByLanguageISO(localizationLanguageISOCurrent);
        // Null when no language has loaded; otherwise the name is rendered for the current locale.
        return localizationInfo != null ? localizationInfo.LanguageDisplay(LocaleCurrent()) : null;
    }

    public static eLocalization GetLocalization()
    {
        return localizationCurrent;
    }

    public static Locale LocaleCurrent()
    {
        eLocalizationInfo localizationInfo = localizationsInfo.FindByLanguageISO(localizationLanguageISOCurrent);
        return localizationInfo != null ? localizationInfo.Locale() : null;
    }

    public static ArrayList<String> LanguagesAvailable()
    {
        // Display names in the current locale; these are the strings Update expects.
        return localizationsInfo.Languages(eLocalizationControl.LocaleCurrent());
    }

    // internal
    private static class eLocalizationsInfoGatherer extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            // english language - always available
            localizationsInfo.add(new eLocalizationInfo(R.raw.en, "en"));

            // Enterprise builds register English as their only bundled language.
            if(!eUtilsConst.INSTANCE.getIsEnterprise())
            {
                // Public/regular version
                localizationsInfo.add(new eLocalizationInfo(R.raw.ru, "ru"));
                localizationsInfo.add(new eLocalizationInfo(R.raw.uk, "uk"));
            }

            // gather info for localizations downloaded on device ( external storage )
            ArrayList<File> localizationFiles = new ArrayList<>();
            // Every .xml file found under the folder, at any depth, becomes a language entry.
            FindFiles(LocalizationsPath(), localizationFiles);
            for(File localizationInfoFile : localizationFiles)
            {
                eLocalizationInfo localizationInfo = new eLocalizationInfo(localizationInfoFile);
                localizationsInfo.add(localizationInfo);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            // Runs on the UI thread after the scan, so the language choice sees the complete list.
            OnLocalizationInfoGathered();
        }
    }

    /**
     * Where downloaded localizations are unpacked and gathered from. getExternalFilesDir is null
     * when external storage is unavailable, so the app data dir is used instead. For example,
     * ".../files/DCIM" becomes ".../files/localizations".
     */
    private static String LocalizationsPath()
    {
        File localizationsDir = eApplication.Instance().getExternalFilesDir(Environment.DIRECTORY_DCIM);
        if (localizationsDir != null)
            return localizationsDir.getParent() + "/localizations";
        return eApplication.Instance().getApplicationInfo().dataDir + "/localizations";
    }

    /**
     * Does nothing for an unregistered code. Otherwise it replaces any pending temporary
     * localization and starts parsing, so call it only after the info list has been gathered.
     */
    protected static void LocalizationLoad(String language)
    {
        eLocalizationInfo localizationInfo = localizationsInfo.FindByLanguageISO(language);
        if(localizationInfo != null)
        {
            localizationLanguageISOTmp = localizationInfo.LanguageISO();
            localizationTmp = null;
            localizationTmp = new eLocalization(localizationInfo.LocalizationInputStream());
            localizationTmp.Load();
        }
    }

    public void OnJNIEventHandle(eJNIEvent e)
    {
        switch (e.type)
        {
            // localization bundle download completed
            case 2100:
            {
                OnJNIEventLocalizationDownloaded(e);
                break;
            }
        }
    }

    private void OnJNIEventLocalizationDownloaded(eJNIEvent e)
    {
        // A failed extraction leaves the list as it is; a successful one rescans the folder and
        // loads the saved or default language again.
        if(ExtractLocalizations())
        {
            eLocalizationsInfoGatherer localizationsInfoGatherer = new eLocalizationsInfoGatherer();
            localizationsInfoGatherer.execute();
        }
    }

    private boolean ExtractLocalizations()
    {
        boolean result;
        String fileNameZip = eCore.Get().Config().externalFolderPath + "/lBundle/localization_bundle.zip";
        String extractPath = LocalizationsPath();
        File localBundle = new File(fileNameZip);
        result = eUtilsZIP.INSTANCE.Extract(fileNameZip, extractPath);
        // The zip is deleted whether or not extraction succeeded.
        localBundle.delete();
        return result;
    }

    /**
     * Maps a device language code to a registered one: "ru" gives "ru" if that bundle is
     * registered and "en" if not, while "de" or any other code gives "en".
     */
    private static String DefaultLocalizationForLanguage(String language)
    {
        if(language.equalsIgnoreCase("en"))
            return "en";
        else if (language.equalsIgnoreCase("ru"))
            return localizationsInfo.FindByLanguageISO(language) != null ? "ru" : "en" ;
        else if (language.equalsIgnoreCase("uk"))
            return localizationsInfo.FindByLanguageISO(language) != null ? "uk" : "en";
        else return "en";
    }

    /**
     * Walks the directory tree depth-first, collecting files whose extension is xml in any letter
     * case. listFiles returns null on an I/O error, and that directory is then skipped.
     */
    private static void FindFiles(String path, ArrayList<File> localizationFiles)
    {
        File dir = new File(path);

        if(dir.exists())
        {
            File[] list = dir.listFiles();
            if(list != null)
                for (File file : list)
                {
                    if (file.isFile())
                    {
                        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
                        if(fileExtension.equalsIgnoreCase("xml")) localizationFiles.add(file);
                    }
                    else
                    {
                        FindFiles(file.getAbsolutePath(), localizationFiles);
                    }
                }
        }
    }

    private static void OnLocalizationInfoGathered()
    {
        SharedPreferences sharedPreferences = eApplication.Instance().getSharedPreferences("localization_prefs", Context.MODE_PRIVATE);
        String languageISOSaved = sharedPreferences.getString("localization_prefs_current", null);
        // A saved choice that is still registered wins over the device locale. The device language
        // is lower-cased, e.g. "RU" becomes "ru".
        eLocalizationControl.LocalizationLoad(languageISOSaved == null || localizationsInfo.FindByLanguageISO(languageISOSaved) == null ? eLocalizationControl.DefaultLocalizationForLanguage(Locale.getDefault().getLanguage().toLowerCase(Locale.getDefault())) : languageISOSaved);
    }
}
