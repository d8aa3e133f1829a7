/*
 * Crash-report dialog that collects optional user feedback and hands it to the crash control.
 * PrepareMessageView builds the feedback field and updates feedbackText on each edit. The send
 * button passes that text to ReportSend, and the cancel button calls ReportSkip.
 */
package com.im.stealthtalk.ui.custom_elements.alert_dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.im.stealthtalk.R;
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl;
import com.im.stealthtalk.eApplication;
import com.im.stealthtalk.eCore;

public class eAlertDialogCrashReport extends eAlertDialogBase
{
  /**
   * Holds the latest edited text and stays null until the user types, so sending without typing
   * passes null.
   */
  protected String feedbackText = null;


  public eAlertDialogCrashReport()
  {
    super(R.id.alert_dialog_crash_report);
  }

  @Override
  protected void
  Init()
  {
    Title     (eApplication.Instance().getString(R.string.alert_crash_report_title) );
    DialogBody(PrepareMessageView() );

    PositiveButtonEnable(R.string.send);
    NegativeButtonEnable(R.string.cancel);
  }

  @SuppressLint("InflateParams")
  protected View
  PrepareMessageView()
  {
    LinearLayout dlg_layout     = (LinearLayout) LayoutInflater.from( getActivity() ).inflate(R.layout.alert_dialog_crash_reporter, null);
    EditText     feedback_edit  = dlg_layout.findViewById(R.id.alert_dialog_crash_report_edit);

    TextView feedback_title     = dlg_layout.findViewById(R.id.alert_dialog_crash_report_title);
    feedback_title.setText( eApplication.Instance().getString(R.string.acrash_report_title) );

    feedback_edit.setHint( eApplication.Instance().getString(R.string.acrash_report_hint) );
    // Caps input at 2048 characters, which bounds the text sent with the report.
    feedback_edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(2048) });
    feedback_edit.addTextChangedListener(new TextWatcher()
    {
      @Override
      public void
      afterTextChanged(Editable s)
      {
        feedbackText = s.toString();
      }

      @Override
      public void
      beforeTextChanged(CharSequence s, int start, int count, int after)
      {
      }

      @Override
      public void
      onTextChanged(CharSequence s, int start, int before, int count)
      {
      }
    });

    return dlg_layout;
  }

  /**
   * These int overloads do not override the base String versions. Their handlers call the crash
   * control directly and post no fragment result, and their labels come from the fixed keys cancel
   * and send.
   */
  protected void NegativeButtonEnable(int res_id)
  {
    dialogBuilder.setNegativeButton(eLocalizationControl.Get("cancel"),
                                    (dialog, which) ->
                                    {
                                      eCore.Get().CrashControl().ReportSkip();
                                    });
  }

  protected void PositiveButtonEnable(int res_id)
  {
    dialogBuilder.setPositiveButton(eLocalizationControl.Get("send"),
                                    (dialog, which) ->
                                    {
                                      // Reads feedbackText at click time, so it sends whatever was
                                      // typed last.
                                      eCore.Get().CrashControl().ReportSend(feedbackText);
                                    });
  }

  @Override
  protected Bundle
  GetResult()
  {
    // Wraps the feedback under the positive extra key; the value may be null.
    Bundle res = new Bundle();
    res.putString("bundle_extra_dialog_extra_result_positive", feedbackText);
    return res;
  }
}
