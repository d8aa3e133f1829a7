/*
 * Builds a chat input bar from style attributes: an edit field with a main action button, optional
 * extra action buttons, and an optional chat content view laid out above them. The constructor
 * fixes the layout once, from the device orientation at creation time. In portrait the edit view,
 * a spacer and the buttons are placed directly in this ConstraintLayout, with the buttons
 * straddling the edit's top edge. In landscape they sit in one horizontal LinearLayout. The action
 * classes place their button in the layout when constructed, using the orientation and sizes the
 * constructor stored. The eState class keeps the extra drawable states that an action button
 * merges into its own.
 */
package com.im.stealthtalk.ui.custom_elements.chat_edit;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Parcel;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.AbsSavedState;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;

import com.im.stealthtalk.R;
import com.im.stealthtalk.api.types.eLog;
import com.im.stealthtalk.ui.custom_elements.eEditText;
import com.im.stealthtalk.ui.fragments.chat.eFragmentChat;

public class eChatEditTextView extends ConstraintLayout {

    /**
     * Elevation of the edit background in portrait or of the control row in landscape; also sets
     * the background's top inset.
     */
    private final float controlElevation;
    private final float actionElevation;

    private final eEditText editView;
    private final AppCompatImageButton mainActionView;

    /**
     * Side length in pixels of each extra action button; eAction sizes its view with it.
     */
    private final int actionSize;
    /**
     * Tallest button footprint including elevation, and in landscape also margins; used to centre
     * smaller buttons vertically against it.
     */
    private final float largestFullAction;
    /**
     * Start margin between extra actions; its default depends on orientation.
     */
    private final int actionMargin;

    /**
     * Horizontal LinearLayout holding edit and buttons in landscape; null in portrait, where
     * eAction never touches it.
     */
    private final ViewGroup controlView;
    private final boolean portrait;

    private boolean mainActionVisible = true;
    /**
     * Shared counter for placed actions: a negative view id chain in portrait, an insertion index
     * in landscape.
     */
    private int nextActionId = 0;

    private View chatView;

    /**
     * Set through SetInputConnectionListener; it receives image URIs committed by the keyboard.
     */
    private eFragmentChat.eInputConnectionListener inputConnectionListener = null;

    public eChatEditTextView(Context context) {
        this(context, null);
    }

