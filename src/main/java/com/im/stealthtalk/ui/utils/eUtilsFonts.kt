package com.im.stealthtalk.ui.utils

import android.content.Context
import android.graphics.Typeface
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.utils.eUtilsConst

/**
 * Utilities for Fonts.
 */
object eUtilsFonts {
    // roboto regular and medium fonts.
    private var robotoRegular: Typeface? = null
    /**
     * In enterprise builds this holds FuturaMediumC, which GetRobotoMediumFont still returns.
     */
    private var robotoMedium: Typeface? = null

    // roboto light font.
    private var robotoLight: Typeface? = null

    private var robotoCondenced: Typeface? = null
    private var notoSerifBoldItalic: Typeface? = null
    private var notoSerifItalic: Typeface? = null
    private var notoMono: Typeface? = null

    // <editor-fold desc="------------- INITIALIZATION -------------">

    /**
     * Initialization.
     */
    @JvmStatic
    fun Init() {
        // Every font stays null until Init runs, so the getters return null before Init and after
        // Done.
        val assetManager = eApplication.Instance().assets

        robotoMedium = if (eUtilsConst.isEnterprise) {
            Typeface.createFromAsset(assetManager, "fonts/FuturaMediumC.ttf")
        } else {
            Typeface.createFromAsset(assetManager, "fonts/Roboto_Medium.ttf")
        }

        robotoRegular = Typeface.createFromAsset(assetManager, "fonts/Roboto_Regular.ttf")

        robotoLight = Typeface.createFromAsset(assetManager, "fonts/Roboto_Light.ttf")

        robotoCondenced = Typeface.createFromAsset(assetManager, "fonts/Roboto-Condensed.ttf")

        notoSerifBoldItalic = Typeface.createFromAsset(assetManager, "fonts/NotoSerif_BoldItalic.ttf")

        notoSerifItalic = Typeface.createFromAsset(assetManager, "fonts/NotoSerif_Italic.ttf")

        notoMono = Typeface.createFromAsset(assetManager, "fonts/NotoMono-Regular.ttf")
    }

    /**
     * Deinitialization.
     */
    @JvmStatic
    fun Done() {
        // Dropping the references lets the typefaces be collected. Views that already hold one
        // keep it.
        robotoRegular = null
        robotoMedium = null
        robotoLight = null

        robotoCondenced = null
        notoSerifBoldItalic = null
        notoSerifItalic = null
        notoMono = null
    }

    // </editor-fold desc="------------- INITIALIZATION -------------">

    // <editor-fold desc="------------- SYSTEM FONTS SETTINGS -------------">

    /**
     * Method configure font scaling on system: font scale is limited to a maximum value.
     */
    @JvmStatic
    fun ConfigureFontScaling() {
        val context: Context = eApplication.Instance()
        val configuration = context.resources.configuration

        // Logs the system scale before it is capped.
        eLog.DEBUG("eUtilsFonts", "[ConfigureFontScaling] scale/" + configuration.fontScale)

        // limit font scale to 1.15.
        if (configuration.fontScale > 1.15f) {
            // A system scale of 1.3 becomes 1.15. A scale of 1.0 or 0.85 is left unchanged.
            configuration.fontScale = 1.15f
        }

        // set new configuration for used context.
        val metrics = context.resources.displayMetrics
        // Without display metrics the configuration is not pushed back to resources.
        if (metrics != null) {
            metrics.scaledDensity = configuration.fontScale * configuration.densityDpi
            // Only this application context's resources get the capped scale.
            context.resources.updateConfiguration(configuration, metrics)
        }
    }

    // </editor-fold desc="------------- SYSTEM FONTS SETTINGS -------------">

    // <editor-fold desc="------------- GETTERS -------------">

    /**
     * Return Roboto Regular font.
     */
    @JvmStatic
    fun GetRobotoRegularFont(): Typeface? {
        return robotoRegular
    }

    /**
     * Return Roboto Medium font.
     */
    @JvmStatic
    fun GetRobotoMediumFont(): Typeface? {
        return robotoMedium
    }

    /**
     * Return Roboto Light font.
     */
    @JvmStatic
    fun GetRobotoLightFont(): Typeface? {
        return robotoLight
    }

    /**
     * Return Roboto Condenced font.
     */
    @JvmStatic
    fun GetRobotoCondencedFont(): Typeface? {
        return robotoCondenced
    }

    /**
     * Return Noto Serif Bold Italic font.
     */
    @JvmStatic
    fun GetNotoSerifBoldItalicFont(): Typeface? {
        return notoSerifBoldItalic
    }

    /**
     * Return Noto Serif Italic font.
     */
    @JvmStatic
    fun GetNotoSerifItalicFont(): Typeface? {
        return notoSerifItalic
    }

    /**
     * Return Noto Mono font.
     */
    @JvmStatic
    fun GetNotoMonoFont(): Typeface? {
        return notoMono
    }

    // </editor-fold desc="------------- GETTERS -------------">
}
