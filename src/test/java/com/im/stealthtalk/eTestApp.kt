package com.im.stealthtalk

import android.app.Activity
import android.app.KeyguardManager
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.im.stealthtalk.api.media.eMediaService
import com.im.stealthtalk.ui.fragments.account_create.eFragmentAccountCreateOnboarding
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** What the system does for the app under Robolectric: its process start, and waiting until it rests. */
object eTestApp {
    /** The system creates the manifest's content providers (Firebase, ML Kit, startup) at process start; Robolectric does not. */
    fun ProvidersCreate() {
        val app = RuntimeEnvironment.getApplication()
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
    }

    /**
     * Starts the app from the manifest's MAIN/LAUNCHER activity as the launcher does, follows the activities it starts
     * until a screen rests, and returns that screen; [screens] gets the name of each activity on the way.
     */
    fun Launch(screens: MutableList<String> = mutableListOf(), texts: MutableList<String>? = null): Activity {
        ProvidersCreate()
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", intent)
        return Follow(intent!!, screens, texts)!!
    }

    private val started = mutableMapOf<Activity, ActivityController<Activity>>()

    /** Back on [screen] once the screen over it has finished: the system lets that one go and resumes [screen]. */
    fun Return(screen: Activity) {
        top?.takeIf { it.get().isFinishing }?.pause()?.stop()?.destroy()
        top = started.getValue(screen).pause().stop().restart().resume()
        Rest()
    }

    /** The screen last started, which goes when it finishes itself before the next one starts. */
    private var top: ActivityController<Activity>? = null

    /**
     * Starts [start] as the system does, then each activity the app starts in turn until a screen rests, and returns it;
     * [texts] gets what each screen showed when it rested.
     */
    fun Follow(start: Intent?, screens: MutableList<String> = mutableListOf(), texts: MutableList<String>? = null): Activity? {
        val app = RuntimeEnvironment.getApplication()
        var intent = start
        var controller = top?.takeIf { it.get().isFinishing }
        while (intent?.component != null && screens.size < 10) {
            // The new screen covers the last one, as the system does: a finishing one goes, another stops.
            controller?.pause()?.stop()?.apply { if (get().isFinishing) destroy() }
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            controller = Robolectric.buildActivity(type, intent).setup()
            top = controller
            started[controller.get()] = controller
            screens += type.simpleName
            Rest()
            texts?.addAll(Texts(controller.get().window.decorView))
            intent = shadowOf(app).nextStartedActivity
        }
        return controller?.get()
    }

    /** A new intent for [screen], as the system hands one to a single-top screen already on top. */
    fun NewIntent(screen: Activity, intent: Intent) {
        started.getValue(screen).newIntent(intent)
        Rest()
    }

    /** The fragment a screen shows: its navigation host's current page, or its only fragment. */
    fun Shown(activity: Activity): Fragment? =
        (activity as FragmentActivity).supportFragmentManager.fragments.firstOrNull()?.let { it.childFragmentManager.fragments.firstOrNull() ?: it }

    /** The first view of type [T] under [root]. */
    inline fun <reified T : View> Find(root: View): T? = Find(root, T::class.java)

    fun <T : View> Find(root: View, type: Class<T>): T? = type.takeIf { it.isInstance(root) }?.cast(root)
        ?: (root as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { Find(g.getChildAt(it), type) } }

    /** Types [text] into the first field of the page shown, as the keyboard does. */
    fun Typed(activity: Activity, text: String) {
        Find<EditText>(Shown(activity)!!.requireView())!!.setText(text)
        Rest()
    }