    public eChatEditTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public eChatEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final Resources re = context.getResources();
        final Configuration co = re.getConfiguration();
        // Read once here, so every later layout decision follows the orientation at construction
        // even if it changes later.
        this.portrait = co.orientation == Configuration.ORIENTATION_PORTRAIT;
        // Attributes below are read by index into the eChatEditTextView styleable, with
        // R.style.eChatEditTextView supplying defaults.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.eChatEditTextView, defStyle, R.style.eChatEditTextView);
        try {
            this.controlElevation = a.getDimension(11, 0);

            final int controlBackgroundColor = a.getColor(10, Color.WHITE);
            // The elevation in pixels is truncated to an int and used only for the background's
            // top inset.
            final Drawable controlDrawable = CreateControlBackground((int) this.controlElevation, controlBackgroundColor);
            editView = new eEditText(context) {

                @Override
                public InputConnection onCreateInputConnection(final EditorInfo editorInfo) {
                    final InputConnection ic = super.onCreateInputConnection(editorInfo);
                    EditorInfoCompat.setContentMimeTypes(editorInfo, new String[]{"image/*"});
                    return InputConnectionCompat.createWrapper(ic, editorInfo, (inputContentInfo, flags, opts) -> {

                        // Below API 25 the callback does nothing and still reports the content as
                        // handled.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {

                            // The content URI is used only when the keyboard grants read
                            // permission; without the flag the callback returns true and passes
                            // nothing on.
                            if ((flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {

                                try {

                                    inputContentInfo.requestPermission();

                                    inputConnectionListener.OnUriAvailable(inputContentInfo.getContentUri());

                                } catch (final Exception ex) {

                                    // Any failure while requesting permission or passing on the
                                    // URI is logged and reported to the keyboard as not handled.
                                    eLog.INSTANCE.DEBUG("eChatEditTextView", "[onCreateInputConnection] error/" + ex.getLocalizedMessage());

                                    return false;

                                }

                            }

                        }

                        return true;

                    });

                }

            };

            editView.setId(R.id.chat_edit_edit);
            editView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
            // Caps input at 4000 characters, whether typed or set through SetText.
            editView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4000)});
            final int controlPaddingHorizontal = a.getDimensionPixelOffset(13, 0);
            final int controlPaddingEndHorizontal = a.getDimensionPixelOffset(12, 0);
            // Defaults to unlimited lines, so without the attribute the field is multi-line.
            final int editMaxLines = a.getInt(14, Integer.MAX_VALUE);

            // More than one line means Enter inserts a newline, so no IME action; a value of 1 or
            // less makes a single-line field whose IME action is Send.
            if (editMaxLines > 1) {

                editView.setImeOptions(EditorInfo.IME_ACTION_NONE);
                editView.setSingleLine(false);
                editView.setMaxLines(editMaxLines);

            } else {

                editView.setImeOptions(EditorInfo.IME_ACTION_SEND);
                editView.setSingleLine(true);

            }

            final int editTextColor = a.getColor(15, 0);

            // A color of 0 means the attribute was absent and the theme color stays; transparent
            // therefore can't be set this way.
            if (editTextColor != 0) {

                editView.setTextColor(editTextColor);

            }

            final int editHintTextColor = a.getColor(16, 0);

            if (editHintTextColor != 0) {

                editView.setHintTextColor(editHintTextColor);

            }

            final float editTextSize = a.getDimension(17, 0);

            if (editTextSize != 0) {

                editView.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTextSize);


            }

            mainActionView = new AppCompatImageButton(context);
            mainActionView.setId(R.id.chat_edit_main_action);

            // -1 marks a missing resource attribute; the button then keeps its default background
            // or image.
            final int mainActionBackground = a.getResourceId(1, -1);

            if (mainActionBackground != -1) {

                mainActionView.setBackgroundDrawable(ContextCompat.getDrawable(context, mainActionBackground));

            }

            final int mainActionIcon = a.getResourceId(5, -1);

            if (mainActionIcon != -1) {

                mainActionView.setImageDrawable(ContextCompat.getDrawable(context, mainActionIcon));

            }

            final int mainActionSize = a.getDimensionPixelOffset(4, 0);
            final float mainActionElevation = a.getDimension(2, 0);
            // Without its own attribute, the main action's end margin falls back to the control's
            // end padding.
            final int mainActionMargin = a.getDimensionPixelOffset(3, controlPaddingEndHorizontal);
            actionElevation = a.getDimension(0, 0);
            actionSize = a.getDimensionPixelOffset(8, 0);

            if (portrait) {

                // Example: action 40 plus elevation 4 is 44, main 48 plus 8 is 56, so
                // largestFullAction is 56; with controlPaddingHorizontal 8 the default action
                // margin is 16.
                actionMargin = a.getDimensionPixelOffset(7, controlPaddingHorizontal * 2);
                final float mainActionFull = mainActionSize + mainActionElevation;
                final float actionFull = actionSize + actionElevation;
                largestFullAction = Math.max(actionFull, mainActionFull);
                controlView = null;

                editView.setElevation(controlElevation);
                editView.setBackground(controlDrawable);
                final ConstraintLayout.LayoutParams editParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                editParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

                addView(editView, editParams);

                // With largestFullAction 56 this is 28: the edit gets 28 top padding and 14 bottom
                // padding, and the spacer starts 28 below the edit's top.
                final int topEditMargin = Math.round(largestFullAction / 2f);
                final Space editSpace = new Space(context);

                editSpace.setId(R.id.chat_edit_edit_space);
                // The spacer runs from 28 below the edit's top to the parent bottom; buttons
                // anchored to its top therefore overlap the edit's upper half and the area above
                // it.
                final ConstraintLayout.LayoutParams spaceParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
                spaceParams.topToTop = R.id.chat_edit_edit;
                spaceParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                spaceParams.setMargins(0, topEditMargin, 0, 0);

                addView(editSpace, spaceParams);

                editView.setPaddingRelative(controlPaddingHorizontal, topEditMargin, controlPaddingEndHorizontal, (int) (topEditMargin / 2f));

                final ConstraintLayout.LayoutParams mainActionParams = new ConstraintLayout.LayoutParams(mainActionSize, mainActionSize);
                mainActionParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                mainActionParams.bottomToTop = R.id.chat_edit_edit_space;
                // Adds to the edit's elevation so the button is drawn over the edit background it
                // overlaps.
                mainActionView.setElevation(controlElevation + mainActionElevation);
                // Lifts a smaller main button so its centre matches the tallest button; with equal
                // sizes the margin is 0.
                mainActionParams.setMargins(0, 0, 0, (int) ((largestFullAction - mainActionFull) / 2f));
                mainActionParams.setMarginEnd(controlPaddingEndHorizontal);

                addView(mainActionView, mainActionParams);

            } else {

                actionMargin = a.getDimensionPixelOffset(7, controlPaddingHorizontal);
                // Landscape counts both action margins in the footprint. Example: 40 + 4 + 2*8 is
                // 60; main 48 + 8 plus 2*4 is 64, so largestFullAction is 64.
                final float actionFull = actionSize + actionElevation + (actionMargin * 2);
                final float mainActionFull = mainActionSize + mainActionElevation;
                largestFullAction = Math.max(actionFull, mainActionMargin * 2 + mainActionFull);

                final LinearLayout linearView = new LinearLayout(context);
                linearView.setId(R.id.chat_control);
                // Baseline alignment is turned off so the row doesn't try to align the edit text
                // with the buttons.
                linearView.setBaselineAligned(false);
                linearView.setElevation(controlElevation);
                linearView.setBackground(controlDrawable);
                controlView = linearView;

                final ConstraintLayout.LayoutParams controlParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                controlParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

                addView(linearView, controlParams);

                // Weight 1 lets the edit take whatever width the buttons leave in the row.
                final LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT, 1f);
                linearParams.setMarginStart(controlPaddingHorizontal);
                linearParams.setMarginEnd(controlPaddingEndHorizontal);
                linearParams.gravity = Gravity.CENTER_VERTICAL;

                linearView.addView(editView, linearParams);

                mainActionView.setElevation(mainActionElevation);

                final LinearLayout.LayoutParams mainActionParams = new LinearLayout.LayoutParams(mainActionSize, mainActionSize);
                // With the example numbers, (64 - 56) / 2 gives 4 pixels above and below the main
                // button.
                final int mainActionMarginVertical = (int) ((largestFullAction - mainActionFull) / 2f);
                mainActionParams.setMargins(0, mainActionMarginVertical, 0, mainActionMarginVertical);
                mainActionParams.setMarginEnd(mainActionMargin);
                mainActionParams.gravity = Gravity.BOTTOM;

                linearView.addView(mainActionView, mainActionParams);

            }
            // The chat view is added only after the edit or control view exists, since its bottom
            // constraint points at their ids.
            final int layoutId = a.getResourceId(9, -1);
            if (layoutId != -1) {

                SetChatView(layoutId);

            }

            final boolean actionVisible = a.getBoolean(6, true);
            // The internal setter is called directly because mainActionVisible starts true and the
            // public setter would skip a true value.
            SetMainActionVisibleInternal(actionVisible, false);
        } finally {
            a.recycle();
        }
    }

    public void SetChatView(@LayoutRes final int layoutId) {
        SetChatView(LayoutInflater.from(getContext()).inflate(layoutId, this, false));
    }

    /**
     * Replaces any earlier chat view; null just removes it. The new view gets the chat_content id
     * and fills from the top down to the edit view in portrait or the control row in landscape.
     */
    public void SetChatView(final View view) {
        if (chatView != null) {

            removeView(chatView);
        }

        chatView = view;

        if (view == null) return;

        view.setId(R.id.chat_content);

        final ConstraintLayout.LayoutParams chatParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        chatParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;

        if (portrait) {

            chatParams.bottomToTop = R.id.chat_edit_edit;

        } else {

            chatParams.bottomToTop = R.id.chat_control;

        }

        addView(chatView, chatParams);

    }

    public View GetChatView() {
        return chatView;
    }

    public View GetMainActionView() {
        return mainActionView;
    }

    public void SetText(final CharSequence text) {
        editView.setText(text);
        if (text != null) {
            // Selects the whole new text, from 0 to its length; a null text leaves the selection
            // alone.
            editView.setSelection(0, editView.length());
        }
    }

    public CharSequence GetText() {
        return editView.getText();
    }

    public void SetSelection(final int idx) {
        editView.setSelection(idx);
    }

    public void SetSelection(final int st, final int ed) {
        editView.setSelection(st, ed);
    }

    public void SetSelectionToEnd() {
        editView.setSelection(editView.length());
    }

    public void RequestFocus() {
        editView.requestFocus();
    }

    public void SetHint(final CharSequence hint) {
        editView.setHint(hint);
    }

    public void SetMainActionClickListener(final OnClickListener listener) {
        mainActionView.setOnClickListener(listener);
    }

    public void AddTextChangedListener(final TextWatcher textWatcher) {
        editView.addTextChangedListener(textWatcher);
    }

    public void SetInputConnectionListener(final eFragmentChat.eInputConnectionListener listener) {

        inputConnectionListener = listener;

    }

    public void RemoveTextChangedListener(final TextWatcher textWatcher) {
        editView.removeTextChangedListener(textWatcher);
    }

    public boolean IsMainActionVisible() {
        return this.mainActionVisible;
    }

    public void SetMainActionVisible(final boolean actionVisible, final boolean animate) {
        // Returns early when the state is unchanged, so repeated calls don't restart or cancel an
        // animation.
        if (actionVisible == IsMainActionVisible()) return;
        SetMainActionVisibleInternal(actionVisible, animate);
    }

    public eImageAction AddImageAction(@DrawableRes final int backgroundId, @DrawableRes final int imageId) {
        return AddImageAction(ContextCompat.getDrawable(getContext(), backgroundId), ContextCompat.getDrawable(getContext(), imageId));
    }

    public eImageAction AddImageAction(final Drawable backgroundDrawable, @DrawableRes final int imageId) {
        return AddImageAction(backgroundDrawable, ContextCompat.getDrawable(getContext(), imageId));
    }

    public eImageAction AddImageAction(@DrawableRes final int backgroundId, final Drawable imageDrawable) {
        return AddImageAction(ContextCompat.getDrawable(getContext(), backgroundId), imageDrawable);
    }

    /**
     * Each action gets its own eState; building the action also adds its view to the layout, so
     * each call adds one more button.
     */
    public eImageAction AddImageAction(final Drawable backgroundDrawable, final Drawable imageDrawable) {
        return new eImageAction(backgroundDrawable, imageDrawable, new eState());
    }

    public eTextAction AddTextAction(@DrawableRes final int backgroundId) {
        return AddTextAction(ContextCompat.getDrawable(getContext(), backgroundId));
    }

    public eTextAction AddTextAction(final Drawable backgroundDrawable) {
        return new eTextAction(backgroundDrawable, new eState());
    }

    private void SetMainActionVisibleInternal(final boolean actionVisible, final boolean animate) {
        mainActionVisible = actionVisible;
        // The animated hide sets INVISIBLE, not GONE, only at the end, so the button keeps its
        // space and the layout doesn't jump.
        if (animate) {

            if (actionVisible) {

                mainActionView.setVisibility(VISIBLE);
                mainActionView.animate().scaleX(1f).scaleY(1f).alpha(1f).start();

            } else {

                mainActionView.animate()
                        .scaleX(0f).scaleY(0f).alpha(0f)
                        .withEndAction(() -> mainActionView.setVisibility(INVISIBLE))
                        .start();

            }

        } else {

            // Stops any running scale or fade so it can't keep changing the values set just below.
            mainActionView.animate().cancel();

            if (actionVisible) {

                mainActionView.setAlpha(1f);
                mainActionView.setScaleX(1f);
                mainActionView.setScaleY(1f);
                mainActionView.setVisibility(VISIBLE);

            } else {

                mainActionView.setAlpha(0f);
                mainActionView.setScaleX(0f);
                mainActionView.setScaleY(0f);
                mainActionView.setVisibility(INVISIBLE);

            }

        }
    }

    /**
     * The colored rectangle is inset from the top by a sixth of topOffset; for example elevation
     * 12 gives a 2 pixel transparent strip above the color, and the padding pushes content down by
     * the same amount.
     */
    private static Drawable CreateControlBackground(final int topOffset, final int controlBackgroundColor) {
        final ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        shapeDrawable.setPadding(0, topOffset / 6, 0, 0);
        shapeDrawable.getPaint().setColor(controlBackgroundColor);
        final LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{shapeDrawable});

        layerDrawable.setLayerInset(0, 0, topOffset / 6, 0, 0);

        return layerDrawable;
    }

    /**
     * Base for extra action buttons; the constructor both styles the view and adds it to the
     * layout, placed next to the earlier actions.
     */
    public abstract class eAction<eView extends View> {

        final eView view;
        final eState state;

        private eAction(final eView view, final eState state) {
            this.view = view;
            this.state = state;

            // Centres the button against the tallest footprint. Portrait example: (56 - 44) / 2
            // gives 6.
            final int actionMarginVertical = (int) ((largestFullAction - (actionSize + actionElevation)) / 2f);

            if (portrait) {

                view.setElevation(controlElevation + actionElevation);
                final ConstraintLayout.LayoutParams actionParams = new ConstraintLayout.LayoutParams(actionSize, actionSize);
                actionParams.setMargins(0, 0, 0, actionMarginVertical);
                actionParams.setMarginStart(actionMargin);
                // The start gap stays the same even if the action it is chained to is GONE.
                actionParams.goneStartMargin = actionMargin;
                actionParams.bottomToTop = R.id.chat_edit_edit_space;

                // Portrait actions are chained start-to-end using negative generated ids
                if (nextActionId == 0) {

                    // The first action (counter 0) anchors to the parent start and takes id -2;
                    // the next one anchors to -2's end and takes -3, and so on, so each new action
                    // sits to the right of the last.
                    actionParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;

                    nextActionId = -2;

                } else {

                    actionParams.startToEnd = nextActionId;
                    --nextActionId;

                }

                view.setId(nextActionId);

                addView(view, actionParams);

            } else {

                view.setElevation(actionElevation);
                final LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(actionSize, actionSize);
                actionParams.gravity = Gravity.BOTTOM;
                actionParams.setMargins(0, actionMarginVertical, 0, actionMarginVertical);
                actionParams.setMarginStart(actionMargin);

                // In landscape the counter is the insert index before the edit view
                controlView.addView(view, nextActionId++, actionParams);

            }
        }

        /**
         * Refreshes the drawable state only when the flag really changed, so the view's
         * onCreateDrawableState picks up the new key set.
         */
        public void SetStateEnabled(final int key, final boolean enabled) {

            if (state.SetStateEnabled(key, enabled)) {

                GetView().refreshDrawableState();

            }

        }

        public eView GetView() {
            return view;
        }

    }

    private class eState {
        /**
         * Keys are drawable state attributes to add to the view; only enabled keys are stored, so
         * disabling removes the entry.
         */
        private final SparseBooleanArray states = new SparseBooleanArray(0);

        public boolean SetStateEnabled(final int state, final boolean enabled) {
            // A missing key counts as disabled, so disabling an absent key, or enabling an enabled
            // one, reports no change.
            if (enabled == states.get(state, false)) {
                return false;
            }

            if (enabled) {
                // SparseBooleanArray.append handles keys out of order too, so the keys stay
                // sorted.
                states.append(state, true);
            } else {
                states.delete(state);
            }
            return true;
        }

        boolean IsStatesEmpty() {
            return states.size() == 0;
        }

        int GetStatesSize() {
            return states.size();
        }

        int GetState(final int index) {
            return states.keyAt(index);
        }

    }

    public class eImageAction extends eAction<AppCompatImageButton> {

        private eImageAction(final Drawable backgroundDrawable, final Drawable imageDrawable, final eState state) {
            super(new AppCompatImageButton(getContext()) {

                private int[] statesArray = null;

                @Override
                public int[] onCreateDrawableState(final int extraSpace) {
                    // Reserves statesSize extra slots and merges the enabled keys into them; the
                    // array is reused and reallocated only when the count changes.
                    if (!state.IsStatesEmpty()) {
                        final int statesSize = state.GetStatesSize();
                        if (statesArray == null) {
                            statesArray = new int[statesSize];
                        } else if (statesArray.length != statesSize) {
                            statesArray = new int[statesSize];
                        }
                        for (int j = 0; j < statesSize; ++j) {
                            statesArray[j] = state.GetState(j);
                        }
                        return View.mergeDrawableStates(super.onCreateDrawableState(extraSpace + statesSize), statesArray);
                    } else {
                        return super.onCreateDrawableState(extraSpace);
                    }
                }

            }, state);

            view.setBackgroundDrawable(backgroundDrawable);
            view.setImageDrawable(imageDrawable);
            // Replaces the elevation the eAction constructor set with a fixed 8dp.
            view.setElevation(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, view.getContext().getResources().getDisplayMetrics()));
        }

    }

    public class eTextAction extends eAction<AppCompatTextView> {

        private eTextAction(final Drawable backgroundDrawable, final eState state) {
            super(new AppCompatTextView(getContext()) {

                private int[] statesArray = null;

                @Override
                public int[] onCreateDrawableState(final int extraSpace) {
                    // Same state merge as in eImageAction: the extra slots are reserved and filled
                    // with the enabled keys.
                    if (!state.IsStatesEmpty()) {
                        final int statesSize = state.GetStatesSize();
                        if (statesArray == null) {
                            statesArray = new int[statesSize];
                        } else if (statesArray.length != statesSize) {
                            statesArray = new int[statesSize];
                        }
                        for (int j = 0; j < statesSize; ++j) {
                            statesArray[j] = state.GetState(j);
                        }
                        return View.mergeDrawableStates(super.onCreateDrawableState(extraSpace + statesSize), statesArray);
                    } else {
                        return super.onCreateDrawableState(extraSpace);
                    }
                }

            }, state);

            view.setGravity(Gravity.CENTER);
            view.setBackgroundDrawable(backgroundDrawable);
            // As for image actions, this fixed 8dp replaces the elevation set by eAction.
            view.setElevation(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, view.getContext().getResources().getDisplayMetrics()));
        }

        public void SetText(final CharSequence text) {
            view.setText(text);
            // Activated only for non-empty text, so a background selector can style a button with
            // and without text.
            view.setActivated(text != null && text.length() != 0);
        }

    }

    private class eSavedState extends AbsSavedState {

        private boolean mainActionVisible;

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);

            // The flag is written as one byte, 1 for visible and 0 for hidden, after the parent's
            // saved state.
            out.writeByte((byte)(mainActionVisible?1:0));
        }

        protected eSavedState() {
            super((Parcel) null);
        }

    }

    public eEditText GetEditView() {

        return editView;

    }

}
