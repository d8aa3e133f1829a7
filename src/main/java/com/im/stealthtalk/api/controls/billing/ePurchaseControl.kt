/*
 * Wraps Google Play Billing for a fixed set of in-app products. Init builds a BillingClient and
 * connects; once setup succeeds, it fetches details for six product ids and the purchases the user
 * already owns. The product details become a list of ePurchaseInfo entries, one per sku and sorted
 * by period in months. The UI reads that list through PurchasesInfo and passes an entry's id back
 * to PurchaseStart to open the purchase flow. Purchases from the update listener and from the
 * owned-purchase query both go through HandlePurchase, which tracks one eOperationPurchase per
 * token until that operation reports completion or failure.
 */
package com.im.stealthtalk.api.controls.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.im.stealthtalk.api.controls.billing.types.eOperationPurchase
import com.im.stealthtalk.api.controls.billing.types.ePurchaseInfo
import com.im.stealthtalk.api.eIdGenerator
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.api.types.operation.eOperation
import com.im.stealthtalk.api.types.operation.eOperationOwner
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.eEventListener
import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.activities.eActivity
import com.im.stealthtalk.ui.utils.eUtilsUiThread
import com.im.stealthtalk.utils.eUtilsConst

class ePurchaseControl : eEventListener, eOperationOwner
{
	companion object {
		private const val TAG = "ePurchaseControl"

		/**
		 * Product ids sent in QuerySKU; each "1_month" id maps to a period of 1 and each
		 * "12_month(s)" id to 12.
		 */
		const val PURCHASE_1_MONTH = "stealthtalk_pro_1_month"
		const val PURCHASE_1_YEAR = "stealthtalk_pro_12_month"
		const val PURCHASE_MAX_1_MONTH = "stealthtalk_max_1_month"
		const val PURCHASE_MAX_1_YEAR = "stealthtalk_max_12_months"
		const val PURCHASE_ELITE_1_MONTH = "stealthtalk_elite_1_month"
		const val PURCHASE_ELITE_1_YEAR = "stealthtalk_elite_12_months"
	}

	// Stays null when Init returns early, and every use goes through ?. so billing then does
	// nothing at all.
	private var billingClient: BillingClient? = null
	// Details from the last OK product query; PurchaseStart looks up SkuDetails here by sku, so
	// nothing can be bought before that query succeeds.
	private var skuList: List<SkuDetails>? = null

	// listener. Purchase events
	private val purchasesUpdatedListener = object : PurchasesUpdatedListener
	{
		// An OK result with a null list handles nothing; pending or other non-purchased states are
		// filtered later in HandlePurchase.
		override fun onPurchasesUpdated(_billingResult: BillingResult, list: MutableList<Purchase>?)
		{
			eLog.DEBUG(TAG, "[onPurchasesUpdated]")
			if(_billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null)
			{
				for (purchase in list)
					HandlePurchase(purchase)
			}

			else if(_billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED)
			{
				// Handle an error caused by a user cancelling the purchase flow.
				eLog.DEBUG(TAG, "[onPurchasesUpdated] Handle an error caused by a user cancelling the purchase flow.")
			}

			else
				eLog.DEBUG(TAG, "[onPurchasesUpdated] error/${_billingResult.responseCode}")
		}
	}

	// Connection listener. It is invoked when the connection to the Google Play Billing service is set up
	// and when it is lost.
	private val billingClientStateListener = object : BillingClientStateListener
	{
		override fun onBillingSetupFinished(_billingResult: BillingResult)
		{
			eLog.DEBUG(TAG, "[onBillingSetupFinished]")
			if(_billingResult.responseCode == BillingClient.BillingResponseCode.OK)
			{
				// The BillingClient is ready. You can query purchases here.
				eLog.DEBUG(TAG, "[onBillingSetupFinished] QuerySKUDetails")
				// Both queries need a ready client, so they run only after a successful setup,
				// including after each reconnect.
				QuerySKU()
				QueryPurchases()
			}
		}

		override fun onBillingServiceDisconnected()
		{
			eLog.DEBUG(TAG, "[onBillingServiceDisconnected]")
			// Reconnects after 1000 ms, and again after every later disconnect, with no limit on
			// attempts.
			eUtilsUiThread.PostDelayed({ ConnectionStart() }, 1000)
		}
	}

