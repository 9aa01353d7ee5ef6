package app.purchase.ui

import android.app.Activity
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import ads.consent.PurchaseManager
import billing.repository.BannerAd
import billing.repository.BillingRepository
import com.android.billingclient.api.ProxyBillingActivity
import com.android.billingclient.api.SkuDetails
import com.qualelia.footballsession.model.Subscription
import d.a.a.a.b_2
import d.a.a.a.c_2
import d.a.a.a.e_2
import d.a.a.a.f_2
import d.a.a.a.i0
import d.a.a.a.j0
import d.a.a.a.j_2
import d.a.a.a.r
import java.util.ArrayList
import java.util.Arrays
import java.util.concurrent.CancellationException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import org.json.JSONException
import org.json.JSONObject

/**
 * Handles the subscribe button on the purchase detail screen. If the selected sku is already the
 * current one, it opens the store's subscription page. Otherwise it starts a purchase through the
 * billing client, replacing the current subscription when one exists.
 */
class SubscribeClickListener(val fragment : PurchaseDetailFragment) : View.OnClickListener {

    override fun onClick(v: View?) {

        // selectedSku is a static on PurchaseDetailFragment and must be set before any click; if
        // it is null, this line throws before anything else runs.
        if (PurchaseManager.isCurrentSku(PurchaseDetailFragment.selectedSku!!)) {
            val packageName : String = fragment.requireContext().packageName
            // ACTION_VIEW on an https URI needs an app that handles web links. Without one, the
            // exception is only printed and the click does nothing.
            try {
                fragment.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?package=" + packageName)))
            } catch (activityNotFoundException: ActivityNotFoundException) {
                activityNotFoundException.printStackTrace()
            }

        } else {

            // Set before the flow starts, so PurchaseObserver treats the next purchases update as
            // a result of this click. This listener never clears it, even when the flow stops
            // early below.
            fragment.isPurchaseInProgress = true
            val activity: Activity = fragment.requireActivity()
            // The current subscription, if any, is the one being replaced; its sku and purchase
            // token are used only as a pair.
            val old : Subscription? = PurchaseManager.currentSubscription
            val billingViewModel : BannerAd? = PurchaseManager.billingViewModel
            // With no billingViewModel, nothing happens at all, not even the log at the end.
            if (billingViewModel != null) {
                val skuDetails : SkuDetails? = PurchaseManager.selectedSkuDetails
                val offerToReplace : String? = old?.sku
                val purchaseTokenToReplace : String? = old?.purchaseToken
                // Builds the billing flow params and launches the purchase flow on the billing client
                run launch@{
                    if (skuDetails != null) {
                        val billingRepository : BillingRepository? = billingViewModel.billingRepository
                        if (billingRepository != null) {
                            var prorationMode : Int = billingViewModel.prorationMode.value()
                            var oldSku : String? = offerToReplace
                            var purchaseToken : String? = purchaseTokenToReplace

                            val mSkuDetailsParams : ArrayList<SkuDetails> = ArrayList()
                            mSkuDetailsParams.add(skuDetails)

                            // The old sku is only replaced when both the sku and its purchase token are known
                            if (oldSku == null || purchaseToken == null) {
                                oldSku = null
                                purchaseToken = null
                                // A proration mode of 0 is never written to the bundle, so a plain
                                // purchase carries no replacement fields.
                                prorationMode = 0
                            }

                            if (mSkuDetailsParams.isEmpty()) {
                                throw IllegalArgumentException("SkuDetails must be provided.")
                            }
                            for (i in 0 until mSkuDetailsParams.size) {
                                if (mSkuDetailsParams[i] == null) {
                                    throw IllegalArgumentException("SKU cannot be null.")
                                }
                            }

                            // Items may differ in d() or e() only when one side's d() is
                            // "play_pass_subs"; any other mix is rejected before the client is
                            // touched.
                            if (mSkuDetailsParams.size > 1) {
                                val first : SkuDetails = mSkuDetailsParams[0]
                                val firstType = first.d()

                                for (i in 0 until mSkuDetailsParams.size) {
                                    val otherType = mSkuDetailsParams[i].d()

                                    if (firstType != "play_pass_subs" && otherType != "play_pass_subs"
                                        && firstType != otherType) {
                                        throw IllegalArgumentException("SKUs should have the same type.")
                                    }
                                }

                                val firstPackageName = first.e()

                                for (i in 0 until mSkuDetailsParams.size) {
                                    val item : SkuDetails = mSkuDetailsParams[i]

                                    if (firstType != "play_pass_subs" && item.d() != "play_pass_subs"
                                        && firstPackageName != item.e()) {
                                        throw IllegalArgumentException("All SKUs must have the same package name.")
                                    }
                                }
                            }

                            val params = e_2()
                            // a is true whenever the first item's e() is non-empty. A true a on
                            // its own is enough to require the k capability below.
                            params.a = !mSkuDetailsParams[0].e().isEmpty()
                            params.b = null
                            params.e = null
                            params.c = oldSku
                            params.d = purchaseToken
                            params.f = prorationMode
                            params.g = mSkuDetailsParams
                            params.h = false

                            // The cast throws ClassCastException if the repository holds a b_2
                            // that is not a c_2.
                            val playStoreBillingClient : b_2 = billingRepository.playStoreBillingClient

                            val localBillingClient: c_2 = playStoreBillingClient as c_2
                            // When a() is false, r.l goes to d_4.b.a_4.a with a null second
                            // argument, and no request is built.
                            if (!localBillingClient.a()) {
                                localBillingClient.d_4.b.a_4.a(r.l, null)
                            } else {

                                val skuDetailsList : ArrayList<SkuDetails> = ArrayList()
                                skuDetailsList.addAll(params.g)
                                val firstSkuDetails : SkuDetails = skuDetailsList[0]
                                val skuType = firstSkuDetails.d()
                                val oldSkuToReplace : String? = params.c
                                // The capability checks run in this order and only the first
                                // failure is reported. Each failure passes its own r value and
                                // ends the flow.
                                if (skuType == "subs" && !localBillingClient.h) {
                                    d.c.b.c.e.e.a.b(
                                        "BillingClient",
                                        "Current client doesn't support subscriptions."
                                    )
                                    localBillingClient.d_4.b.a_4.a(r.n, null)
                                } else if (oldSkuToReplace != null && !localBillingClient.i) {
                                    d.c.b.c.e.e.a.b(
                                        "BillingClient",
                                        "Current client doesn't support subscriptions update."
                                    )
                                    localBillingClient.d_4.b.a_4.a(r.o, null)
                                } else if ((params.h || params.b != null || params.e != null
                                            || params.f != 0 || params.a) && !localBillingClient.k) {
                                    d.c.b.c.e.e.a.b(
                                        "BillingClient",
                                        "Current client doesn't support extra params for buy intent."
                                    )
                                    localBillingClient.d_4.b.a_4.a(r.g, null)
                                } else if (skuDetailsList.size > 1 && !localBillingClient.r_2) {
                                    d.c.b.c.e.e.a.b(
                                        "BillingClient",
                                        "Current client doesn't support multi-item purchases."
                                    )
                                    localBillingClient.d_4.b.a_4.a(r.p, null)
                                } else {
                                    // The joined item string is used only in log messages,
                                    // including the timeout and exception messages further down.
                                    var sku : String = ""
                                    for (i in 0 until skuDetailsList.size) {
                                        sku += skuDetailsList[i]
                                        if (i < skuDetailsList.size - 1) {
                                            sku += ", "
                                        }
                                    }
                                    d.c.b.c.e.e.a.a(
                                        "BillingClient",
                                        "Constructing buy intent for " + sku + ", item type: " + skuType
                                    )

                                    val future : Future<*>
                                    // With k, the request carries the extras bundle. Without k,
                                    // one of two simpler requests is used, chosen by whether an
                                    // sku is being replaced.
                                    if (localBillingClient.k) {
                                        val apiV9Supported : Boolean = localBillingClient.m
                                        val enablePendingPurchases : Boolean = localBillingClient.s
                                        val bundle = Bundle()
                                        bundle.putString("playBillingLibraryVersion", localBillingClient.b)
                                        if (params.f != 0) {
                                            bundle.putInt("prorationMode", params.f)
                                        }
                                        if (!TextUtils.isEmpty(params.b)) {
                                            bundle.putString("accountId", params.b)
                                        }
                                        if (!TextUtils.isEmpty(params.e)) {
                                            bundle.putString("obfuscatedProfileId", params.e)
                                        }
                                        if (params.h) {
                                            bundle.putBoolean("vr", true)
                                        }
                                        if (!TextUtils.isEmpty(params.c)) {
                                            bundle.putStringArrayList("skusToReplace", ArrayList(Arrays.asList(params.c)))
                                        }
                                        if (!TextUtils.isEmpty(params.d)) {
                                            bundle.putString("oldSkuPurchaseToken", params.d)
                                        }
                                        if (!TextUtils.isEmpty(null)) {
                                            bundle.putString("oldSkuPurchaseId", null)
                                        }
                                        if (!TextUtils.isEmpty(null)) {
                                            bundle.putString("paymentsPurchaseParams", null)
                                        }
                                        // enablePendingPurchases is sent only when both m and s
                                        // are true.
                                        if (apiV9Supported && enablePendingPurchases) {
                                            bundle.putBoolean("enablePendingPurchases", true)
                                        }

                                        val skuDetailsTokens : ArrayList<String> = ArrayList()
                                        val offerIdTokens : ArrayList<String> = ArrayList()
                                        val offerIds : ArrayList<String> = ArrayList()
                                        val offerTypes : ArrayList<Int> = ArrayList()
                                        var hasOfferIdToken : Boolean = false
                                        var hasOfferId : Boolean = false
                                        var hasOfferType : Boolean = false
                                        // Each item adds exactly one entry to each of the three
                                        // offer lists, even when the entry is empty or 0, so the
                                        // lists stay index-aligned with skuDetailsList. A list
                                        // goes into the bundle only if at least one entry is
                                        // non-empty or non-zero.
                                        for (i in 0 until skuDetailsList.size) {
                                            val details : SkuDetails = skuDetailsList[i]
                                            // Tokens are added only when non-empty, so
                                            // skuDetailsTokens can be shorter than the item list.
                                            if (!details.b.optString("skuDetailsToken").isEmpty()) {
                                                skuDetailsTokens.add(details.b.optString("skuDetailsToken"))
                                            }
                                            var offerIdToken : String = ""
                                            try {
                                                // The offer id token is parsed from details.a, while
                                                // the offer id and offer type come from details.b.
                                                offerIdToken = JSONObject(details.a).optString("offer_id_token")
                                            } catch (jsonException: JSONException) {
                                                // an unparsable json leaves the token empty
                                            }
                                            val offerId : String = details.b.optString("offer_id")
                                            val offerType : Int = details.b.optInt("offer_type")
                                            offerIdTokens.add(offerIdToken)
                                            hasOfferIdToken = hasOfferIdToken or !TextUtils.isEmpty(offerIdToken)
                                            offerIds.add(offerId)
                                            hasOfferId = hasOfferId or !TextUtils.isEmpty(offerId)
                                            offerTypes.add(offerType)
                                            hasOfferType = hasOfferType or (offerType != 0)
                                        }

                                        if (!skuDetailsTokens.isEmpty()) {
                                            bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens)
                                        }
                                        // A non-empty offer id token without p reports r.h and
                                        // abandons the flow, even though the bundle is already
                                        // partly filled.
                                        if (hasOfferIdToken) {
                                            if (!localBillingClient.p) {
                                                localBillingClient.d_4.b.a_4.a(r.h, null)
                                                return@launch
                                            }
                                            bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens)
                                        }
                                        if (hasOfferId) {
                                            bundle.putStringArrayList("SKU_OFFER_ID_LIST", offerIds)
                                        }
                                        if (hasOfferType) {
                                            bundle.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes)
                                        }

                                        val hasSkuPackageName : Boolean
                                        // hasSkuPackageName is one of the two conditions for
                                        // request version 15.
                                        if (!TextUtils.isEmpty(firstSkuDetails.e())) {
                                            bundle.putString("skuPackageName", firstSkuDetails.e())
                                            hasSkuPackageName = true
                                        } else {
                                            hasSkuPackageName = false
                                        }
                                        if (!TextUtils.isEmpty(null)) {
                                            bundle.putString("accountName", null)
                                        }

                                        if (skuDetailsList.size > 1) {
                                            val additionalSkus : ArrayList<String> = ArrayList(skuDetailsList.size - 1)
                                            val additionalSkuTypes : ArrayList<String> = ArrayList(skuDetailsList.size - 1)
                                            for (i in 1 until skuDetailsList.size) {
                                                additionalSkus.add(skuDetailsList[i].b())
                                                additionalSkuTypes.add(skuDetailsList[i].d())
                                            }
                                            bundle.putStringArrayList("additionalSkus", additionalSkus)
                                            bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes)
                                        }

                                        // PROXY_PACKAGE is read from the intent that started the
                                        // hosting activity. An unknown package is recorded as
                                        // "package not found" rather than stopping the purchase.
                                        if (!TextUtils.isEmpty(activity.intent.getStringExtra("PROXY_PACKAGE"))) {
                                            val proxyPackage : String? = activity.intent.getStringExtra("PROXY_PACKAGE")
                                            bundle.putString("proxyPackage", proxyPackage)
                                            try {
                                                bundle.putString(
                                                    "proxyPackageVersion",
                                                    localBillingClient.e.packageManager.getPackageInfo(proxyPackage!!, 0).versionName
                                                )
                                            } catch (nameNotFoundException: PackageManager.NameNotFoundException) {
                                                bundle.putString("proxyPackageVersion", "package not found")
                                            }
                                        }

                                        // The highest available version is chosen: 15 needs q plus
                                        // a package name on the first item, 9 needs m, and 7 is
                                        // used only for h. For example, q true with an empty
                                        // package name and m true gives 9.
                                        val apiVersion : Int =
                                            if (localBillingClient.q && hasSkuPackageName) 15
                                            else if (localBillingClient.m) 9
                                            else if (params.h) 7
                                            else 6

                                        // The same 5000 ms value is passed to e() and also used as
                                        // the wait limit on the result below.
                                        future = localBillingClient.e(
                                            i0(localBillingClient, apiVersion, firstSkuDetails, skuType, params, bundle),
                                            5000L,
                                            null
                                        )
                                    } else {
                                        future = if (oldSkuToReplace != null) {
                                            localBillingClient.e(j0(localBillingClient, params, firstSkuDetails), 5000L, null)
                                        } else {
                                            localBillingClient.e(j_2(localBillingClient, firstSkuDetails, skuType), 5000L, null)
                                        }
                                    }

                                    try {
                                        // get blocks the calling thread, which is the UI thread
                                        // for a click, for up to 5000 ms.
                                        val resultBundle : Bundle? = future.get(5000L, TimeUnit.MILLISECONDS) as Bundle?
                                        val responseCode : Int = d.c.b.c.e.e.a.d(resultBundle, "BillingClient")
                                        val debugMessage : String? = d.c.b.c.e.e.a.e(resultBundle, "BillingClient")
                                        // Any non-zero code is wrapped in a new f_2 with the debug
                                        // message and reported; no activity is started.
                                        if (responseCode != 0) {
                                            d.c.b.c.e.e.a.b(
                                                "BillingClient",
                                                "Unable to buy item, Error response code: " + responseCode
                                            )
                                            val billingResult = f_2()
                                            billingResult.a = responseCode
                                            billingResult.b = debugMessage
                                            localBillingClient.d_4.b.a_4.a(billingResult, null)
                                            return@launch
                                        }
                                        val intent = Intent(activity, ProxyBillingActivity::class.java)
                                        // The PendingIntent is handed to ProxyBillingActivity,
                                        // started from the hosting activity. The purchase outcome
                                        // is not seen in this method.
                                        intent.putExtra("BUY_INTENT", resultBundle!!.getParcelable<PendingIntent>("BUY_INTENT"))
                                        activity.startActivity(intent)
                                    } catch (exception: Exception) {
                                        if (exception is TimeoutException || exception is CancellationException) {
                                            d.c.b.c.e.e.a.b(
                                                "BillingClient",
                                                "Time out while launching billing flow: ; for sku: " + sku + "; try to reconnect"
                                            )
                                            localBillingClient.d_4.b.a_4.a(r.m, null)
                                        } else {
                                            d.c.b.c.e.e.a.b(
                                                "BillingClient",
                                                "Exception while launching billing flow: ; for sku: " + sku + "; try to reconnect"
                                            )
                                            localBillingClient.d_4.b.a_4.a(r.l, null)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Logged only when no sku details were selected; the other early exits above leave
                // no log here.
                if (skuDetails == null) {
                    Log.d("--BillingRepository", "SkyDetails is empty...")
                }
            }
        }
    }
}
