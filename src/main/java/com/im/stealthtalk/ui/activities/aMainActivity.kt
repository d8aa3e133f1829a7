/*
 * Hosts the main screen: a four-page pager of contact and recent-session lists, a tab row kept in
 * step with it, a navigation drawer with account switching, and a button that starts QR
 * verification. OnCreateView builds the pager, OnViewCreated wires view-model observers and the
 * page callback, and InitTabLayout and InitDrawer build the tabs and drawer, so the tab and drawer
 * fields are only ready once the base class has run those hooks. Selecting a tab moves the pager
 * and swiping the pager selects the tab, so each side keeps the other current. Calls and QR
 * verification that need authorization while online set a pending flag, and OnAuthorizationUpdate
 * finishes the action once authorization succeeds.
 */
package com.im.stealthtalk.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.accounts.types.eAccount
import com.im.stealthtalk.api.controls.address_book_control.eABRecord
import com.im.stealthtalk.api.controls.address_book_control.enums.eABRecordType
import com.im.stealthtalk.api.controls.billing.enums.eBillingState
import com.im.stealthtalk.api.controls.call_control.enums.eCallSource
import com.im.stealthtalk.api.controls.history_control.types.eRecentItem
import com.im.stealthtalk.api.controls.lobby_control.enums.eLobbyState
import com.im.stealthtalk.api.controls.lobby_control.enums.eUserMode
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.controls.permissions_control.ePermission
import com.im.stealthtalk.api.controls.permissions_control.ePermissionCheckListener
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationStartResult
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationType
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.auth.eEventAuthorizationUpdate
import com.im.stealthtalk.ui.activities.account_create.aAccountCreateRegistration
import com.im.stealthtalk.ui.activities.settings.aSettings
import com.im.stealthtalk.ui.activities.settings.account.aSettingsAccount
import com.im.stealthtalk.ui.custom_elements.alert_dialog.eAlertDialogCrashReport
import com.im.stealthtalk.ui.custom_elements.alert_dialog.eAlertDialogPartnerBlocked
import com.im.stealthtalk.ui.custom_elements.alert_dialog.eAlertDialogUserActionRestricted
import com.im.stealthtalk.ui.custom_elements.contact_view.eContactViewDefaultActionBarHomeIcon
import com.im.stealthtalk.ui.custom_elements.drawer_main.eDrawerNavigationMenu
import com.im.stealthtalk.ui.dialogs.bottom_sheet.eABRecordActionsBottomSheet
import com.im.stealthtalk.ui.fragments.ab.eFragmentAddressBook
import com.im.stealthtalk.ui.fragments.ab.eFragmentAddressBookAll
import com.im.stealthtalk.ui.fragments.ab.eFragmentAddressBookFavorites
import com.im.stealthtalk.ui.fragments.ab.eFragmentAddressBookPartners
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.fragments.eFragmentRecent
import com.im.stealthtalk.ui.recycler_view_generic.listeners.eItemActionListener
import com.im.stealthtalk.ui.recyclerviews.drawer_accounts.eDrawerAccountItem
import com.im.stealthtalk.ui.recyclerviews.eABRecyclerView
import com.im.stealthtalk.ui.recyclerviews.items.action_menu.simple.eRecyclerItemActionMenuSimple
import com.im.stealthtalk.ui.recyclerviews.items.address_book.eABRecyclerItem
import com.im.stealthtalk.ui.utils.eUtilsAuthorization
import com.im.stealthtalk.ui.utils.eUtilsUrl
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID
import com.im.stealthtalk.ui.view_models.main.eViewModelCallMain

import java.util.ArrayList

/**
 * Acts as the action listener for the address-book and recent fragments and for the record bottom
 * sheet, handing them the two listener fields below and receiving the chosen sheet option.
 */
