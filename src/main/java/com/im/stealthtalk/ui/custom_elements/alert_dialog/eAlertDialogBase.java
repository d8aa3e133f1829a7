package com.im.stealthtalk.ui.custom_elements.alert_dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.IBinder;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentKt;

import com.im.stealthtalk.R;
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl;
import com.im.stealthtalk.api.types.eLog;
import com.im.stealthtalk.eApplication;
import com.im.stealthtalk.ui.utils.eUtilsAppServices;

/**
 * Abstract base class for dialogs
 */
public abstract class eAlertDialogBase extends DialogFragment
{
  /**
   * The id is written into every result bundle. All dialogs publish under one request key, so
   * callers need it to tell which dialog answered.
   */
  private final int  id;

  protected AlertDialog.Builder dialogBuilder = null;


  /**
   * Base class init
   * @param id dialog unique identifier
   */
  public eAlertDialogBase(int id)
  {
    this.id = id;
  }


  protected abstract void Init();

  protected boolean
  IsKeyboardShouldShow()
  {
    return false;
  }


  public void SetArguments(Bundle args)
  {
    setArguments(args);
  }

  @Override
  public void
  onDismiss(
    @NonNull
    DialogInterface dialog
  )
  {
    eLog.INSTANCE.DEBUG( getClass().getSimpleName(), "[onDismiss] " );

    super.onDismiss(dialog);
  }

  /**
   * Close dialog
   */
  @Override
  public void
  dismiss()
  {
    HideKeyboard();
    // The keyboard is hidden while the dialog window still exists. Allowing state loss means
    // dismissing after the activity saved its state does not throw.
    super.dismissAllowingStateLoss();
  }

  @NonNull
  @Override
  public Dialog
  onCreateDialog(@Nullable Bundle savedInstanceState)
  {
    // A fresh builder is made on every create. The Title, DialogBody and button helpers only have
    // an effect when called from Init, before create().
    dialogBuilder = new AlertDialog.Builder(requireActivity(), R.style.AppTheme_AlertDialog);
    dialogBuilder.setCancelable( true );

    Init();

    AlertDialog dlg = dialogBuilder.create();
    dlg.setCanceledOnTouchOutside( true );

    if ( IsKeyboardShouldShow() )
    {
      // The keyboard is opened only for subclasses that return true from IsKeyboardShouldShow.
      dlg.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE );
    }

    return dlg;
  }

  private void
  HideKeyboard()
  {
    Dialog dialog = getDialog();
    if (dialog != null)
    {
      View view       = dialog.getCurrentFocus();
      // With no focused view the token is null.
      IBinder binder  = view != null ? view.getWindowToken() : null;

      eUtilsAppServices.INSTANCE.InputMethodService().hideSoftInputFromWindow(binder, 0);
    }
  }

  /**
   * Send fragment result to caller
   * @param result dialog result
   */
  private void
  SetResult(String result)
  {
    Bundle result_data = new Bundle();
    result_data.putInt("bundle_extra_dialog_result_id", id);
    result_data.putString("bundle_extra_dialog_result", result);

    // The extra bundle is attached only to a positive result, and only when GetResult returns one.
    if ( result.equals("bundle_extra_dialog_result_positive") )
    {
      Bundle extra_result = GetResult();
      if ( extra_result != null )
        result_data.putBundle("bundle_extra_dialog_extra_result_positive_key", extra_result);

    }

    FragmentKt.setFragmentResult(this, "bundle_extra_dialog_result_key", result_data);
  }

  /**
   * Enable positive button
   * @param key the localisation key
   */
  protected void
  PositiveButtonEnable(String key)
  {
    dialogBuilder.setPositiveButton(eLocalizationControl.Get(key),
                            (dialog, which) -> {
                              HideKeyboard();
                              SetResult( "bundle_extra_dialog_result_positive" );
                            });
  }

  /**
   * Enable negative button
   * @param key the localisation key
   */
  protected void
  NegativeButtonEnable(String key)
  {
    dialogBuilder.setNegativeButton(eLocalizationControl.Get(key),
                            (dialog, which) -> {
                              HideKeyboard();
                              SetResult( "bundle_extra_dialog_result_negative" );
                            });
  }

  /**
   * Add a dialog title
   * @param title text of title
   */
  protected void
  Title(String title)
  {
    dialogBuilder.setTitle(title);
  }

  /**
   * Add a dialog body
   * @param body text of dialog body
   */
  protected void
  DialogBody(String body)
  {
    SpannableStringBuilder sb = new SpannableStringBuilder(body);
    ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(eApplication.ApplicationContext(), R.color.secondary_text));
    // The colour spans the whole body. EXCLUSIVE_INCLUSIVE extends it to text appended at the end.
    sb.setSpan(fcs, 0, sb.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

    dialogBuilder.setMessage( sb );
  }

  /**
   * Add a dialog view
   * @param view custom View for the dialog
   */
  protected void
  DialogBody(View view)
  {
    dialogBuilder.setView(view);
  }

  /**
   * Return internal result
   * If dialog return extra data in an internal bundle
   * then override this method
   * @return internal result bundle
   */
  protected Bundle
  GetResult()
  {
    // Null means no extra bundle is added to the positive result.
    return null;
  }
}
