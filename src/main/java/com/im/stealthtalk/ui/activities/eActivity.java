/*
 * Base activity that builds each screen's window around a subclass view. The window is a
 * ConstraintLayout holding an optional call bar at the top, an optional app bar with toolbar and
 * tab bar beneath it, and the subclass content filling the rest. It can also hold an optional
 * in-app notification overlay, and an optional navigation drawer can wrap it all. Bit flags in
 * features choose which parts exist and how back, up and permissions behave; they are read in
 * onCreate, at each back press and at each resume. onCreate either hands off to the splash screen
 * when the core is not ready, or gets the typed view model, builds the layout and calls
 * OnViewCreated, whose observers route authorization, account, user mode, billing, version and
 * localization events back to the activity. Subclasses hook in through OnCreateView,
 * OnViewCreated, OnResume and OnDestroy, because onCreate, onResume and onDestroy are final.
 */
package com.im.stealthtalk.ui.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.transition.ChangeBounds;
import androidx.transition.TransitionManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.im.stealthtalk.R;
import com.im.stealthtalk.analitics.eGestureTrackerListener;
import com.im.stealthtalk.api.controls.billing.enums.eBillingState;
import com.im.stealthtalk.api.controls.call_control.enums.eCallState;
import com.im.stealthtalk.api.controls.lobby_control.enums.eUserMode;
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl;
import com.im.stealthtalk.api.types.eLog;
import com.im.stealthtalk.eCore;
import com.im.stealthtalk.events.auth.eEventAuthorizationUpdate;
import com.im.stealthtalk.ui.activities.settings.account.aSettingsAccountVPNAccessDenied;
import com.im.stealthtalk.ui.custom_elements.alert_dialog.eAlertDialogBase;
import com.im.stealthtalk.ui.custom_elements.alert_dialog.eAlertDialogClientUpdateRequired;
import com.im.stealthtalk.ui.custom_elements.eCallBarLayout;
import com.im.stealthtalk.ui.fragments.eFragmentInAppNotifications;
import com.im.stealthtalk.ui.interfaces.eSearchViewActionExpandListener;
import com.im.stealthtalk.ui.utils.eTypefaceSpan;
import com.im.stealthtalk.ui.utils.eUtilsAppServices;
import com.im.stealthtalk.ui.utils.eUtilsAuthorization;
import com.im.stealthtalk.ui.utils.eUtilsUiThread;
import com.im.stealthtalk.ui.view_models.eViewModel;
import com.im.stealthtalk.ui.view_models.eViewModelCall;
import com.im.stealthtalk.utils.eUtilsConst;

import java.lang.reflect.Field;

/**
 * Generic over the view model type; the Class passed to the constructor must match that type,
 * because onCreate asks ViewModelProvider for it. The search view callbacks are empty no-ops for
 * subclasses to override.
 */
public abstract class eActivity <eViewModelType extends eViewModel> extends AppCompatActivity implements eSearchViewActionExpandListener {

    /**
     * Each feature flag is a distinct single bit, so flags can be combined with | and tested with
     * FeaturesIsAvailable; FEATURE_NONE is the empty set.
     */
    public static final int FEATURE_NONE = 0;
    public static final int FEATURE_DOUBLE_BACK_TO_EXIT = 1;
    public static final int FEATURE_APP_BAR_BACK = 2;
    public static final int FEATURE_PERMISSION_CHECKER = 4;
    public static final int FEATURE_CLOSE_TASK_ON_BACK = 8;
    public static final int FEATURE_UI_TOOLBAR = 32;
    public static final int FEATURE_UI_TAB_BAR = 64;
    public static final int FEATURE_UI_DRAWER = 16;
    public static final int FEATURE_UI_CALL_BAR = 128;
    public static final int FEATURE_UI_IN_APP_NOTIFICATION_BAR = 256;
    /**
     * Evaluates to 4 | 32 | 128 = 164: permission checker, toolbar and call bar are on, while
     * double back, app bar back, close task, drawer, tab bar and notification bar are off.
     */
    public static final int DEFAULT_FEATURES = FEATURE_PERMISSION_CHECKER
            | FEATURE_UI_TOOLBAR
            | FEATURE_UI_CALL_BAR;

    /**
     * Title size in dp, used by the one-argument SetTitle through an AbsoluteSizeSpan built with
     * dip set to true.
     */
    public static final int FONT_SIZE_TITLE_DEFAULT = 20;
    public static final int FONT_SIZE_SUBTITLE_DEFAULT = 14;

    /**
     * When run, logs and opens the authorization dialog for this activity with the same false,
     * true arguments that every other authorization start in this class uses.
     */
    private Runnable authDlgStarter = new Runnable() {
        @Override
        public void run() {
            eLog.INSTANCE.DEBUG(getClass().getSimpleName(), "[authDlgStarter] auth start");
            eUtilsAuthorization.INSTANCE.AuthorizationStartDialog(eActivity.this, false, true);
        }
    };

    /**
     * Set once by the subclass constructor and used in onCreate to fetch the view model from
     * ViewModelProvider, which returns the instance already held for this activity if one exists.
     */
    private final Class<eViewModelType> viewModelClazz;