	// Filled only by the product query callback, with fresh generated ids on every OK response, so
	// an id taken from an earlier list no longer matches after a re-query.
	private val purchasesInfo = ArrayList<ePurchaseInfo>()
	// Purchases being processed, matched by purchase token in HandlePurchase and removed by the
	// owner callbacks.
	private val operations = ArrayList<eOperationPurchase>()

	fun Init()
	{
		eLog.DEBUG(TAG, "[Init]")
		// Any early return here leaves billingClient null, which turns every later billing call
		// into a no-op.
		if(IsGooglePlayServicesAvailable() == false || eUtilsConst.IsEnterprise) return
		if(eUtilsConst.IsDebug) return

		// With pending purchases enabled, a pending purchase still reaches HandlePurchase, but it
		// is only logged there because its state is not PURCHASED.
		billingClient = BillingClient.newBuilder(eApplication.Instance())
				.setListener(purchasesUpdatedListener)
				.enablePendingPurchases()
				.build()

		ConnectionStart()
	}

	fun PurchaseStart(_context: eActivity<*>, _id: Int)
	{
		eLog.DEBUG(TAG, "[PurchaseStart] _id/$_id, sku/${purchasesInfo.firstOrNull { it.id == _id }?.sku}")

		// Does nothing if the id is not in purchasesInfo or its sku is missing from skuList.
		purchasesInfo.firstOrNull { it.id == _id }?.let { purchaseInfo ->
			skuList?.firstOrNull { it.sku == purchaseInfo.sku }?.let { skuDetail ->
				val billingFlowParams = BillingFlowParams.newBuilder()
										.setSkuDetails(skuDetail)
										.build()

				// responseCode is null when billingClient is null, and null is not OK, so that
				// case is logged too.
				val responseCode = billingClient?.launchBillingFlow(_context, billingFlowParams)?.responseCode
				if(responseCode != BillingClient.BillingResponseCode.OK)
					eLog.DEBUG(TAG, "[PurchaseStart] responseCode/$responseCode")
			}
		}
	}

	fun OnJNIEventHandle(_event: eJNIEvent)
	{
		// Each running purchase operation gets the native event.
		operations.forEach { it.OnJNIEventHandle(_event) }
	}

	override fun OnEvent(_event: eEvent)
	{
		operations.forEach { it.OnEvent(_event) }
	}

	private fun ConnectionStart()
	{
		eLog.DEBUG(TAG, "[ConnectionStart]")
		billingClient?.startConnection(billingClientStateListener)
	}