class aMainActivity : eActivity<eViewModelCallMain>(
    eViewModelCallMain::class.java
), eFragmentAddressBook.eActionListener, eFragmentRecent.eActionListener, eABRecordActionsBottomSheet.eActionListener{
    /**
     * Marks Int parameters meant to hold one of the TAB_ constants; nothing in this class checks
     * the value.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class eMainPage

    companion object {
        /**
         * Page indices. They must match the order of addTab calls in InitTabLayout and the cases
         * in eViewPagerAdapter, and the literal 1 and 2 used for the badge and the button match
         * TAB_RECENT and TAB_TRUST.
         */
        const val TAB_FAVORITES: Int = 0
        const val TAB_RECENT: Int = 1
        const val TAB_TRUST: Int = 2
        const val TAB_ALL: Int = 3

        /**
         * Stores the page under KEY_PAGE, which HandleIntent reads; for example Start(ctx,
         * TAB_RECENT) opens on tab 1.
         */
        fun Start(_context: Context, @eMainPage _page: Int) {
            val intent: Intent = Intent(_context, aMainActivity::class.java)
            intent.putExtra("KEY_PAGE", _page)
            _context.startActivity(intent)
        }

        /**
         * Builds the same intent as the page-taking Start but returns it without starting the
         * activity.
         */
        fun CreateIntent(_context: Context, @eMainPage _page: Int): Intent {
            val intent: Intent = Intent(_context, aMainActivity::class.java)
            intent.putExtra("KEY_PAGE", _page)
            return intent
        }

        /**
         * Sends no KEY_PAGE extra, so HandleIntent falls back to the saved mainActivitySheet
         * index.
         */
        fun Start(_context: Context) {
            _context.startActivity(Intent(_context, aMainActivity::class.java))
        }
    }

    /**
     * Created in InitDrawer; most later uses dereference it with !!, so they rely on InitDrawer
     * having already run.
     */
    private var drawerNavigationMenu: eDrawerNavigationMenu? = null

    /**
     * Set when the button is pressed while online but not authorized; OnAuthorizationUpdate clears
     * it and starts QR verification.
     */
    private var waitAuthForQRVerification: Boolean = false

    /**
     * Shown only while the TAB_TRUST page is selected and the contacts permission is granted.
     */
    private var fabView: FloatingActionButton? = null
    private var viewPager: ViewPager2? = null

    /**
     * Paired with uidForCall: set by CallStart when a call has to wait for authorization.
     */
    private var waitAuthForCall: Boolean = false

    override fun OnCreateView(
        _savedInstanceState: Bundle?,
        _container: ViewGroup,
        _layoutInflater: LayoutInflater
    ): View? {
        FeaturesAdd(338)

        // While the lobby still waits for registration info, the user is sent to registration and
        // this activity finishes, returning no content view.
        if (eCore.IsInitialized() && eCore.Get().LobbyControl().LobbyState() === eLobbyState.WAIT_REGISTER_INFO) {
            eLog.DEBUG("aMainActivity", "[OnCreateView] finish - registration")
            startActivity(
                Intent(this, aAccountCreateRegistration::class.java)
            )
            finish()
            return null
        }

        // Inflated without attaching; the base class receives the returned view.
        val contentView: View = _layoutInflater.inflate(R.layout.activity_main, _container, false)
        viewPager = contentView
            .findViewById<ViewPager2?>(R.id.activity_main_pager)

        val pager = viewPager
        if (pager != null) {
            pager.adapter = eViewPagerAdapter(this)
            // With four pages, a limit of 3 keeps every other page alive next to the visible one,
            // so all four fragments stay created while switching tabs.
            pager.setOffscreenPageLimit(3)
        }
        fabView = contentView
            .findViewById(R.id.activity_main_fab)

        // CheckCrash repeats this same check before showing the crash-report dialog.
        if (eCore.Get().CrashControl().CanReportSend()) {
            CheckCrash()
        }

        return contentView
    }

    /**
     * Runs after the content view exists: subscribes to view-model data, starts the view model's
     * checks, syncs pager and tabs, and applies the start page.
     */
    override fun OnViewCreated(_savedInstanceState: Bundle?, _contentView: View) {
        super.OnViewCreated(_savedInstanceState, _contentView)

        val viewModel: eViewModelCallMain = GetViewModel()

        viewModel.ObserveAccounts(this) { _accounts: ArrayList<eDrawerAccountItem> ->
            this.OnAccountsUpdate(_accounts)
        }

        viewModel.GetPersonalInfoLiveData().observe(this) {
            this.OnUpdatePersonalInfo()
        }

        viewModel.AuthorizationWaitAbandonLiveData().observe(this) { _do: Boolean ->
            this.OnAuthorizationWaitAbandon(_do)
        }

        // Badge on the recent tab: a positive count shows that number, for example 5, and zero or
        // less removes it. It relies on InitTabLayout having added the tabs.
        viewModel.GetRecentUnreadCountLiveData().observe(this) { _count: Int ->
            if (_count > 0) {
                val badge: BadgeDrawable = GetTabLayout().getTabAt(1)!!.orCreateBadge
                badge.setBackgroundColor(ContextCompat.getColor(this, R.color.primary_icon))
                badge.setBadgeTextColor(ContextCompat.getColor(this, R.color.background_overlay))
                badge.setNumber(_count)
            } else {
                GetTabLayout().getTabAt(1)!!.removeBadge()
            }
        }

        viewModel.ObserveAccountIsSupport(this) { _forSupport: Boolean ->
            this.OnAccountIsSupportUpdate()
        }
        // These checks run once each time the view is created.
        viewModel.UserModeCheck()
        viewModel.BatteryOptimizationsCheck()
        viewModel.PermissionContactsCheck()

        val layout: TabLayout = GetTabLayout()
        // Swiping selects the matching tab, whose listener sets the pager to the same position.
        // Notifications are disabled only while the recent page is shown: swiping to page 1 passes
        // false, and any other page passes true.
        this.viewPager!!.registerOnPageChangeCallback(
            object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(_page: Int) {
                    val tab = layout.getTabAt(_page)
                    if (tab != null) {
                        tab.select()
                    }
                    eCore.Get().NotificationsControl().EnableSdsNotifications(_page != TAB_RECENT)
                }
            }
        )

        // Authorized users start QR verification at once; online but unauthorized users get the
        // authorization dialog with the pending flag set; offline users see an alarm.
        fabView?.setOnClickListener(
            View.OnClickListener { _view: View? ->
                if (eCore.Get().AuthControl().IsAuthorized()) {
                    this.VerificationByQRStart()
                } else if (eCore.Get().LobbyControl().IsOnline()) {
                    waitAuthForQRVerification = true
                    eUtilsAuthorization.AuthorizationStartDialog(this, true, true)
                } else {
                    eCore.ShowAlarm(eLocalizationControl.Get("settings_account_offline_work_impossible"))
                }
            })

        // Initial state only; onTabSelected and OnBillingStateUpdate recompute visibility later.
        if (!ePermission.CONTACTS.IsGranted()) {
            fabView?.hide()
        }

        if (eCore.IsInitialized()) {
            // Fills the drawer and title right away when the current account already has a
            // serialized phone, without waiting for the live data.
            if (eCore.Get().AccountsCtrl().AccountCurrent()?.getPhoneSerialized() != null) {
                OnUpdatePersonalInfo()
            }
        }
        // Picks the starting tab from the launch intent or the saved index.
        HandleIntent(getIntent())
    }

    /**
     * Removes the toolbar's start and end content insets so its content reaches the edges.
     */
    override fun InitActionBar(_actionBar: ActionBar, _toolbar: Toolbar?) {
        super.InitActionBar(_actionBar, _toolbar)
        if (_toolbar != null) {
            _toolbar.setContentInsetEndWithActions(0)
            _toolbar.setContentInsetStartWithNavigation(0)
            _toolbar.setContentInsetsRelative(0, 0)
        }
    }

    /**
     * Builds the tab row; each tab's position is fixed by the order of the addTab calls below.
     */
    override fun InitTabLayout(_tabLayout: TabLayout) {
        super.InitTabLayout(_tabLayout)

        _tabLayout.setTabGravity(TabLayout.GRAVITY_FILL)
        _tabLayout.setBackgroundResource(R.color.background_app_bar)
        _tabLayout.getTabSelectedIndicator()
            .setTint(ContextCompat.getColor(this, R.color.primary_icon))
        _tabLayout.setTabIconTint(
            ContextCompat.getColorStateList(
                this,
                R.color.main_tab_color_selector
            )
        )
        _tabLayout.addTab(
            _tabLayout.newTab().setIcon(R.drawable.main_tab_favorites)
        )
        _tabLayout.addTab(
            _tabLayout.newTab().setIcon(R.drawable.main_tab_recent)
        )
        _tabLayout.addTab(
            _tabLayout.newTab().setIcon(R.drawable.main_tab_im)
        )
        _tabLayout.addTab(
            _tabLayout.newTab().setIcon(R.drawable.main_tab_contacts)
        )

        // Moves the pager with animation and shows the button only on position 2 when contacts are
        // granted. The position is also passed to the account settings, whose mainActivitySheet is
        // read by HandleIntent and OnResume.
        _tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(_tab: TabLayout.Tab) {
                val pager = viewPager
                pager!!.setCurrentItem(_tab.getPosition(), true)
                if (_tab.getPosition() != 2) {
                    fabView!!.hide()
                } else if (ePermission.CONTACTS.IsGranted()) {
                    fabView!!.show()
                } else {
                    fabView!!.hide()
                }

                eCore.Get().SettingsControl().getSettingsAccount().MainActivitySheetUpdate(_tab.getPosition())
            }

            override fun onTabUnselected(_tab: TabLayout.Tab) {
            }

            override fun onTabReselected(_tab: TabLayout.Tab) {
            }
        })
    }

    /**
     * Builds the drawer inside a light AppCompat theme and wires menu items, the profile image and
     * account selection; the returned view becomes the drawer content.
     */
    override fun InitDrawer(): View {
        drawerNavigationMenu = eDrawerNavigationMenu(
            ContextThemeWrapper(this@aMainActivity, R.style.Theme_AppCompat_Light)
        )
        drawerNavigationMenu!!.setNavigationItemSelectedListener { _item: MenuItem ->
            GetDrawerLayout().closeDrawer(drawerNavigationMenu!!)
            var intent: Intent? = null
            when (_item.getItemId()) {
                R.id.drawer_menu_item_account -> intent =
                    Intent(this@aMainActivity, aSettingsAccount::class.java)

                R.id.drawer_menu_item_settings -> intent =
                    Intent(this@aMainActivity, aSettings::class.java)

                R.id.drawer_menu_item_about -> intent =
                    Intent(this@aMainActivity, aAbout::class.java)

                R.id.drawer_menu_item_feedback -> intent =
                    Intent(this@aMainActivity, aFeedback::class.java)

                // Support opens its own target inside OnSupportRequested and leaves intent null.
                R.id.drawer_menu_item_support -> OnSupportRequested()
            }
            // Returning true marks the item as selected in the navigation view. Items handled
            // without an intent (support) return false and stay unselected.
            if (intent != null) {
                startActivity(intent)
                return@setNavigationItemSelectedListener true
            }
            return@setNavigationItemSelectedListener false
        }

        // The profile image opens the same account settings screen as the account menu item.
        drawerNavigationMenu!!.SetProfileImageClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@aMainActivity, aSettingsAccount::class.java))
                GetDrawerLayout().closeDrawer(drawerNavigationMenu!!)
            }
        })

        // Account actions go to the view model: switching by the item's guid, or starting a new
        // account.
        val listener: eDrawerNavigationMenu.eOnAccountSelected = object : eDrawerNavigationMenu.eOnAccountSelected {
            override fun OnAccountClick(_account: eDrawerAccountItem) {
                val model: eViewModelCallMain = GetViewModel()
                model.SwitchAccount(_account.guid)
            }

            override fun OnCreateNewAccountClick() {
                val model: eViewModelCallMain = GetViewModel()
                model.CreateNewAccount()
            }
        }
        drawerNavigationMenu!!.SetAccountSelectedListener(listener)

        return drawerNavigationMenu!!
    }

    /**
     * Picks a support chat. With no DYNAMIC_SUPPORT records it opens a web page; with one it opens
     * that chat. With several it walks the recent sessions in their list order and opens the first
     * that belongs to a support record. For example, support records A, B and recent items X, B, A
     * give B. With no match it opens the last support record in list order.
     */
    private fun OnSupportRequested() {
        // Works on a copy of the record values rather than on the live collection.
        val tempList: ArrayList<eABRecord> = ArrayList<eABRecord>(
            eCore.Get().AddressBookControl().Records().values
        )
        val supportRecords: ArrayList<eABRecord?> = ArrayList<eABRecord?>()

        for (i in 0..<tempList.size) {
            if (tempList.get(i).type === eABRecordType.DYNAMIC_SUPPORT) {
                supportRecords.add(tempList.get(i))
            }
        }

        if (supportRecords.isEmpty()) {
            eUtilsUrl.URLOpen("https://messenger.example/contact-us")
        } else if (supportRecords.size == 1) {
            aChat.Start(this@aMainActivity, supportRecords.get(0)!!.Uid())
        } else {
            val recentItems = ArrayList<eRecentItem>(eCore.Get().HistoryControl().RecentSessions().Items())
            val recentSupports = ArrayList<Int?>()

            // For each recent item every support record is compared, so recentSupports keeps
            // recent-list order.
            for (i in 0..<recentItems.size) {
                for (j in 0..<supportRecords.size) {
                    if (recentItems.get(i).abRecordUid == supportRecords.get(j)!!.Uid()) {
                        recentSupports.add(supportRecords.get(j)!!.Uid())
                    }
                }
            }

            if (recentSupports.isEmpty()) {
                aChat.Start(this@aMainActivity, supportRecords.get(supportRecords.size - 1)!!.Uid())
            } else {
                aChat.Start(this@aMainActivity, recentSupports.get(0)!!)
            }
        }
    }

    /**
     * The page callback only fires on page changes, so the saved recent page has to disable
     * notifications again here. onPause turns them back on whatever page is shown.
     */
    override fun OnResume() {
        super.OnResume()

        if (eCore.Get().SettingsControl().getSettingsAccount().mainActivitySheet == TAB_RECENT) {
            eCore.Get().NotificationsControl().EnableSdsNotifications(false)
        }

        eLog.DEBUG("aMainActivity", "[OnResume] check ad campaign")
        val model: eViewModelCallMain = GetViewModel()
        // Asks the view model to apply any ad campaign action each time the activity resumes.
        model.AdActionApply()
    }

    override fun onPause() {
        super.onPause()
        eCore.Get().NotificationsControl().EnableSdsNotifications(true)
    }

    /**
     * An intent delivered to the running instance reselects the tab just as at creation.
     */
    override fun onNewIntent(_intent: Intent) {
        super.onNewIntent(_intent)
        HandleIntent(_intent)
    }

    override fun onKeyUp(_keyCode: Int, _keyEvent: KeyEvent): Boolean {
        // The menu key toggles the drawer, and the event still goes to the base class.
        if (_keyCode == KeyEvent.KEYCODE_MENU && _keyEvent.getAction() == KeyEvent.ACTION_UP) {
            if (GetDrawerLayout().isDrawerOpen(drawerNavigationMenu!!)) {
                GetDrawerLayout().closeDrawer(drawerNavigationMenu!!)
            } else {
                GetDrawerLayout().openDrawer(drawerNavigationMenu!!)
            }
        }
        return super.onKeyUp(_keyCode, _keyEvent)
    }

    /**
     * While search is expanded the tabs are hidden and the drawer cannot be opened; collapse and
     * creation restore both.
     */
    override fun OnSearchViewActionExpand() {
        TabLayoutEnable(false)
        GetDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    override fun OnSearchViewActionCollapse() {
        TabLayoutEnable(true)
        GetDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    override fun OnSearchViewCreated() {
        TabLayoutEnable(true)
        GetDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    private fun TabLayoutEnable(_enable: Boolean) {
        // GONE rather than INVISIBLE, so the hidden tab row takes no space.
        val visibility = if (_enable) View.VISIBLE else View.GONE
        GetTabLayout().visibility = visibility
    }

    /**
     * Returns the same listener instance on every call.
     */
    override fun GetRecentItemActionListener(): eItemActionListener<eRecentItem> {
        return recentItemActionListener
    }

    override fun GetABItemActionListener(): eABRecyclerView.eActionListener {
        return abItemActionListener
    }

    /**
     * Maps the bottom-sheet ids built in OpenABRecordContextualMenu to a call, an archive or the
     * contact-info screen; other ids are ignored.
     */
    override fun OnOptionsSelected(_item: Int, _abRecordUid: Int) {
        when (_item) {
            R.id.recent_bottom_sheet_item_call -> this.CallStart(_abRecordUid)
            R.id.recent_bottom_sheet_item_archive -> this.Archive(_abRecordUid)
            R.id.address_book_bottom_sheet_item_user_info ->
                aContactInfo.Start(this, _abRecordUid, false)
        }
    }

    /**
     * Back closes an open drawer first and only leaves the screen when the drawer is closed.
     */
    override fun onBackPressed() {
        if (GetDrawerLayout().isDrawerOpen(drawerNavigationMenu!!)) {
            GetDrawerLayout().closeDrawer(drawerNavigationMenu!!)
        } else {
            super.onBackPressed()
        }
    }

    override fun OnLocalizationUpdated() {
        super.OnLocalizationUpdated()
        drawerNavigationMenu!!.OnLocalizationUpdated()
    }

    /**
     * Acts only once authorized. A pending call wins over pending QR verification: if both flags
     * are set, only the call runs and the QR flag stays set for a later update. A failed call
     * shows the blocked dialog for a blocked contact, the restricted dialog otherwise, and nothing
     * if the uid is unknown.
     */
    override fun OnAuthorizationUpdate(_authUpdate: eEventAuthorizationUpdate) {
        super.OnAuthorizationUpdate(_authUpdate)
        if (eCore.Get().AuthControl().IsAuthorized()) {
            if (waitAuthForCall) {
                if (!eCore.Get().CallControl().CallOutStart(uidForCall, true, eCallSource.CONTACT_LIST_CONTEXT)) {
                    val contact: eABRecord? =
                        eCore.Get().AddressBookControl().Records().FindByUid(uidForCall)
                    if (contact != null) {
                        if (contact.UserMode().IsBlocked()) {
                            eAlertDialogPartnerBlocked().show(getSupportFragmentManager(), null)
                        } else {
                            eAlertDialogUserActionRestricted().show(getSupportFragmentManager(), null)
                        }
                    }
                }
                // The pending call is cleared whether or not it started.
                waitAuthForCall = false
                uidForCall = -1
            } else if (waitAuthForQRVerification) {
                waitAuthForQRVerification = false
                this.VerificationByQRStart()
            }
        }
    }

    /**
     * Asks for the camera permission first; a denial does nothing. Once granted, only a
     * BILLING_HAS_NO_RIGHTS result is reported, with the restricted dialog.
     */
    private fun VerificationByQRStart() {
        val permissionCheckListener: ePermissionCheckListener =
            object : ePermissionCheckListener {
                override fun OnPermissionCheckResult(
                    _permissions: ePermission,
                    _granted: Boolean
                ) {
                    if (_granted) {
                        if (eCore.Get()
                                .VerificationControl()
                                .VerificationOutStart(-1, eVerificationType.BY_QR)
                            === eVerificationStartResult.BILLING_HAS_NO_RIGHTS
                        ) {
                            eAlertDialogUserActionRestricted().show(supportFragmentManager, null)
                        }
                    }
                }
            }
        eCore.Get().PermissionManager().Check(
            ePermission.CAMERA,
            permissionCheckListener
        )
    }

    /**
     * Supplies four fragments keyed by the TAB_ constants; any other position throws, which cannot
     * happen while getItemCount returns 4.
     */
    private inner class eViewPagerAdapter constructor(_activity: eActivity<*>) :
        FragmentStateAdapter(_activity) {
        override fun getItemCount(): Int {
            return 4
        }

        override fun createFragment(_position: Int): eFragment<*, *> {
            when (_position) {
                TAB_FAVORITES -> return eFragmentAddressBookFavorites()
                TAB_RECENT -> return eFragmentRecent()
                TAB_TRUST -> return eFragmentAddressBookPartners()
                TAB_ALL -> return eFragmentAddressBookAll()
                else -> throw IllegalArgumentException()
            }
        }
    }

    /**
     * Holds the record uid of the call waiting for authorization; it is reset to -1 once
     * OnAuthorizationUpdate has tried the call.
     */
    private var uidForCall: Int = Int.INVALID_ID

    /**
     * A tap opens the chat, and a long press opens the sheet with the archive action; returning
     * true consumes the long press.
     */
    private val recentItemActionListener: eItemActionListener<eRecentItem> =
        object : eItemActionListener<eRecentItem> {
            override fun OnItemClick(_position: Int, _item: eRecentItem) {
                this@aMainActivity.OpenChat(_item.abRecordUid)
            }

            override fun OnItemLongClick(_position: Int, _item: eRecentItem): Boolean {
                this@aMainActivity.OpenABRecordContextualMenu(
                    _item.abRecordUid,
                    true,
                    false
                )
                return true
            }
        }

    /**
     * Partners open a chat on tap and the sheet with the user-info action on long press;
     * non-partners go straight to contact info.
     */
    private val abItemActionListener: eABRecyclerView.eActionListener =
        object : eABRecyclerView.eActionListener {
            override fun OnPartnerClick(_item: eABRecyclerItem) {
                this@aMainActivity.OpenChat(_item.Uid())
            }

            override fun OnPartnerLongClick(_item: eABRecyclerItem): Boolean {
                this@aMainActivity.OpenABRecordContextualMenu(_item.Uid(), false, true)
                return true
            }

            override fun OnNonPartnerClick(_item: eABRecyclerItem) {
                aContactInfo.Start(this@aMainActivity, _item.Uid(), false)
            }
        }

    /**
     * Same three-way rule as the button: call now if authorized, defer behind the authorization
     * dialog if online, otherwise show an alarm.
     */
    private fun CallStart(_abRecordUid: Int) {
        if (eCore.Get().AuthControl().IsAuthorized()) {
            if (!eCore.Get().CallControl().CallOutStart(_abRecordUid, false, eCallSource.CONTACT_LIST_CONTEXT)) {
                val contact: eABRecord? =
                    eCore.Get().AddressBookControl().Records().FindByUid(_abRecordUid)
                if (contact != null) {
                    if (contact.UserMode().IsBlocked()) {
                        eAlertDialogPartnerBlocked().show(getSupportFragmentManager(), null)
                    } else {
                        eAlertDialogUserActionRestricted().show(getSupportFragmentManager(), null)
                    }
                }
            }
        } else if (eCore.Get().LobbyControl().IsOnline()) {
            waitAuthForCall = true
            uidForCall = _abRecordUid
            eUtilsAuthorization.AuthorizationStartDialog(this, true, true)
        } else {
            eCore.ShowAlarm(eLocalizationControl.Get("settings_account_offline_work_impossible"))
        }
    }

    private fun Archive(_abRecordUid: Int) {
        val contact: eABRecord? = eCore.Get().AddressBookControl().Records().FindByUid(_abRecordUid)
        if (contact != null) {
            // Only partners are archived, by their UidTRI; unknown uids and non-partners are
            // ignored.
            if (contact.IsPartner()) {
                eCore.Get().HistoryControl().SessionArchive(contact.UidTRI())
            }
        }
    }

    private fun OnAccountsUpdate(_accounts: ArrayList<eDrawerAccountItem>) {
        // Assumes InitDrawer has run before the accounts observer first fires.
        drawerNavigationMenu!!.AccountsUpdate(_accounts)
    }

    /**
     * Refreshes the drawer when it exists, then the title and icon.
     */
    private fun OnAccountIsSupportUpdate() {
        if (drawerNavigationMenu != null) {
            drawerNavigationMenu!!.AccountIsSupportUpdate()
        }
        OnUpdatePersonalInfo()
    }

    /**
     * Refreshes the drawer's own-account block, the title from the current account's full name and
     * user mode, and the home icon.
     */
    private fun OnUpdatePersonalInfo() {
        eLog.DEBUG("aMainActivity", "[OnUpdatePersonalInfo]")

        drawerNavigationMenu!!.OwnInfoUpdate()

        val currentAccount: eAccount? = eCore.Get().AccountsCtrl().AccountCurrent()
        if (currentAccount != null) {
            this.SetTitle(currentAccount.FullName(),16, currentAccount.userMode)
        }

        eContactViewDefaultActionBarHomeIcon(this).UpdateOwn()
    }

    /**
     * On abandon it clears only waitAuthForCall; waitAuthForQRVerification and uidForCall keep
     * their values, and the view model is told to drop the wait.
     */
    private fun OnAuthorizationWaitAbandon(_do: Boolean) {
        if (_do) {
            eLog.DEBUG("aMainActivity", "[OnAuthorizationWaitAbandon]")
            waitAuthForCall = false
            val model: eViewModelCallMain = GetViewModel()
            model.AuthorizationWaitDrop()
        }
    }

    private fun CheckCrash() {
        if (eCore.Get().CrashControl().CanReportSend()) {
            eAlertDialogCrashReport().show(getSupportFragmentManager(), null)
        }
    }

    /**
     * Starts from the saved sheet index and lets a KEY_PAGE extra override it; a negative index
     * becomes TAB_ALL. Saved -1 with no extra gives tab 3. An index with no tab selects nothing.
     * Selecting a tab fires onTabSelected, which moves the pager.
     */
    private fun HandleIntent(_intent: Intent?) {
        val layout: TabLayout = GetTabLayout()
        if (layout == null) {
            return
        }

        var index: Int = eCore.Get().SettingsControl().getSettingsAccount().mainActivitySheet

        if (_intent != null) {
            index = _intent.getIntExtra("KEY_PAGE", index)
        }

        if (index < 0) {
            index = TAB_ALL
        }

        val tab = layout.getTabAt(index)
        if (tab != null) {
            tab.select()
        }
    }

    override fun OnBillingStateUpdate(_billingState: eBillingState) {
        super.OnBillingStateUpdate(_billingState)

        // Applies the same visibility rule for the button as onTabSelected.
        if (GetTabLayout().getSelectedTabPosition() == 2 && ePermission.CONTACTS.IsGranted()) {
            fabView?.show()
        } else {
            fabView?.hide()
        }
    }

    override fun OnUserModeUpdate(_userMode: eUserMode?) {
        eLog.DEBUG(
            "aMainActivity",
            "[OnUserModeUpdate] _userMode/" + _userMode
        )
        // A blocked user mode opens the blocked screen before the base class handles the update.
        if (_userMode != null && _userMode.IsBlocked()) {
            startActivity(Intent(this@aMainActivity, aUserModeBlocked::class.java))
        }
        super.OnUserModeUpdate(_userMode)
    }

    private fun OpenChat(_uid: Int) {
        // Offline mode blocks chats; otherwise a chat opens only for a uid present in the address
        // book.
        if (eCore.Get().OfflineWorkControl().IsOffline()) {
            eCore.ShowAlarm(eLocalizationControl.Get("settings_account_offline_work_impossible"))
        } else {
            val contact: eABRecord? = eCore.Get().AddressBookControl().Records().FindByUid(_uid)
            if (contact != null) {
                aChat.Start(this, contact.Uid())
            }
        }
    }

    /**
     * Every sheet gets the call action. Recent items add archive; otherwise partners add user
     * info, and others get only the call. _fromRecent is checked first, so a partner opened from
     * recent gets archive.
     */
    private fun OpenABRecordContextualMenu(
        _abRecordUid: Int,
        _fromRecent: Boolean,
        _isPartner: Boolean
    ) {
        if (eCore.Get().OfflineWorkControl().IsOffline()) {
            eCore.ShowAlarm(eLocalizationControl.Get("settings_account_offline_work_impossible"))
        } else {
            val callAction: eRecyclerItemActionMenuSimple =
                eRecyclerItemActionMenuSimple(
                    R.id.recent_bottom_sheet_item_call, R.drawable.actionbar_call_secure,
                    "call_secure"
                )
            val actionOfPartnerOrNonPartner: eRecyclerItemActionMenuSimple?
            actionOfPartnerOrNonPartner = if (_fromRecent) {
                eRecyclerItemActionMenuSimple(
                    R.id.recent_bottom_sheet_item_archive, R.drawable.bottom_sheet_archive,

                    "efragment_recent_archive"
                )
            } else if (_isPartner) {
                eRecyclerItemActionMenuSimple(
                    R.id.address_book_bottom_sheet_item_user_info,
                    R.drawable.bottom_sheet_user_info, "acontact_info_contact_info"
                )
            } else {
                null
            }
            if (actionOfPartnerOrNonPartner != null) {
                eABRecordActionsBottomSheet.NewInstance(
                    _abRecordUid,
                    callAction,
                    actionOfPartnerOrNonPartner
                )
                    .show(getSupportFragmentManager(), "TAG_ACTIONS_BOTTOM_SHEET")
            } else {
                eABRecordActionsBottomSheet.NewInstance(_abRecordUid, callAction)
                    .show(getSupportFragmentManager(), "TAG_ACTIONS_BOTTOM_SHEET")
            }
        }
    }
}
