package com.im.stealthtalk.ui.view_models

/**
 * Base view model of the warning screens; subclasses add the screen's own actions.
 */
open class eViewModelWarning : eViewModel()
{
    companion object
}