	private fun QuerySKU()
	{
		// Stops only when a client exists and is not ready; with a null client the query call
		// below is skipped by ?. anyway.
		if(billingClient?.isReady == false)
			return

		val skuList = ArrayList<String>()
		skuList.add(PURCHASE_1_MONTH)
		skuList.add(PURCHASE_1_YEAR)
		skuList.add(PURCHASE_MAX_1_MONTH)
		skuList.add(PURCHASE_MAX_1_YEAR)
		skuList.add(PURCHASE_ELITE_1_MONTH)
		skuList.add(PURCHASE_ELITE_1_YEAR)

		val params = SkuDetailsParams.newBuilder()
				.setSkusList(skuList)
				.setType(BillingClient.SkuType.INAPP)

		val skuDetailsListener = object : SkuDetailsResponseListener {
			override fun onSkuDetailsResponse(_billingResult: BillingResult, list: MutableList<SkuDetails>?) {
				eLog.DEBUG(TAG, "[onSkuDetailsResponse] responseCode = ${_billingResult.responseCode}")
				// An OK response rebuilds purchasesInfo from scratch; any other code retries the
				// whole query after 1000 ms, with no limit on attempts.
				if (_billingResult.responseCode == BillingClient.BillingResponseCode.OK)
				{
					//For being able to sort by monthly. have array with all available purchases
					purchasesInfo.clear()

					// Process the result.
					this@ePurchaseControl.skuList = list
					list?.forEach { details ->
						DumpSKUDetails(details)

						// Skus outside the six known ids give null and are skipped, but they still
						// stay in skuList.
						val purchaseInfo = when(details.sku)
						{
							PURCHASE_1_MONTH -> ePurchaseInfo(eIdGenerator.Generate(), 1, details.price, details.sku)
							PURCHASE_1_YEAR -> ePurchaseInfo(eIdGenerator.Generate(), 12, details.price, details.sku)

							PURCHASE_MAX_1_MONTH -> ePurchaseInfo(eIdGenerator.Generate(), 1, details.price, details.sku)
							PURCHASE_MAX_1_YEAR -> ePurchaseInfo(eIdGenerator.Generate(), 12, details.price, details.sku)

							PURCHASE_ELITE_1_MONTH -> ePurchaseInfo(eIdGenerator.Generate(), 1, details.price, details.sku)
							PURCHASE_ELITE_1_YEAR -> ePurchaseInfo(eIdGenerator.Generate(), 12, details.price, details.sku)

							else -> null
						}

						if(purchaseInfo != null)
						{
							// Discard multiple elements with the same sku
							if(purchasesInfo.firstOrNull { it.sku == purchaseInfo.sku } == null)
								purchasesInfo.add(purchaseInfo)
						}
					}

					if(purchasesInfo.size > 1)
						// Sorts ascending by period and keeps the response order among equal
						// periods; e.g. pro year (12), pro month (1), max month (1) become 1, 1,
						// 12 with pro month before max month.
						purchasesInfo.sortWith(Comparator<Any> { o1, o2 -> (o1 as ePurchaseInfo).periodInMonth.compareTo((o2 as ePurchaseInfo).periodInMonth) })

					eLog.DEBUG(TAG, "[onSkuDetailsResponse] sorted/${purchasesInfo.joinToString { it.periodInMonth.toString() }}")
				}
				else
					eUtilsUiThread.PostDelayed({ QuerySKU() }, 1000)
			}
		}

		billingClient?.querySkuDetailsAsync(params.build(), skuDetailsListener)
	}

	private fun QueryPurchases()
	{
		// A client that is not ready gets no query and no retry here; the next successful setup
		// calls this again.
		if(billingClient?.isReady == true)
		{
			val purchasesResponseListener = object : PurchasesResponseListener {
				override fun onQueryPurchasesResponse(_billingResult: BillingResult, _purchases: MutableList<Purchase>) {
					eLog.DEBUG(TAG, "[onQueryPurchasesResponse] responseCode/${_billingResult.responseCode}")
					// A failed query is retried after 1000 ms, with no limit on attempts.
					if (_billingResult.responseCode == BillingClient.BillingResponseCode.OK)
					{
						eLog.DEBUG(TAG, "[onQueryPurchasesResponse] purchasesList size/${_purchases.size}")
						_purchases.forEach { HandlePurchase(it) }
					}
					else
						eUtilsUiThread.PostDelayed({ QueryPurchases() }, 1000)
				}
			}

			billingClient?.queryPurchasesAsync(BillingClient.SkuType.INAPP, purchasesResponseListener)
		}
	}

