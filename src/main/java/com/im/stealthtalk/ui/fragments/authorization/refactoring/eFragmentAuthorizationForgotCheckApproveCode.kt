package com.im.stealthtalk.ui.fragments.authorization.refactoring

import com.im.stealthtalk.ui.fragments.eFragmentApproveCodeCheckGeneric
import com.im.stealthtalk.ui.view_models.auth.eViewModelAuthorizationForgotCheckApproveCode

/**
 * Email approve code of the forgot-passcode flow.
 */
class eFragmentAuthorizationForgotCheckApproveCode :
    eFragmentApproveCodeCheckGeneric<eViewModelAuthorizationForgotCheckApproveCode>(eViewModelAuthorizationForgotCheckApproveCode::class.java)
