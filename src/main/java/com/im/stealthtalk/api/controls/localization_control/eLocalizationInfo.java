/*
 * Describes one localization source and the language it covers. The source is either a file on
 * disk or an Android raw resource. The file constructor takes the language code from the file
 * name, while the raw-resource constructor is given the code directly. LocalizationInputStream
 * opens whichever source the entry was built from, and LanguageDisplay turns the stored locale
 * into a readable language name.
 */
package com.im.stealthtalk.api.controls.localization_control;

import com.im.stealthtalk.api.types.eLog;
import com.im.stealthtalk.eApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Locale;

public class eLocalizationInfo {
    protected int localizationRawId;
    protected File localizationFile;
    protected boolean basedOnLoadedFile;

    /**
     * The language code is the file name before its last dot, so "de.xml" gives "de" and "a.b.xml"
     * gives "a.b". A name with no dot, or one whose only dot comes first such as ".xml", leaves
     * languageISO and Locale null, and LanguageDisplay then returns "".
     */
    public eLocalizationInfo(File _localizationFile) {
        basedOnLoadedFile = true;
        languageISO = null;
        localizationRawId = -1;
        localizationFile = _localizationFile;
        Locale = null;

        String fileName = _localizationFile.getName();
        int position = fileName.lastIndexOf(".");
        if (position > 0) {
            languageISO = fileName.substring(0, position);
            Locale = new Locale(languageISO);
        }
    }

    public eLocalizationInfo(int _localizationRawId, String _languageISO) {
        localizationFile = null;
        Locale = null;
        basedOnLoadedFile = false;
        localizationRawId = _localizationRawId;
        languageISO = _languageISO;
        Locale = new Locale(languageISO);
    }

    /**
     * A file-based entry returns a FileInputStream, or null if the file cannot be opened; that
     * failure is only logged. Otherwise the raw resource is opened from the application's
     * resources. The caller must close the stream it gets.
     */
    public InputStream LocalizationInputStream() {
        if (basedOnLoadedFile) {
            FileInputStream result = null;
            try {
                result = new FileInputStream(localizationFile);
            } catch (FileNotFoundException e) {
                result = null;
                eLog.INSTANCE.DEBUG(getClass().getSimpleName(), e.getLocalizedMessage());
            }
            return result;
        }
        return eApplication.Instance().getResources().openRawResource(localizationRawId);
    }

    public String LanguageDisplay(Locale displayLocale) {
        if (Locale == null) {
            return "";
        }
        // With a display locale the name is given in that language, so "de" shown in English is
        // "German". Without one, the JVM default locale is used.
        return (displayLocale != null) ? Locale.getDisplayLanguage(displayLocale) : Locale.getDisplayLanguage();
    }

    public String LanguageISO() {
        return languageISO;
    }

    public boolean BasedOnLoadedFile() {
        return basedOnLoadedFile;
    }

    public Locale Locale() {
        return Locale;
    }

    protected String languageISO;
    protected Locale Locale;
}