    private boolean created = false;
    /**
     * Remembers whether onResume registered with the permission manager, so onPause unregisters
     * exactly what was registered even if the features changed in between.
     */
    private boolean permissionCheckerRegistered = false;
    /**
     * Time in ms of the back press that opened the current double-back window; the starting value
     * 0 makes the first press always fall outside the 3000 ms window.
     */
    private long firstBackPressTime = 0L;
    /**
     * Created only once a content view exists; until then dispatchTouchEvent skips it.
     */
    private GestureDetectorCompat gestureDetector = null;
    /**
     * Starts as DEFAULT_FEATURES. Layout flags must be set before onCreate calls InitView, because
     * the layout is built only once, there.
     */
    private @eFeatures int features = DEFAULT_FEATURES;
    /**
     * Resource id of the colour applied both to the status bar and to the container background.
     */
    private int statusBarColorRes = R.color.primary_dark;

    /**
     * InitView and its helpers fill the fields below; each stays null when its feature flag is
     * off.
     */
    private ConstraintLayout containerLayout = null;
    private View contentView = null;
    private TabLayout tabLayout = null;
    private Toolbar toolbar = null;
    private DrawerLayout drawerLayout = null;
    private ActionBarDrawerToggle drawerToggle = null;
    private eCallBarLayout callBarLayout = null;

    /**
     * Null before onCreate fetches it, after onDestroy clears it, and on an activity that onCreate
     * handed to the splash screen.
     */
    private eViewModelType viewModel = null;

    /**
     * Kept in a field so that the same observer instance registered with observeForever can be
     * removed in onDestroy.
     */
    private final Observer<Boolean> accountUnloadedObserver = this::OnAccountUnloaded;

    public eActivity(Class<eViewModelType> viewModelClazz) {
        this.viewModelClazz = viewModelClazz;
    }

    //lifecycle
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eLog.INSTANCE.DEBUG(getClass().getSimpleName(), "[onCreate]");

        // Adds the hidden-keyboard state to the existing soft input mode instead of replacing it,
        // so any adjust flags already set are kept.
        int flags = getWindow().getAttributes().softInputMode;
        getWindow().setSoftInputMode(flags | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Every activity deriving from this class is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Subclasses that return false from IsShouldBeClosedToWaitCore run even before the core is
        // initialized. The rest pass their intent action, type and extras to aSplash.StartInitFor,
        // then finish without building any view.
        if(IsShouldBeClosedToWaitCore() && !eCore.IsInitialized()){
            created = false;

            //start splash
            Intent intent = getIntent();
            aSplash.StartInitFor(this, intent != null ? intent.getAction() : null, intent != null ? intent.getType() : null, intent !=  null ? intent.getExtras():null);
            eLog.INSTANCE.DEBUG("eActivity", "Start Splash");

            finish();
            return;
        }

        // The view model must exist before InitView, because AddCallBar casts it and attaches its
        // call observers.
        viewModel = new ViewModelProvider(this).get(viewModelClazz);

        if(viewModel != null)
            viewModel.Register();

        // Stores the app bar colour; the UpdateStatusBarColor call below applies it once the
        // container exists.
        SetStatusBarColor(R.color.background_app_bar);

        // InitView calls the subclass OnCreateView. A null result leaves the activity without
        // content and skips the rest of setup, including OnViewCreated and the secure window flag.
        contentView = InitView(savedInstanceState);

        if(contentView == null) {
            created = false;
            return;
        }
        else
            created = true;

        InitTaskDescription();

        UpdateStatusBarColor();

        if(contentView != null) {
            setContentView(contentView);
            // The gesture listener gets the content view and sees every touch through
            // dispatchTouchEvent.
            gestureDetector = new GestureDetectorCompat(this, new eGestureTrackerListener(contentView));
        }

        {
            // When FEATURE_UI_TOOLBAR is set, getSupportActionBar returns the toolbar installed by
            // AddAppBar. The toolbar argument may be null here, and InitActionBar checks for that.
            ActionBar actionBar = getSupportActionBar();
            if(actionBar != null)
                InitActionBar(actionBar, toolbar);
        }

        if(tabLayout != null)
            InitTabLayout(tabLayout);

        // Runs after the layout, action bar and tab bar are set up, so subclass code there can use
        // GetToolbar, GetTabLayout and GetDrawerLayout.
        OnViewCreated(savedInstanceState, contentView);

        eLog.INSTANCE.DEBUG("eActivity", "BuildConfig.DISABLE_SCREENSHOTS/true");
        // FLAG_SECURE blocks screenshots and keeps the window content out of recordings and the
        // recent apps preview, on every screen built from this class.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        // Dialogs report through this fragment result key. A positive answer to the
        // registered-on-another-device or registration-drop dialog finishes this activity, and so
        // does dismissing the registration-drop dialog. Other ids and results are ignored.
        getSupportFragmentManager().setFragmentResultListener("bundle_extra_dialog_result_key", this, (requestKey, result) -> {
            int dialogId = result.getInt("bundle_extra_dialog_result_id");
            String dialogResult = result.getString("bundle_extra_dialog_result");
            if(dialogResult.equals("bundle_extra_dialog_result_positive")) {
                if (dialogId == R.id.alert_dialog_acc_registred_on_another_device ||
                        dialogId == R.id.alert_dialog_app_registration_drop) {
                    CloseApp();
                }
            }
            else if(dialogResult.equals("bundle_extra_dialog_result_dismiss")) {
                if (dialogId == R.id.alert_dialog_app_registration_drop) {
                    CloseApp();
                }
            }
        });
    }
    /**
     * Must return the screen's root view, built with the supplied inflater and container;
     * returning null stops onCreate setup and leaves created false.
     */
    protected abstract View OnCreateView(Bundle savedInstanceState, ViewGroup container, LayoutInflater inflater);