    /** Starts the app for the account stored on the device (its contacts allowed) and answers the passcode dialog with [passcode]. */
    fun LaunchUnlocked(passcode: String): FragmentActivity {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS)
        val main = Launch() as FragmentActivity
        Unlock(main, passcode)
        return main
    }

    /** Account settings, opened from the drawer header's avatar of the main screen. */
    fun AccountSettings(main: Activity): FragmentActivity {
        main.findViewById<View>(R.id.drawer_header_current_account_avatar).performClick()
        Rest()
        return Follow(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity) as FragmentActivity
    }

    /** Answers the passcode dialog that a settings page [fragment] opens for a secure step. */
    fun Unlock(fragment: Fragment, passcode: String) {
        val dialog = fragment.childFragmentManager.findFragmentByTag("com.app.stealthtalk.dialog_auth") as DialogFragment
        dialog.dialog!!.findViewById<EditText>(R.id.passcode_edit_edit).setText(passcode)
        Rest()
    }

    /** Long-presses the chat bubble showing [text] (its text view takes long presses through its own gesture detector). */
    fun BubblePress(chat: Activity, text: String) {
        fun Find(view: View): View? = if (view is TextView && view.text.toString() == text) view
            else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { Find(g.getChildAt(it)) } }
        var bubble = Find(chat.window.decorView)
        while (bubble != null && bubble.id != R.id.list_chat_item_content) bubble = bubble.parent as? View
        bubble!!.performLongClick()
        Rest()
    }

    /** Takes the chat's selection action [id] with [selected] messages chosen: the action bar draws no item views here, so its menu takes the item, as a tap on it does. */
    fun ChatAction(chat: Activity, id: Int, selected: Int) {
        val mode = chat.javaClass.getDeclaredField("actionMode").apply { isAccessible = true }.get(chat) as androidx.appcompat.view.ActionMode
        org.junit.Assert.assertEquals(selected.toString(), mode.title.toString())
        mode.menu.performIdentifierAction(id, 0)
        Rest()
    }

    /** Answers the passcode dialog that opens over [activity] when authorization is required. */
    fun Unlock(activity: FragmentActivity, passcode: String) {
        val dialog = activity.supportFragmentManager.findFragmentByTag("com.app.stealthtalk.dialog_auth") as DialogFragment
        dialog.dialog!!.findViewById<EditText>(R.id.passcode_edit_edit).setText(passcode)
        Rest()
    }

    /** The main screen drawer's account list, opened by its toggle (its rows are laid out once it has grown). */
    fun DrawerAccounts(main: Activity): ViewGroup {
        main.findViewById<View>(R.id.drawer_account_item_account_list_toggle).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return main.findViewById<ViewGroup>(R.id.drawer_header_accounts_list).apply {
            measure(0, 0)
            layout(0, 0, 1080, 1000)
        }
    }

    /** The texts of [view] and its children, shown or not (as the closed drawer's rows). */
    fun AllTexts(view: View): List<String> = (view as? TextView)?.let { listOf(it.text.toString()) }
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { AllTexts(g.getChildAt(it)) } } ?: emptyList()

    /** The names a list under [root] shows in the views [id], in its order. */
    fun Names(root: View, id: Int = R.id.ab_record_name): List<String> = if (root.visibility != View.VISIBLE) emptyList()
        else if (root.id == id) listOf((root as TextView).text.toString())
        else (root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { Names(g.getChildAt(it), id) } } ?: emptyList()

    /** Clicks what shows [text] under [root], as a person taps it (or, [long], presses it): the view itself or the row it is in. */
    fun Click(root: View, text: String, long: Boolean = false) {
        fun Find(view: View): View? = if (view is TextView && view.text.toString() == text) view
            else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { Find(g.getChildAt(it)) } }
        var view: View? = Find(root)
        assertNotNull("nothing shows \"$text\"", view)
        while (view != null && !(if (long) view.isLongClickable else view.hasOnClickListeners())) view = view.parent as? View
        if (long) view!!.performLongClick() else view!!.performClick()
        Rest()
    }

    /** From account creation's onboarding page, its continue, to the phone-number screen, whose view it returns. */
    fun PhoneScreen(create: Activity): View {
        val host = (create as FragmentActivity).supportFragmentManager.fragments.single()
        // What onboarding.html calls through its JavaScript interface when the button is pressed.
        (host.childFragmentManager.fragments.single() as eFragmentAccountCreateOnboarding).eJSCallbackListener().OnRegisterClick(0, 1000)
        Rest()
        return host.childFragmentManager.fragments.single().requireView()
    }

    /** Types [number] (of the country shown) on the phone-number screen and presses Next. */
    fun PhoneNumberNext(phone: View, number: String) {
        phone.findViewById<EditText>(R.id.registration_phone_number_phone).setText(number)
        phone.findViewById<View>(R.id.registration_phone_number_next_button).performClick()
        Rest()
    }

    /** From the launcher through onboarding to the phone-number screen: enters [number] of the SIM's country and returns the approve-code screen. */
    fun RegistrationStart(number: String): Activity {
        PhoneNumberNext(PhoneScreen(Launch()), number)
        return Follow(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)!!
    }

    /** The texts a person sees on [view]: shown text views (or their hints when empty) and the pages of web views. */
    fun Texts(view: View, out: MutableList<String> = mutableListOf()): List<String> {
        if (!view.isShown) return out
        if (view is TextView) (view.text?.takeIf { it.isNotBlank() } ?: view.hint)?.let { if (it.isNotBlank()) out += it.toString() }
        if (view is WebView) out += "[web page ${shadowOf(view).lastLoadedUrl}]"
        if (view is ViewGroup) for (i in 0 until view.childCount) Texts(view.getChildAt(i), out)
        return out
    }

    /** Runs the main looper and waits for the app's AsyncTasks (localization, phone-number data) until nothing more is due. */
    fun Rest() {
        val looper = shadowOf(Looper.getMainLooper())
        do {
            looper.idle()
            val background = CountDownLatch(1)
            @Suppress("DEPRECATION")
            AsyncTask.SERIAL_EXECUTOR.execute { background.countDown() }
            assertTrue("background tasks did not finish", background.await(60, TimeUnit.SECONDS))
        } while (!looper.isIdle)
    }

    /**
     * Starts the app for Alice, whose contacts Bob Brown (+447400123457) and Dave Davis (+447400123459) are users, with
     * the microphone allowed and the keyguard locked (the call screens ask the system to dismiss it).
     */
    fun LaunchForCalls(): FragmentActivity {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        return LaunchWithBobAndDave()
    }

    /** Starts the app for Alice, whose contact Bob Brown (+447400123457) is a user. */
    fun LaunchWithBob(): FragmentActivity {
        ContactsStandIn.Install()
        NativeCoreStandIn.ServerUserAdd("+447400123457", "Bob", 2, "111111")
        ContactsStandIn.Add("Bob", "Brown", "+44 7400 123457")
        NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456")
        return LaunchUnlocked("123456")
    }

    /** Starts the app for Alice, whose contacts Bob Brown (+447400123457) and Dave Davis (+447400123459) are users. */
    fun LaunchWithBobAndDave(): FragmentActivity {
        ContactsStandIn.Install()
        NativeCoreStandIn.ServerUserAdd("+447400123457", "Bob", 2, "111111")
        NativeCoreStandIn.ServerUserAdd("+447400123459", "Dave", 2, "222222")
        ContactsStandIn.Add("Bob", "Brown", "+44 7400 123457")
        ContactsStandIn.Add("Dave", "Davis", "+44 7400 123459")
        NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456")
        return LaunchUnlocked("123456")
    }

    /** The media service a call asked for, started as the system does (Robolectric starts none). */
    fun MediaService(): ServiceController<eMediaService> {
        val app = RuntimeEnvironment.getApplication()
        var intent = shadowOf(app).nextStartedService
        while (intent != null && intent.component?.className != eMediaService::class.java.name) intent = shadowOf(app).nextStartedService
        assertNotNull("no media service started", intent)
        return Robolectric.buildService(eMediaService::class.java, intent).create().startCommand(0, 1).also { Rest() }
    }

    /** A call has ended: the media service stops itself once its end sound has played, and the system destroys it. */
    fun MediaServiceEnd(service: ServiceController<eMediaService>) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        Rest()
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        service.destroy()
    }

    /** Lets the app and its background work (an upload, a download) run until [done], for at most ten seconds. */
    fun Until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            Rest()
            if (done()) return
            assertTrue("not reached in time", System.currentTimeMillis() < end)
            Thread.sleep(50)
        }
    }

    /** Opens the chat's attach sheet, takes File, and answers the host's picker with [file]. */
    fun Attach(chat: FragmentActivity, file: java.io.File) {
        chat.findViewById<View>(R.id.chat_edit_main_action).performClick()
        Rest()
        val chatPage = chat.supportFragmentManager.fragments.single { it is com.im.stealthtalk.ui.fragments.chat.eFragmentChat }
        Click(chatPage.childFragmentManager.fragments.filterIsInstance<DialogFragment>().last().requireView(),
            com.im.stealthtalk.api.controls.localization_control.eLocalizationControl.Get("chat_attach_send_source_file"))
        val picker = shadowOf(chat).nextStartedActivityForResult
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(file)))
        Rest()
    }

    /** The transfer views (the first of [ids] that a bubble has) of the chat's file bubbles, in order. */
    fun FileProgress(chat: Activity, vararg ids: Int): List<View> {
        val list = chat.findViewById<ViewGroup>(R.id.chat_content_recycler)
        return (0 until list.childCount).mapNotNull { child -> ids.asSequence().mapNotNull { list.getChildAt(child).findViewById<View>(it) }.firstOrNull() }
    }

    /** The resources of the central icons of the transfer views [ids] of the chat's file bubbles. */
    fun FileIcons(chat: Activity, vararg ids: Int): List<Int> = FileProgress(chat, *ids).map {
        shadowOf(it.findViewById<android.widget.ImageView>(R.id.chat_item_file_progress_central_icon).drawable).createdFromResId
    }

    /** The plan page: account settings' Subscription, behind the passcode [passcode], from the main screen [main]. */
    fun SettingsBilling(main: Activity, passcode: String): Activity {
        val settings = AccountSettings(main)
        val fragment = settings.supportFragmentManager.fragments.first { it.view?.findViewById<View>(R.id.settings_account_billing) != null }
        fragment.requireView().findViewById<View>(R.id.settings_account_billing).performClick()
        Rest()
        org.junit.Assert.assertNull("opened before the passcode", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity())
        Unlock(fragment, passcode)
        return Follow(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)!!
    }

    /** The device's microphone: Robolectric's hands out silence at once, a real one takes 20 ms for each block of 16 kHz mono samples. */
    fun Microphone() {
        org.robolectric.shadows.ShadowAudioRecord.setSource(object : org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                Thread.sleep(sizeInBytes / 32L)
                audioData.fill(0, offsetInBytes, offsetInBytes + sizeInBytes)
                return sizeInBytes
            }
        })
    }

    /** The contact card of [name], opened from the Trusted tab's long-press menu, and its verification levels (its trust conditions). */
    fun VerificationLevels(main: FragmentActivity, name: String): Pair<Activity, FragmentActivity> {
        val app = RuntimeEnvironment.getApplication()
        Click(main.supportFragmentManager.fragments.single { it is com.im.stealthtalk.ui.fragments.ab.eFragmentAddressBookPartners }.requireView(), name, long = true)
        val sheet = main.supportFragmentManager.findFragmentByTag("TAG_ACTIONS_BOTTOM_SHEET") as DialogFragment
        Click(sheet.requireDialog().window!!.decorView, com.im.stealthtalk.api.controls.localization_control.eLocalizationControl.Get("acontact_info_contact_info"))
        val card = Follow(shadowOf(app).nextStartedActivity)!!
        card.findViewById<View>(R.id.fragment_contact_info_trust_conditions_block).performClick()
        Rest()
        return card to Follow(shadowOf(app).nextStartedActivity) as FragmentActivity
    }

    /** A second of the main looper's clock passes and the app rests (delayed work such as a share's next step runs). */
    fun Settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        Rest()
    }

    /** The address of the page the app opened last, through the browser chooser. */
    fun Opened(): String =
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data.toString()

    /**
     * Alice's account on the device with Bob (a server user and a device contact), storage granted and a PNG's type
     * known (Robolectric's type map starts empty); Bob's chat, opened from the Trusted tab.
     */
    fun BobsChat(): FragmentActivity {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png")
        val main = LaunchWithBob()
        Click(main.supportFragmentManager.fragments.single { it is com.im.stealthtalk.ui.fragments.ab.eFragmentAddressBookPartners }.requireView(), "Bob Brown")
        return Follow(shadowOf(app).nextStartedActivity) as FragmentActivity
    }

    /** A photo of [size] by [size] noisy pixels in the app's files; at 400, over 300 KB: it goes as a file. */
    fun NoisyPng(name: String, random: kotlin.random.Random, size: Int = 400): java.io.File = java.io.File(RuntimeEnvironment.getApplication().filesDir, name).apply {
        outputStream().use { android.graphics.Bitmap.createBitmap(IntArray(size * size) { random.nextInt() or (0xff shl 24) }, size, size, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** The device's browser, which opens [pages] (Robolectric's package manager knows no activity for them). */
    fun Browser(vararg pages: String) {
        for (page in pages) shadowOf(RuntimeEnvironment.getApplication().packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, android.net.Uri.parse(page)),
            android.content.pm.ResolveInfo().apply { activityInfo = android.content.pm.ActivityInfo().apply { packageName = "browser"; name = "browser.Main" } })
    }

    /** The share service the app asked for, started as the system does (Robolectric starts none). */
    fun ShareService(): ServiceController<android.app.Service> {
        val intent = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }.first { it.component?.className?.endsWith(".eShareService") == true }
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildService(Class.forName(intent.component!!.className) as Class<android.app.Service>, intent).create().startCommand(0, 1)
    }

    /**
     * Alice's account on the device, not yet started, with contacts and storage allowed; Bob Bobs (+447400123457) and
     * Carol Carols (+447400123458) are device contacts and users.
     */
    fun AliceWithBobAndCarol() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS,
            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ContactsStandIn.Install()
        for ((name, number) in listOf("Bob" to "+447400123457", "Carol" to "+447400123458")) {
            NativeCoreStandIn.ServerUserAdd(number, name, 2, "111111")
            ContactsStandIn.Add(name, name + "s", number)
        }
        NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456")
    }
}
