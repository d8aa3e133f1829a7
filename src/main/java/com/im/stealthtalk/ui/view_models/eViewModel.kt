/*
 * Base view model that turns core events into LiveData for screens. Once Register has been called,
 * OnEvent gets events from eEventRouter and dispatches them by numeric ID to handlers. Each
 * handler writes a LiveData field or sends a UI event; subclasses override the open handlers, or
 * override OnEvent and fall back to it. Several Observe methods attach the observer first and then
 * push the current value read from eCore. A screen so gets the present state at once when the core
 * is initialized, and only later updates when it is not. The owner must pair Register with
 * Unregister, or events keep arriving after the screen is gone.
 */
package com.im.stealthtalk.ui.view_models

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel

import com.im.stealthtalk.api.controls.auth_control.operations.eOperationAuthorizationForgot
import com.im.stealthtalk.api.controls.billing.enums.eBillingState
import com.im.stealthtalk.api.controls.lobby_control.enums.eLobbyState
import com.im.stealthtalk.api.controls.lobby_control.enums.eUserMode
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.auth.eEventAuthorizationForgotStateUpdate
import com.im.stealthtalk.events.auth.eEventAuthorizationUpdate
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.eEventListener
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.events.lobby.eEventLobbyUserModeUpdate
import com.im.stealthtalk.ui.utils.eUtilsUiThread
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData
import com.im.stealthtalk.ui.view_models.generic.eUiSafeEvent

open class eViewModel : ViewModel(), eEventListener {

	/**
	 * Carries no data. Update() only signals observers to re-read localized text. Set from the
	 * start (to null), so a view reads its texts once it starts, after it has bound its views.
	 */
	private val lczLiveData = eMutableLiveData<Void>().apply { value = null }
	/**
	 * Filled by OnEventAuthorizationUpdate through SendEvent and read through GetAuthEventData.
	 */
	private val authLiveData = eUiSafeEvent<eEventAuthorizationUpdate>()
	private val billingStateLiveData = eMutableLiveData<eBillingState>()
	private val billingExpirationDtLiveData = eMutableLiveData<Long>()
	private val accountUnloadedLiveData = eMutableLiveData(false)
	/**
	 * Set to true when the authorization-forgot operation leaves the OPEN state;
	 * AuthorizationWaitDrop puts it back to false.
	 */
	private val authorizationWaitAbandonLiveData = eMutableLiveData(false)

	protected val clientVersionUpdateRequiredLiveData = eMutableLiveData(false)
	/**
	 * Written only while it has active observers, so an authorization request that arrives while
	 * no screen observes is dropped, not stored.
	 */
	private val authRequestAfterReconnect = eMutableLiveData(false)
	private val authRequestUiEvent = eUiSafeEvent<Void>()

	private val personalInfoRequiredLiveData = eMutableLiveData<Boolean>()
	protected val userModeLiveData = eMutableLiveData<eUserMode>(null)
	private val accountVpnAccessDeniedLiveData = eMutableLiveData(false)

	/**
	 * The observer is attached before the value is set, so it gets true at once if the lobby
	 * already requires a version update; otherwise it waits for OnClientVersionOutDate.
	 */
	fun ObserveClientVersionUpdateRequired(_owner: LifecycleOwner, _observer: Observer<Boolean>) {
		clientVersionUpdateRequiredLiveData.observe(_owner, _observer)
		if (eCore.IsInitialized() && eCore.Get().LobbyControl().IsVersionUpdateRequired())
			clientVersionUpdateRequiredLiveData.value = true
	}

	/**
	 * Reads the billing state again each time an observer is added, so the stored value is current
	 * even if no billing event arrived since.
	 */
	fun ObserveBillingState(_owner: LifecycleOwner, _observer: Observer<eBillingState>) {
		billingStateLiveData.observe(_owner, _observer)
		if (eCore.IsInitialized())
			billingStateLiveData.value = eCore.Get().BillingControl().State()
	}

	fun ObserveBillingExpirationDT(_owner: LifecycleOwner, _observer: Observer<Long>) {
		billingExpirationDtLiveData.observe(_owner, _observer)
		if (eCore.IsInitialized())
			billingExpirationDtLiveData.value = eCore.Get().BillingControl().ExpirationDate()
	}

	fun ObserveAuthorizationRequestAfterReconnect(_owner: LifecycleOwner, _observer: Observer<Boolean>)
	{
		authRequestAfterReconnect.observe(_owner, _observer)
	}

	fun ObserveUserMode(_owner: LifecycleOwner, _observer: Observer<eUserMode>) {
		userModeLiveData.observe(_owner, _observer)
	}

	fun ObservePersonalInfoRequest(_owner: LifecycleOwner, _observer: Observer<Boolean>) {
		personalInfoRequiredLiveData.observe(_owner, _observer)
	}

	fun ObserveAccountVPNAccessDenied(_owner: LifecycleOwner, _observer: Observer<Boolean>) {
		accountVpnAccessDeniedLiveData.observe(_owner, _observer)
	}

	fun  Register() {
		eLog.DEBUG(javaClass.simpleName, "[Register]")
		eEventRouter.Register(this)
	}

	fun  Unregister() {
		eLog.DEBUG(javaClass.simpleName, "[Unregister]")
		eEventRouter.Unregister(this)
	}

	protected open fun OnAuthorizationWaitDropped()
	{

	}

	/**
	 * Does nothing unless the core is initialized and a call exists.
	 */
	fun OnCallRingingStop()	{
		eLog.DEBUG(javaClass.simpleName, "[OnCallRingingStop]")
		if (eCore.IsInitialized() && eCore.Get().CallControl().HasCall())
			eCore.Get().CallControl().CallCurrent().RingingStop()
	}