    /**
     * Overrides should call super, because this registers every view model observer the base class
     * reacts to. The lobby state observer is added only when the view model is an eViewModelCall.
     * The account-unloaded observer uses observeForever, so it also fires while the activity is
     * stopped.
     */
    protected void OnViewCreated(Bundle savedInstanceState, View view){
        if(viewModel instanceof eViewModelCall)
            ((eViewModelCall)viewModel).GetLobbyStateLiveData().SetObserver(this, v -> OnLobbyStateUpdate());
        viewModel.ObserveClientVersionUpdateRequired(this, this::OnVersionUpdateRequired);
        viewModel.ObserveBillingState(this, this::OnBillingStateUpdate);
        viewModel.GetLczEventData().observe(this, v -> OnLocalizationUpdated());
        viewModel.GetAuthEventData().SetObserver(this, this::OnAuthorizationUpdate);
        viewModel.GetAuthRequestUiEvent().SetObserver(this, v -> eUtilsAuthorization.INSTANCE.AuthorizationStartDialog(this, false, true));
        viewModel.AccountUnloadedLiveData().observeForever(accountUnloadedObserver);
        viewModel.ObserveAuthorizationRequestAfterReconnect(this, this::OnAuthorizationRequestAfterDisconnect);
        viewModel.ObserveUserMode(this, this::OnUserModeUpdate);
        viewModel.ObservePersonalInfoRequest(this, this::OnPersonalInfoRequest);
        viewModel.ObserveAccountVPNAccessDenied(this, this::OnAccountVPNAccessDenied);
    }

    /**
     * Opens the VPN access denied screen on true; false does nothing, and this activity stays open
     * in both cases.
     */
    private void OnAccountVPNAccessDenied(boolean denied) {
        if (denied) {
            aSettingsAccountVPNAccessDenied.Start(this);
        }
    }

