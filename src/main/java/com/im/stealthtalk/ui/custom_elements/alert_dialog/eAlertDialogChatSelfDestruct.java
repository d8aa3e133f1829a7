/*
 * Shows a wheel picker for choosing a chat's self-destruct period and reports the choice when the
 * user confirms. NewInstance stores the current period's enum ordinal in the arguments and
 * attaches an optional listener. Init builds the picker, seeds it from that ordinal and keeps
 * selfDestructPeriod in step with the wheel. On the positive button the period goes either
 * straight to the listener or through the base fragment result, whose extra bundle comes from
 * GetResult.
 */
package com.im.stealthtalk.ui.custom_elements.alert_dialog;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import com.im.stealthtalk.R;
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl;
import com.im.stealthtalk.api.controls.sds_control.eSelfDestructPeriod;
import com.im.stealthtalk.api.types.eLog;

import java.lang.reflect.Field;

/**
 * Class for chat self destruct alert dialog
 */
public class eAlertDialogChatSelfDestruct extends eAlertDialogBase
{
  /**
   * Receives the period picked on the positive button, and only when a listener was supplied.
   */
  public interface eSelfDestructPeriodChangeListener
  {
    void OnSelfDestructPeriodChanged(eSelfDestructPeriod selfDestructPeriod);
  }


  public static final String   ARGUMENT_CHAT_SELF_DESTRUCT_CURRENT_VALUE = "self_destruct_current_value";

  /**
   * Mirrors the picker position: it starts at SDP_NEVER and is overwritten first by the argument
   * value, then by each wheel change.
   */
  private eSelfDestructPeriod         selfDestructPeriod = eSelfDestructPeriod.SDP_NEVER;

  private eSelfDestructPeriodChangeListener listener = null;


  /**
   * Create an instance if the class
   * @param current current self desctruct period
   * @param listener listener for the self destruct timing change
   * @return an instance of dialog
   */
  public static eAlertDialogChatSelfDestruct NewInstance(eSelfDestructPeriod current, eSelfDestructPeriodChangeListener listener)
  {
    // A null current period leaves the key absent, so the picker later falls back to SDP_NEVER's
    // ordinal.
    Bundle args = new Bundle();
    if ( current != null )
      args.putInt(ARGUMENT_CHAT_SELF_DESTRUCT_CURRENT_VALUE, current.ordinal() );

    eAlertDialogChatSelfDestruct ret = new eAlertDialogChatSelfDestruct();
    // The listener lives only in this field and not in the arguments, so a fragment rebuilt
    // through the no-argument constructor has none and falls back to the base fragment result.
    ret.SetupChangeListener(listener);
    ret.setArguments(args);

    return ret;
  }


  public eAlertDialogChatSelfDestruct()
  {
    super(R.id.alert_dialog_chat_self_destruct);
  }

  protected void
  SetupChangeListener(eSelfDestructPeriodChangeListener listener)
  {
    this.listener = listener;
  }

  @Override
  protected void
  Init()
  {
    Title     (eLocalizationControl.Get("alert_dialog_self_destruct_title"));
    DialogBody(PickerInit() );

    PositiveButtonEnable("ok");
    NegativeButtonEnable("cancel");
  }

  @Override
  protected void
  PositiveButtonEnable(String key)
  {
    // With a listener, the chosen period goes to it directly and no fragment result is posted;
    // without one, the base handler hides the keyboard and posts the positive result.
    if ( listener != null )
    {
      dialogBuilder.setPositiveButton(
        eLocalizationControl.Get(key),
        (dialog, which) -> listener.OnSelfDestructPeriodChanged(selfDestructPeriod)
      );
    }
    else
    {
      super.PositiveButtonEnable(key);
    }
  }

  /**
   * Init widget view
   * @return created View
   */
  @SuppressLint("InflateParams")
  protected View
  PickerInit()
  {
    //View
    RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.selfdestruct_picker, null);