	private fun HandlePurchase(purchase: Purchase)
	{
		eLog.DEBUG(TAG, "[HandlePurchase] ${purchase.skus.joinToString { it }}")
		if(purchase.purchaseState == Purchase.PurchaseState.PURCHASED)
		{
			eLog.DEBUG(TAG, "[HandlePurchase] PURCHASED")
			// The same purchase can arrive from both the update listener and the owned-purchase
			// query; the token check starts only one operation while the first is still held.
			val foundOperation = operations.firstOrNull { it.purchaseToken == purchase.purchaseToken }
			if(foundOperation == null && billingClient != null)
			{
				val operation = eOperationPurchase(this, eIdGenerator.Generate(), purchase.skus, purchase.purchaseToken, billingClient!!)
				// An operation that fails to start is stopped and not kept, so a later report of
				// the same token tries again.
				if(operation.Start() == true)
					operations.add(operation)
				else
				{
					eLog.DEBUG(TAG, "[HandlePurchase] can't start operation")
					operation.Stop()
				}
			}
		}
		else
			eLog.DEBUG(TAG, "[HandlePurchase] state is ${purchase.purchaseState}")
	}

	// Returns the live backing list, which is cleared and refilled whenever a product query
	// succeeds.
	fun PurchasesInfo(): List<ePurchaseInfo> = purchasesInfo

	private fun IsGooglePlayServicesAvailable(): Boolean
	{
		return (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(eApplication.Instance()) == ConnectionResult.SUCCESS)
	}

	override fun OnOperationComplete(_operation: eOperation)
	{
		eLog.DEBUG(TAG, "[OnOperationComplete]")
		// The finished operation drops out, so a later report of its token would start a new one.
		operations.remove(_operation)
	}

	override fun OnOperationFail(_operation: eOperation)
	{
		eLog.ERROR(TAG, "[OnOperationFail]")
		// The failed operation is dropped in the same way, so the purchase can be handled again
		// when it is next reported.
		operations.remove(_operation)
	}

	// Logs every SkuDetails field, one per line, during the product query.
	private fun DumpSKUDetails(details: SkuDetails)
	{
		eLog.DEBUG(TAG, "[DumpSKUDetails] description\t\t\t\t\t= ${details.description}")
		eLog.DEBUG(TAG, "[DumpSKUDetails] freeTrialPeriod\t\t\t\t= ${details.freeTrialPeriod}")
		eLog.DEBUG(TAG, "[DumpSKUDetails] introductoryPrice\t\t\t\t= ${details.introductoryPrice}")
		eLog.DEBUG(TAG, "[DumpSKUDetails] introductoryPriceAmountMicros\t= ${details.introductoryPriceAmountMicros}")
		eLog.DEBUG(TAG, "[DumpSKUDetails] introductoryPriceCycles\t\t= ${details.introductoryPriceCycles}")
		eLog.DEBUG(TAG, "[DumpSKUDetails] introductoryPricePeriod\t\t= ${details.introductoryPricePeriod}")
		eLog.DEBUG(TAG, "[DumpSKUDetails] originalJson\t\t\t\t\t= ${details.originalJson}")
		eLog.DEBUG(TAG, "[DumpSKUDetails] originalPrice\t\t\t\t\t= ${details.originalPrice}")
		eLog.DEBUG(TAG, "[DumpSKUDetails] originalPriceAmountMicros\t\t= ${details.originalPriceAmountMicros}")
		eLog.DEBUG(TAG, "[DumpSKUDetails] price\t\t\t\t\t\t\t= ${details.price}")
		eLog.DEBUG(TAG, "[DumpSKUDetails] priceAmountMicros\t\t\t\t= ${details.priceAmountMicros}")
		eLog.DEBUG(TAG, "[DumpSKUDetails] priceCurrencyCode\t\t\t\t= ${details.priceCurrencyCode}")
		eLog.DEBUG(TAG, "[DumpSKUDetails] sku\t\t\t\t\t\t\t= ${details.sku}")
		eLog.DEBUG(TAG, "[DumpSKUDetails] subscriptionPeriod\t\t\t= ${details.subscriptionPeriod}")
		eLog.DEBUG(TAG, "[DumpSKUDetails] title\t\t\t\t\t\t\t= ${details.title}")
		eLog.DEBUG(TAG, "[DumpSKUDetails] ----------------------------------------------------\n\n")
	}
}