	fun AuthorizationWaitDrop()
	{
		// Clears the flag set by OnEventAuthorizationForgotStateUpdate, so observers see false
		// again.
		authorizationWaitAbandonLiveData.value = false
	}

	fun UserInteractionTimestampUpdate()
	{
		eCore.Get().LobbyControl()?.LastUserActivityTimestampUpdate()
	}

	fun UserModeRefresh()
	{
		if(eCore.IsInitialized())
			// The safe call yields null when there is no current account, and that null is pushed
			// to observers as the user mode.
			userModeLiveData.value = eCore.Get().AccountsCtrl().AccountCurrent()?.userMode
	}

	/**
	 * IDs not listed here are ignored; 10000 and 1519 both end in accountUnloadedLiveData being
	 * set to true.
	 */
	override fun OnEvent(_event: eEvent) {
		when (_event.ID()) {
			10000 -> OnEventAccountUnloaded()
			850
				-> OnEventAuthorizationForgotStateUpdate(_event.Cast())
			853 -> OnEventAuthorizationRequired()
			800 -> OnEventAuthorizationUpdate(_event.Cast())
			1400 -> OnEventBillingStateUpdate()
			300 -> OnEventLocalizationUpdate()
			100 -> OnEventLobbyStateUpdate()
			202 -> OnClientVersionOutDate()
			1519 -> OnEventAccountRemoved()
			1521 -> OnAccountVPNAccessDenied()
			6000 -> OnUserModeUpdate(_event.Cast())
		}
	}

	protected open fun  OnEventLobbyStateUpdate() {
		eLog.DEBUG(javaClass.simpleName,
			"[OnEventLobbyStateUpdate] state/" + eCore.Get().LobbyControl().LobbyState() + ", observers/" + personalInfoRequiredLiveData.hasActiveObservers())

		// The request is raised only when the lobby waits for personal info and someone observes.
		// With no active observer nothing is stored, so an observer that attaches later does not
		// get it from this event.
		if (eCore.Get().LobbyControl().LobbyState() == eLobbyState.LOGIN_WAIT_PERSONAL_INFO && personalInfoRequiredLiveData.hasActiveObservers()) {
			eLog.DEBUG(javaClass.simpleName,
				"[OnEventLobbyStateUpdate] request PI")

			personalInfoRequiredLiveData.value = true
		}
	}

	private fun OnClientVersionOutDate() {
		clientVersionUpdateRequiredLiveData.value = true
	}

	protected open fun OnEventLocalizationUpdate() {
		lczLiveData.Update()
	}

	protected open fun OnEventAuthorizationUpdate(_event: eEventAuthorizationUpdate) {
		authLiveData.SendEvent(_event)
	}

	private fun OnEventBillingStateUpdate() {
		eUtilsUiThread.Post { // может вызываться из левого потока
			eLog.DEBUG(javaClass.simpleName, "[OnEventBillingStateUpdate]")
			val state: eBillingState = eCore.Get().BillingControl().State()
			// The identity check skips the set when the state is unchanged, so observers are not
			// notified twice for the same state; the expiration date is refreshed only in the OK
			// state.
			if (billingStateLiveData.value !== state) billingStateLiveData.value = state
			if (state === eBillingState.OK) billingExpirationDtLiveData.value =
				eCore.Get().BillingControl().ExpirationDate()
		}
	}

	private fun OnEventAccountRemoved() {
		eLog.DEBUG(javaClass.simpleName, "[OnEventAccountRemoved]")
		accountUnloadedLiveData.value = true
	}

	private fun OnEventAccountUnloaded() {
		eLog.DEBUG(javaClass.simpleName, "[OnEventAccountUnloaded]")
		accountUnloadedLiveData.value = true
	}

	private fun OnEventAuthorizationForgotStateUpdate(update: eEventAuthorizationForgotStateUpdate) {
		// Any state other than OPEN ends the wait: the flag goes true and subclasses get
		// OnAuthorizationWaitDropped.
		if (update.state != eOperationAuthorizationForgot.eState.OPEN) {
			authorizationWaitAbandonLiveData.value = true
			OnAuthorizationWaitDropped()
		}
	}

	private fun OnEventAuthorizationRequired() {
		eLog.DEBUG(javaClass.simpleName, "[OnEventAuthorizationRequired]")
		if(authRequestAfterReconnect.hasActiveObservers())
			authRequestAfterReconnect.value = true
	}

	private fun OnAccountVPNAccessDenied()
	{
		eLog.DEBUG(javaClass.simpleName, "[OnAccountVPNAccessDenied]")
		accountVpnAccessDeniedLiveData.value = true
	}

	protected open fun OnUserModeUpdate(_event : eEventLobbyUserModeUpdate)
	{
		eLog.DEBUG(javaClass.simpleName, "[OnUserModeUpdate] userMode/" + _event.userMode)
		userModeLiveData.value = _event.userMode
	}

	/**
	 * Lets subclasses ask the screen for authorization through authRequestUiEvent, which the
	 * screen reads through GetAuthRequestUiEvent.
	 */
	protected fun AuthRequest()
	{
		authRequestUiEvent.SendEvent()
	}

	fun GetAuthRequestUiEvent() : eUiSafeEvent<Void> { return  authRequestUiEvent }

	fun BillingStateLiveData(): LiveData<eBillingState> { return billingStateLiveData }

	fun AccountUnloadedLiveData(): LiveData<Boolean> { return accountUnloadedLiveData }

	fun AuthorizationWaitAbandonLiveData(): LiveData<Boolean> { return authorizationWaitAbandonLiveData }

	fun GetLczEventData() : LiveData<Void> { return lczLiveData }

	fun GetAuthEventData() : eUiSafeEvent<eEventAuthorizationUpdate> { return authLiveData }
}