    /**
     * Syncing after restore makes the drawer toggle icon match the drawer's open or closed state;
     * drawerToggle exists only when FEATURE_UI_DRAWER built a drawer.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if(drawerToggle != null)
            drawerToggle.syncState();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        if(drawerToggle != null)
            drawerToggle.onConfigurationChanged(newConfig);
    }
    /**
     * Volume down asks the view model to stop call ringing and returns false without calling
     * super, so the activity reports that key as not handled. All other keys get the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        eLog.INSTANCE.DEBUG(getClass().getSimpleName(), "[onKeyDown]");
        switch(keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                GetViewModel().OnCallRingingStop();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With FEATURE_APP_BAR_BACK, the home button shows as an up arrow that onOptionsItemSelected
     * handles. Without it, the toolbar gets the default margin as its start and end content insets
     * in place of the button.
     */
    protected void InitActionBar(ActionBar actionBar, Toolbar toolbar) {
        if(FeaturesIsAvailable(FEATURE_APP_BAR_BACK)){
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        else{
            if(toolbar != null) {
                int marginDefault = getResources().getDimensionPixelOffset(R.dimen.margin_default);
                toolbar.setContentInsetsRelative(marginDefault, marginDefault);
            }
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }
    /**
     * Empty hook, called from onCreate only when FEATURE_UI_TAB_BAR created a tab layout.
     */
    protected void InitTabLayout(TabLayout tabLayout) {
    }

    /**
     * Subclasses that set FEATURE_UI_DRAWER must override this to return the drawer view; the
     * default throws, which fails onCreate.
     */
    protected View InitDrawer()   {
        throw new IllegalArgumentException("Drawer can't be null");
    }

    /**
     * Final, so the order stays fixed: window settings, permission manager registration,
     * enterprise user mode refresh, the subclass OnResume hook, and only then super.onResume. The
     * settings need the core, so they are skipped until the core is initialized.
     */
    @Override
    protected final void onResume() {
        eLog.INSTANCE.DEBUG(getClass().getSimpleName(), "[onResume]");
        if (eCore.IsInitialized()) {
            OnApplySettings();
        }
        if(FeaturesIsAvailable(FEATURE_PERMISSION_CHECKER)){
            permissionCheckerRegistered = true;
            eCore.Get().PermissionManager().RegisterActivity(this);
        }
        else
            permissionCheckerRegistered = false;

        //update from server enterprise client mode
        if (eUtilsConst.INSTANCE.getIsEnterprise()) {
            viewModel.UserModeRefresh();
        }

        OnResume();
        super.onResume();
    }

    /**
     * Super runs first, then the registration made in onResume is undone. When finishing, the soft
     * keyboard of the focused view is hidden before the window goes away.
     */
    @Override
    protected void onPause() {
        super.onPause();
        eLog.INSTANCE.DEBUG(getClass().getSimpleName(), "[onPause]");
        if(permissionCheckerRegistered)
            eCore.Get().PermissionManager().UnregisterActivity(this);

        if(isFinishing()){
            View view = getCurrentFocus();
            if(view != null)
                eUtilsAppServices.INSTANCE.InputMethodService().hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    /**
     * The drawer toggle gets the first chance at every item, so with a drawer the home button
     * opens or closes it. Otherwise home cancels the result and then either removes the whole
     * task, when FEATURE_CLOSE_TASK_ON_BACK is set, or navigates up.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if(drawerToggle != null)
            if(drawerToggle.onOptionsItemSelected(item))
                return true;

        if (item.getItemId() == android.R.id.home) {
            setResult(Activity.RESULT_CANCELED);

            if (FeaturesIsAvailable(FEATURE_CLOSE_TASK_ON_BACK))
                finishAndRemoveTask();
            else
                NavigateUp();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * With FEATURE_DOUBLE_BACK_TO_EXIT, a press more than 3000 ms after the recorded one only
     * records its time and shows a hint. A press within 3000 ms removes the task and ends the
     * process with System.exit. Example: presses at 10000 and 12500 ms differ by 2500, so the
     * second one exits; at 10000 and 13001 ms the second one starts a new window. A gap of exactly
     * 3000 counts as within.
     */
    @Override
    public void onBackPressed() {
        if(FeaturesIsAvailable(FEATURE_DOUBLE_BACK_TO_EXIT)){
            long currentTime = System.currentTimeMillis();

            if ((currentTime - firstBackPressTime) > 3000) { // 3.0 sec
                firstBackPressTime = currentTime;
                eCore.ShowAlarm(eLocalizationControl.Get("general_tap_back_again_to_exit"));
            } else {
                setResult(Activity.RESULT_CANCELED);

                finishAndRemoveTask();
                System.exit(0);
            }
        }
        else {
                // Without double back, back acts like the home button: the result is cancelled,
                // then the task is removed or NavigateUp runs.
                setResult(Activity.RESULT_CANCELED);

                if (FeaturesIsAvailable(FEATURE_CLOSE_TASK_ON_BACK))
                    finishAndRemoveTask();
                else
                    NavigateUp();
        }
    }
    /**
     * The gesture detector only observes; its return value is ignored and every event is still
     * dispatched normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(gestureDetector != null)
            gestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }
    /**
     * Returns null before onCreate fetched the view model, after onDestroy, and when onCreate sent
     * the user to the splash screen.
     */
    public final eViewModelType GetViewModel(){
        return viewModel;
    }
    @Override
    protected final void onDestroy() {
        eLog.INSTANCE.DEBUG(getClass().getSimpleName(), "[onDestroy]");
        // created is true only when InitView returned a view, so the subclass teardown runs only
        // after a full creation. The view model is unregistered whenever it was obtained.
        if(created == true)
            OnDestroy();
        if(viewModel != null) {
            // The forever observer has to be removed by hand, because it is not tied to this
            // activity's lifecycle.
            viewModel.AccountUnloadedLiveData().removeObserver(accountUnloadedObserver);
            viewModel.Unregister();
            viewModel = null;
        }
        super.onDestroy();
    }

    /**
     * Default resume hook that may ask for authorization when IsAuthorizationRequestPossible
     * allows it. If the core is not initialized yet, the check is deferred through
     * PostWhenContextCanWork and opens the dialog only if the user is still unauthorized then.
     * Otherwise the dialog opens at once when the request control says authorization is required.
     * Overrides should call super to keep this behaviour.
     */
    protected void OnResume() {
        eLog.INSTANCE.DEBUG(getClass().getSimpleName(), "[OnResume]");
        if(IsAuthorizationRequestPossible()) {
            if (!eCore.IsInitialized()) {
                eLog.INSTANCE.DEBUG(getClass().getSimpleName(), "[OnResume] core not initialized");

                eUtilsUiThread.PostWhenContextCanWork(new Runnable() {
                    @Override
                    public void run() {
                        eLog.INSTANCE.DEBUG(getClass().getSimpleName(), "[OnResume][POST][run]");
                        if (!eCore.Get().AuthControl().IsAuthorized()) {
                            eLog.INSTANCE.DEBUG(getClass().getSimpleName(), "[OnResume][POST][run] start auth by timer");
                            eUtilsAuthorization.INSTANCE.AuthorizationStartDialog(eActivity.this, false, true);
                        }
                    }
                });
            } else if (eCore.Get().AuthControl().RequestControl().IsAuthRequired()) {
                eLog.INSTANCE.DEBUG(getClass().getSimpleName(), "[OnResume] start auth by timer");
                eUtilsAuthorization.INSTANCE.AuthorizationStartDialog(this, false, true);
            }
        }
    }
    /**
     * Empty teardown hook, called from onDestroy only when onCreate built the view.
     */
    protected void OnDestroy() {
    }

    /**
     * Returning false lets a subclass build its screen even while the core is not initialized;
     * with the default true, onCreate routes through the splash screen.
     */
    protected Boolean IsShouldBeClosedToWaitCore(){
        return true;
    }

    //callbacks
    protected void OnAuthorizationUpdate(eEventAuthorizationUpdate event) {
        // The call bar is refreshed on every update. The dialog opens only when none is shown
        // already, the event reports not authorized, the lobby is online and this screen allows
        // authorization requests.
        if(callBarLayout != null)
            callBarLayout.OnAuthorizationUpdate();

        if(eCore.Get().AuthControl().IsDialogShown() == false)
            if(!event.isAuthorized())
                if (eCore.Get().LobbyControl().IsOnline()){
                    if(IsAuthorizationRequestPossible())
                        eUtilsAuthorization.INSTANCE.AuthorizationStartDialog(this, false, true);
                }
    }

    /**
     * The default only logs; subclasses override it to react to billing changes.
     */
    protected void OnBillingStateUpdate(eBillingState state) {
        eLog.INSTANCE.DEBUG(getClass().getSimpleName(), "[eActivity] Billing state update");
    }

    /**
     * Only a true value acts. A resumed activity starts the splash screen before finishing, while
     * one that is not resumed just finishes, so only the visible screen launches the splash.
     */
    private void OnAccountUnloaded(Boolean unloaded) {
        if (unloaded) {
            if(getLifecycle().getCurrentState().equals(Lifecycle.State.RESUMED)) {
                eLog.INSTANCE.DEBUG(getClass().getSimpleName(), "[eActivity] Account Unloaded. Splash start");
                startActivity(new Intent(this, aSplash.class));
            }
            else
                eLog.INSTANCE.DEBUG(getClass().getSimpleName(), "[eActivity] Account Unloaded");
            finish();
        }
    }

    /**
     * Subclasses return false to keep the base class from opening the authorization dialog from
     * OnResume, from authorization updates and from reconnect requests. The call bar's request
     * listener and the auth request UI event do not check it.
     */
    protected boolean IsAuthorizationRequestPossible() {
        return true;
    }

    /**
     * Opens the authorization dialog when a reconnect asks for it and this screen allows requests.
     */
    private void OnAuthorizationRequestAfterDisconnect(boolean isRequested) {
        eLog.INSTANCE.DEBUG(getClass().getSimpleName(), "[OnAuthorizationRequestAfterDisconnect]");
        if (isRequested) {
            if(IsAuthorizationRequestPossible())
                eUtilsAuthorization.INSTANCE.AuthorizationStartDialog(this, false, true);
        }
    }
    /**
     * In the enterprise build, EXPIRED mode replaces any non-billing screen with the enterprise
     * free-mode screen and finishes this one. Otherwise any blocked mode finishes this activity. A
     * null mode changes nothing.
     */
    protected void OnUserModeUpdate(eUserMode userMode) {
        eLog.INSTANCE.DEBUG(getClass().getSimpleName(), "[OnUserModeUpdate] _userMode/" + userMode);
        if(eUtilsConst.INSTANCE.getIsEnterprise() && (userMode != null && userMode == eUserMode.EXPIRED) && !IsBillingActivity()){
            eLog.INSTANCE.DEBUG(getClass().getSimpleName(), "[OnUserModeUpdate] start FREEMODE");
            aEnterpriseFreeMode.Start(this);
            finish();
        }
        else if (userMode != null) {
            if (userMode.IsBlocked()) {
                finish();
            }
        }
    }
    /**
     * Billing screens override this to return true, so that EXPIRED mode does not close them.
     */
    protected Boolean IsBillingActivity() {
        return false;
    }
    /**
     * Opens the personal info screen each time true arrives; this activity stays beneath it.
     */
    private void OnPersonalInfoRequest(boolean isRequested) {
        eLog.INSTANCE.DEBUG("eActivity", "[OnPersonalInfoRequest] _isPersonalInfoRequested/" + isRequested);
        if (isRequested) {
            startActivity(new Intent(this, aPersonalInfo.class));
        }
    }

    //navigation
    protected void NavigateUp() {
        // Finishes when there is no parent intent, or when the task neither needs recreating nor
        // has this activity as its root. When this activity is the task root, finishing would
        // close the task, so the parent stack is started instead and this activity is not
        // finished.
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        if (upIntent == null || (!(NavUtils.shouldUpRecreateTask(this, upIntent) || isTaskRoot())))
            finish();
        else{
            // This activity is not part of the application's task, so create a new task
            // with a synthesized back stack.
            TaskStackBuilder.create(this)
                    // Add all of this activity's parents to the back stack
                    .addNextIntentWithParentStack(upIntent)
                    .startActivities();
        }
    }

    //interaction
    @Override
    public void onUserInteraction() {
        // Each key, touch or trackball interaction refreshes the view model's interaction
        // timestamp; this is skipped once onDestroy has cleared the view model.
        super.onUserInteraction();

        if(viewModel != null)
            viewModel.UserInteractionTimestampUpdate();
    }

    //event
    protected void OnLobbyStateUpdate() {
    }

    //ui
    public void SetStatusBarColor(int resId) {
        // Passing the resource already stored does nothing. Before the lifecycle reaches CREATED,
        // the id is only stored, and onCreate applies it through UpdateStatusBarColor after
        // building the container.
        if(this.statusBarColorRes != resId){
            this.statusBarColorRes = resId;
            if(getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED))
                UpdateStatusBarColor();
        }
    }
    /**
     * The one-argument form uses the default 20 dp size.
     */
    protected void SetTitle(String title){
        SetTitle(title, FONT_SIZE_TITLE_DEFAULT);
    }
    /**
     * Null or empty titles are ignored and the current title stays. The title gets the Roboto
     * Medium typeface span and an absolute dp size, plus a 0.8 relative span when the system font
     * scale is above 1.
     */
    protected void SetTitle(String title, int size){
        if(title == null || title.isEmpty())
            return;

        ActionBar actionBar = this.getSupportActionBar();
        if(actionBar != null) {
            SpannableString titleSpannable = new SpannableString(title);
            titleSpannable.setSpan(new eTypefaceSpan("Roboto_Medium.ttf"), 0, titleSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleSpannable.setSpan(new AbsoluteSizeSpan(size, true), 0, titleSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            if(this.getResources().getConfiguration().fontScale > 1)
                titleSpannable.setSpan(new RelativeSizeSpan(0.8f), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The match is by exact text against the title still on screen, before setTitle below
            // runs, so it finds the title view only when the same text is already shown. Its
            // compound drawables, such as the pro icon from the three-argument form, are cleared.
            if(toolbar != null) {
                // clear the icon on the toolbar title view
                for (int i = 0; i < toolbar.getChildCount(); ++i) {
                    View view = toolbar.getChildAt(i);

                    if (view instanceof TextView) {
                        TextView textView = (TextView) view;
                        String dlgContent = textView.getText().toString();

                        if (dlgContent.equals(title)) {
                            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                            break;
                        }
                    }
                }
            }

            actionBar.setTitle(titleSpannable);
        }
    }
    /**
     * Sets the title first, then for PRO modes finds the toolbar TextView now showing it and puts
     * the mode's pro icon at its end. userMode is dereferenced, so it must not be null.
     */
    protected void SetTitle(String title, int size, eUserMode userMode){
        eLog.INSTANCE.DEBUG("eActivity", "[SetTitle] _userMode/" + userMode);
        SetTitle(title, size);
        if (userMode.IsPRO()) {
            if (toolbar != null) {
                for (int i = 0; i < toolbar.getChildCount(); ++i) {
                    View view = toolbar.getChildAt(i);
                    if (view instanceof TextView) {
                        TextView textView = (TextView) view;
                        String dlgContent = textView.getText().toString();

                        if (dlgContent.equals(title)) {
                            // 8 dp converted to pixels for this screen density, for example 24 px
                            // at density 3.
                            textView.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, getResources().getDisplayMetrics()));
                            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, userMode.ProModeIconResourceId(), 0);
                            break;
                        }
                    }
                }
            }
        }
    }
    /**
     * Writes to the toolbar directly, so it does nothing when FEATURE_UI_TOOLBAR was off.
     */
    public void SetSubtitle(CharSequence title){
        if(toolbar != null)
            toolbar.setSubtitle(title);
    }
    /**
     * Looks the tag up in the localization control and shows the resulting text as the subtitle.
     */
    public void SetSubtitleTag(String tag){
        SetSubtitle(eLocalizationControl.Get(tag));
    }

    /**
     * Gives the toolbar's internal navigation, logo, title and subtitle views fixed resource ids
     * by reading private Toolbar fields; a null toolbar is ignored.
     */
    protected void SetToolbarItemsId(Toolbar toolbar){
        if(toolbar == null)
            return;

        SetToolbarFieldIDByFieldName(toolbar, "mNavButtonView", R.id.toolbar_field_nav_btn);
        SetToolbarFieldIDByFieldName(toolbar, "mLogoView", R.id.toolbar_field_logo_image);
        SetToolbarFieldIDByFieldName(toolbar, "mTitleTextView", R.id.toolbar_field_title_text);
        SetToolbarFieldIDByFieldName(toolbar, "mSubtitleTextView", R.id.toolbar_field_subtitle_text);
    }
    /**
     * Any failure, such as a field name that does not exist, is logged and swallowed.
     * getDeclaredField sees only fields declared by the runtime class itself, and an internal view
     * that has not been created yet is left alone.
     */
    protected void SetToolbarFieldIDByFieldName(Toolbar toolbar, String fieldName, int id){
        try {
            Field actualNavButtonField = toolbar.getClass().getDeclaredField(fieldName);
            actualNavButtonField.setAccessible(true);
            View navBuiltInView = (View) actualNavButtonField.get(toolbar);
            if(navBuiltInView != null)
                navBuiltInView.setId(id);
        }
        catch (Exception e){
            eLog.INSTANCE.DEBUG(this.getClass().getSimpleName(), "Toolbar item(" + fieldName + ") set id failed: " + e.getLocalizedMessage());
        }
    }

    /**
     * Each getter returns null when its feature was off or before onCreate built the layout.
     */
    public TabLayout GetTabLayout() {
        return tabLayout;
    }
    public DrawerLayout GetDrawerLayout() {
        return drawerLayout;
    }
    /**
     * Returns the root passed to setContentView, which is the DrawerLayout when FEATURE_UI_DRAWER
     * is on and the ConstraintLayout container otherwise.
     */
    public View GetContentView() {
        return contentView;
    }
    public Toolbar GetToolbar() {
        return toolbar;
    }

    //search
    @Override
    public void OnSearchViewCreated() {
    }
    @Override
    public void OnSearchViewActionExpand() {
    }
    @Override
    public void OnSearchViewActionCollapse() {
    }

    //permission_checker
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Logs each permission with its grant code, then tells the permission manager that the
        // request finished, but only when at least one permission came back; an empty array is not
        // forwarded.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        eLog.INSTANCE.DEBUG("ePermissionChecker_r", "[Activity] _requestCode/" + requestCode);
        for (int i = 0; i < permissions.length; i++) {
            eLog.INSTANCE.DEBUG("ePermissionChecker_r", "[Activity] permissions/" + permissions[i] + " = " + grantResults[i]);
        }

        if(permissions.length > 0)
            eCore.Get().PermissionManager().OnUserPermissionRequestResult(requestCode);
    }
    //dialogs
    private void OnVersionUpdateRequired(Boolean isRequired) {
        // Shows the client update dialog only on true.
        if(isRequired)
            DialogShow(eAlertDialogClientUpdateRequired.class);
    }

    /**
     * Creates the dialog through its public no-argument constructor and shows it only if it is an
     * eAlertDialogBase. Construction failures, and the IllegalStateException that showing throws
     * after state is saved, are logged instead of propagated.
     */
    private void DialogShow(Class clazz){
        try {
            Object maybeDlg = clazz.newInstance();
            if(maybeDlg instanceof eAlertDialogBase)
                ((eAlertDialogBase) maybeDlg).show(getSupportFragmentManager(), null);
        } catch (InstantiationException | IllegalAccessException | IllegalStateException ex) {
            eLog.INSTANCE.DEBUG("eActivity", "Create " + clazz.getSimpleName() + " failed. " + ex.getLocalizedMessage());
        }
    }

    //localization
    protected void OnLocalizationUpdated() {
        // Passes the new localization to the call bar; overrides should call super to keep the bar
        // updated.
        if(callBarLayout != null)
            callBarLayout.OnLocalizationUpdate();
    }

    //feature
    public boolean FeaturesIsAvailable(@eFeatures int _feature){
        // True only if every bit of the argument is set. Example: with 164, asking for 32 gives
        // 164 & 32 = 32, so true; asking for 32 | 64 = 96 gives 32, so false. FEATURE_NONE always
        // yields true.
        return (features & _feature) == _feature;
    }
    /**
     * Replaces the whole set, which drops defaults such as the call bar unless they are included
     * again.
     */
    public void FeaturesSet(@eFeatures int _features){
        features = _features;
    }
    /**
     * Sets the given bits and leaves the others unchanged.
     */
    public void FeaturesAdd(@eFeatures int _feature){
        features |= _feature;
    }
    /**
     * Clears the given bits; for example, removing 128 from 164 leaves 36.
     */
    public void FeaturesRemove(@eFeatures int _feature){
        features &= ~_feature;
    }
    /**
     * Builds the layout in this order: the call bar at the top, the app bar under it, a
     * FrameLayout holding the subclass view from the app bar down to the bottom, then the
     * notification area over the content's top. Each helper returns the id the next view hangs
     * from, and 0 means the parent top. With FEATURE_UI_DRAWER, the container becomes the main
     * child of a new DrawerLayout, with the InitDrawer view sliding in from the start edge.
     */
    private View InitView(Bundle savedInstanceState){
        containerLayout = new ConstraintLayout(this);
        View createdView = OnCreateView(savedInstanceState, containerLayout, getLayoutInflater());
        if(createdView == null){
            return null;
        }

        //add call bar if need
        int rootBottomId = 0;
        // The call bar takes the parent top; with its flag off, 0 passes through unchanged.
        rootBottomId = AddCallBar(containerLayout, rootBottomId);

        //app_bar(toolbar, tab_layout)
        int rootTopId = AddAppBar(containerLayout, rootBottomId);

        //fill layout
        ConstraintLayout.LayoutParams childLP = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                0);
        // Height 0 with both top and bottom constraints stretches the frame from its anchor (app
        // bar, call bar or parent top) to the parent bottom.
        AddConstraint(childLP, rootTopId);
        childLP.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundResource(R.color.background_default);
        frameLayout.addView(createdView);

        containerLayout.addView(frameLayout, childLP);

        // Added after the frame and anchored to the same top, so the notification area is drawn
        // over the upper part of the content and does not push it down.
        AddNotificationsBar(containerLayout, rootTopId);

        // Without the drawer flag, the container itself is the content view.
        if(!FeaturesIsAvailable(FEATURE_UI_DRAWER))
            return containerLayout;

        //drawer
        //Add drawer
        drawerLayout = new DrawerLayout(this);
        drawerLayout.addView(containerLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Called only after the container is built; the default InitDrawer throws here when a
        // subclass sets the flag without overriding it.
        View drawerView = InitDrawer();
        int drawerWidth = getResources().getDimensionPixelOffset(R.dimen.drawer_layout_width);
        DrawerLayout.LayoutParams drawerLP = new DrawerLayout.LayoutParams(drawerWidth, FrameLayout.LayoutParams.MATCH_PARENT);
        drawerLP.gravity = Gravity.START;
        drawerLayout.addView(drawerView, drawerLP);
        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        drawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                drawerLayout,         /* DrawerLayout object */
                toolbar,  /* nav drawer icon to replace 'Up' caret */
                0,  /* "open drawer" description */
                0  /* "close drawer" description */
        );
        // Set the drawer toggle as the DrawerListener
        drawerLayout.addDrawerListener(drawerToggle);

        return drawerLayout;
    }
    /**
     * Returns rootTopId unchanged when neither a toolbar nor a tab bar is wanted. Otherwise it
     * puts both into one AppBarLayout under the given anchor and returns the app bar id. With the
     * defaults, the anchor is the call bar id, so the toolbar sits below the call bar.
     */
    private int AddAppBar(ConstraintLayout parentLayout, int rootTopId){
        //toolbar
        boolean addToolbar = FeaturesIsAvailable(FEATURE_UI_TOOLBAR);
        boolean addTabLayout = FeaturesIsAvailable(FEATURE_UI_TAB_BAR);

        if(!addToolbar && !addTabLayout)
            return rootTopId;

        AppBarLayout appBarLayout = new AppBarLayout(this);
        appBarLayout.setId(R.id.activity_app_bar_layout);
        // A null outline provider gives the app bar no outline, so no elevation shadow is drawn.
        appBarLayout.setOutlineProvider(null);

        int actionBarHeight = getResources().getDimensionPixelOffset(R.dimen.toolbar_height);

        if(addToolbar) {
            toolbar = new Toolbar(this);
            appBarLayout.addView(toolbar, new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actionBarHeight));
            // Installing the toolbar as the support action bar is what lets onCreate's
            // InitActionBar and SetTitle work later.
            setSupportActionBar(toolbar);
        }

        if(addTabLayout) {
            tabLayout = new TabLayout(this);
            // The tab bar reuses the toolbar height.
            appBarLayout.addView(tabLayout, new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actionBarHeight));
        }

