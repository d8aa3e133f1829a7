/*
 * Holds a list of localization entries and looks them up by language code or by displayed language
 * name, and also builds a list of display names with no duplicates. When a language has both a
 * file-based entry and a raw-resource entry, both lookups prefer the file-based one.
 */
package com.im.stealthtalk.api.controls.localization_control;

import java.util.ArrayList;
import java.util.Locale;

public class eLocalizationsInfo extends ArrayList<eLocalizationInfo> {
    public eLocalizationsInfo() {}

    /**
     * The match ignores case. The first file-based match is returned at once; otherwise the last
     * matching raw-resource entry is returned, or null if nothing matches. For example, [raw "en",
     * file "EN"] searched with "en" returns the file entry.
     */
    public eLocalizationInfo FindByLanguageISO(String languageISO) {
        eLocalizationInfo result = null;
        for (eLocalizationInfo info : this) {
            String languageISOInfo = info.LanguageISO();
            if (languageISOInfo != null && languageISOInfo.equalsIgnoreCase(languageISO)) {
                result = info;
                if (info.BasedOnLoadedFile()) {
                    return info;
                }
            }
        }

        return result;
    }

    public eLocalizationInfo FindByLanguageDisplay(String languageDisplay) {
        eLocalizationInfo result = null;
        for (eLocalizationInfo info : this) {
            // Names are rendered in eLocalizationControl's current locale, so the search text must
            // be in that language. An entry with no locale renders as "", which matches an empty
            // query.
            String languageDisplayInfo = info.LanguageDisplay(eLocalizationControl.LocaleCurrent());
            if (languageDisplayInfo.equalsIgnoreCase(languageDisplay)) {
                result = info;
                if (info.BasedOnLoadedFile()) {
                    return info;
                }
            }
        }
        return result;
    }

    /**
     * A language that has both a file entry and a raw entry appears once, and names keep the order
     * in which they first appear.
     */
    public ArrayList<String> Languages(Locale displayLocale) {
        ArrayList<String> result = new ArrayList<>();

        for (eLocalizationInfo info : this) {
            String languageDisplay = info.LanguageDisplay(displayLocale);

            if (!result.contains(languageDisplay)) {
                result.add(languageDisplay);
            }
        }
        return result;
    }
}