    //Picker
    NumberPicker mPicker = layout.findViewById(R.id.selfdestruct_picker);
    if ( mPicker != null )
    {

      SetNumberPickerDividerColour( mPicker );

      // The picker index doubles as the eSelfDestructPeriod ordinal, so these nine labels must
      // stay in the same order as the enum constants they stand for.
      String[] nums =
        {
            eLocalizationControl.Get("alert_dialog_self_destruct_timing_never"),
            eLocalizationControl.Get("alert_dialog_self_destruct_timing_5_sec"),
            eLocalizationControl.Get("alert_dialog_self_destruct_timing_1_min"),
            eLocalizationControl.Get("alert_dialog_self_destruct_timing_5_min"),
            eLocalizationControl.Get("alert_dialog_self_destruct_timing_30_min"),
            eLocalizationControl.Get("alert_dialog_self_destruct_timing_1_hour"),
            eLocalizationControl.Get("alert_dialog_self_destruct_timing_6_hour"),
            eLocalizationControl.Get("alert_dialog_self_destruct_timing_12_hour"),
            eLocalizationControl.Get("alert_dialog_self_destruct_timing_1_day")
        };


      mPicker.setMinValue(0);
      mPicker.setMaxValue(nums.length - 1);//count -1
      mPicker.setDisplayedValues(nums);

      // Get current self destruct period
      Bundle bp = getArguments();
      if ( bp != null )
      {
        //Get last state
        int self_value = bp.getInt(ARGUMENT_CHAT_SELF_DESTRUCT_CURRENT_VALUE, eSelfDestructPeriod.SDP_NEVER.ordinal());
        // The stored ordinal is used directly as an index: a saved value of 2 selects the third
        // constant and, below, the third label.
        selfDestructPeriod = eSelfDestructPeriod.values()[self_value];
      }
      else
      {
        selfDestructPeriod = eSelfDestructPeriod.SDP_NEVER;
      }

      //Wheel and text colours
      final int count = mPicker.getChildCount();
      for ( int i = 0; i < count; i++ )
      {
        View child = mPicker.getChildAt(i);
        // Only the picker's inner EditText is recoloured. The wheel paint is reached through a
        // private NumberPicker field by reflection; if that fails, the exception is logged and the
        // default colours stay.
        if ( child instanceof EditText )
        {
          try
          {
            Field fieldPaint = mPicker.getClass().getDeclaredField("mSelectorWheelPaint");

            fieldPaint.setAccessible(true);

            ( (Paint)fieldPaint.get(mPicker) ).setColor( getResources().getColor(R.color.primary) );
            ( (EditText) child ).setTextColor(getResources().getColor( R.color.primary_text) );

            mPicker.invalidate();
          }
          catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e)
          {
            eLog.INSTANCE.DEBUG(getClass().getName(), e.getMessage());
          }
        }
      }

      // Blocking descendant focus keeps the inner text field from taking focus, so the value
      // cannot be typed in.
      mPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
      mPicker.setOnValueChangedListener( (NumberPicker picker, int oldVal, int newVal) -> selfDestructPeriod = eSelfDestructPeriod.values()[newVal] );
      mPicker.setValue( selfDestructPeriod.ordinal() );
    }

    return layout;
  }

  @Override
  protected Bundle
  GetResult()
  {
    Bundle res = new Bundle();
    // The positive extra carries the period's ToValue() result rather than its ordinal.
    res.putInt("bundle_extra_dialog_extra_result_positive", selfDestructPeriod.ToValue() );
    return res;
  }

  /**
   * Replaces the picker's selection-divider drawable with a primary-coloured ColorDrawable through
   * a private field; any reflection failure is swallowed and the default divider stays.
   */
  protected void
  SetNumberPickerDividerColour(NumberPicker number_picker)
  {
    final int count = number_picker.getChildCount();
    for (int i = 0; i < count; i++)
    {
      try
      {
        Field fld = number_picker.getClass().getDeclaredField("mSelectionDivider");
        fld.setAccessible(true);
        fld.set(number_picker, new ColorDrawable( getResources().getColor(R.color.primary) ) );
        number_picker.invalidate();
      }
      catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e)
      {
      }
    }
  }
}
