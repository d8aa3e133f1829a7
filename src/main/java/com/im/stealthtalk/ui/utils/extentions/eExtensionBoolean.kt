package com.im.stealthtalk.ui.utils.extentions

object eExtensionBoolean {

    /**
     * true gives 1 and false gives 0, the form the native settings events take.
     */
    fun Boolean.ToInt(): Int = if (this) 1 else 0
}