        ConstraintLayout.LayoutParams childLP = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        AddConstraint(childLP, rootTopId);
        parentLayout.addView(appBarLayout, childLP);
        rootTopId = R.id.activity_app_bar_layout;

        return rootTopId;
    }
    /**
     * Needs the view model to be an eViewModelCall whenever FEATURE_UI_CALL_BAR is set, which the
     * default features do. The bar's observers are bound to this activity's lifecycle, and the
     * view model's Init runs only after they are attached. Returns the bar id as the next anchor.
     */
    private int AddCallBar(ConstraintLayout parentLayout, int rootTopId){
        if(!FeaturesIsAvailable(FEATURE_UI_CALL_BAR))
            return rootTopId;

        eViewModelCall viewModelCall = (eViewModelCall)viewModel;

        callBarLayout = new eCallBarLayout(this);
        callBarLayout.setId(R.id.activity_call_bar_layout);
        // A tap that needs authorization opens the dialog without checking
        // IsAuthorizationRequestPossible.
        callBarLayout.SetRequestAuthListener(() -> eUtilsAuthorization.INSTANCE.AuthorizationStartDialog(this, false, true));
        ConstraintLayout.LayoutParams childLP = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        AddConstraint(childLP, rootTopId);
        parentLayout.addView(callBarLayout, childLP);

        viewModelCall.ParticipantToUpdateLiveData().observe(this, integer -> callBarLayout.OnParticipantUpdate(integer));
        viewModelCall.ParticipantsLiveData().observe(this, viewComponents -> callBarLayout.OnParticipantsUpdate(viewComponents));

        viewModelCall.VoiceDirectionLiveData().observe(this, eVoiceDirection -> callBarLayout.UpdateSpeakerSwitch(eVoiceDirection));
        viewModelCall.MuteOnLiveData().observe(this, aBoolean -> callBarLayout.UpdateVoiceMuteSwitch(aBoolean));
        // Visibility changes only on a switch. A visible bar is hidden when the state becomes
        // IDLE, STOPPED, STOPPED_BACKGROUND or FAILED_NO_PERMISSION, a gone bar is shown for any
        // other state, and repeated states in the same group leave it as it is. Each switch
        // animates the container with one reused ChangeBounds, so the views below slide to their
        // new place.
        viewModelCall.CallStateLiveData().observe(this, new Observer<eCallState>() {
            private final ChangeBounds changeBounds = new ChangeBounds();
            @Override
            public void onChanged(eCallState state) {
                callBarLayout.UpdateCallState();
                if(callBarLayout.getVisibility() == View.VISIBLE && (state == eCallState.IDLE || state == eCallState.STOPPED || state == eCallState.STOPPED_BACKGROUND || state == eCallState.FAILED_NO_PERMISSION)){
                    TransitionManager.beginDelayedTransition(containerLayout, changeBounds);
                    callBarLayout.setVisibility(View.GONE);
                }
                else if(callBarLayout.getVisibility() == View.GONE && !(state == eCallState.IDLE || state == eCallState.STOPPED || state == eCallState.STOPPED_BACKGROUND || state == eCallState.FAILED_NO_PERMISSION)) {
                    TransitionManager.beginDelayedTransition(containerLayout, changeBounds);
                    callBarLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        viewModelCall.Init();

        return R.id.activity_call_bar_layout;
    }
    /**
     * Acts only with FEATURE_UI_IN_APP_NOTIFICATION_BAR. The notifications fragment is added only
     * when none with its tag exists, so a fragment restored after recreation is reused and not
     * duplicated.
     */
    private void AddNotificationsBar(ConstraintLayout parentLayout, int rootTopId){
        if(FeaturesIsAvailable(FEATURE_UI_IN_APP_NOTIFICATION_BAR)) {
            FrameLayout inAppNotificationLayout = new FrameLayout(this);
            inAppNotificationLayout.setId(R.id.activity_in_app_notifications_layout);
            ConstraintLayout.LayoutParams childLP = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT);
            AddConstraint(childLP, rootTopId);
            parentLayout.addView(inAppNotificationLayout, childLP);

            if(getSupportFragmentManager().findFragmentByTag("TAG_IN_APP_NOTIFICATION") == null)
                getSupportFragmentManager().beginTransaction().add(R.id.activity_in_app_notifications_layout, eFragmentInAppNotifications.NewInstance(), "TAG_IN_APP_NOTIFICATION").commit();
        }
    }
    /**
     * An id of 0 equals ConstraintLayout's PARENT_ID, so 0 pins the top to the parent top; any
     * other id pins it below that view. Only the top is set, and callers add a bottom constraint
     * themselves when needed.
     */
    private void AddConstraint(ConstraintLayout.LayoutParams constraintLayout, int rootTopId){
        //Top
        if(rootTopId == 0)
            constraintLayout.topToTop = rootTopId;
        else
            constraintLayout.topToBottom = rootTopId;
    }
    /**
     * The recent apps list shows the app name, the launcher foreground icon and black as the task
     * colour.
     */
    private void InitTaskDescription() {
        setTaskDescription(new ActivityManager.TaskDescription(
                getString(R.string.app_name),
                BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_foreground),
                ContextCompat.getColor(this, R.color.black)));
    }
    /**
     * Keeps the screen on while this window is shown if the auto-lock-disable setting is on, and
     * clears the flag otherwise; since it runs on every resume, a changed setting takes effect at
     * the next resume.
     */
    private void OnApplySettings() {
        if (eCore.Get().SettingsControl().getSettingsApplication().getAutoLockDisable())
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    /**
     * Finishes only this activity; other activities in the task stay.
     */
    private void CloseApp(){
        finish();
    }
    /**
     * Also paints the container background, so any area its children do not cover shows the same
     * colour as the status bar.
     */
    private void UpdateStatusBarColor(){
        int color = getResources().getColor(statusBarColorRes);
        getWindow().setStatusBarColor(color);
        if(containerLayout != null)
        containerLayout.setBackgroundColor(color);
    }

    /**
     * Marker annotation for feature int fields and parameters; it has no members and lists no
     * allowed values.
     */
    public @interface eFeatures{}
}
