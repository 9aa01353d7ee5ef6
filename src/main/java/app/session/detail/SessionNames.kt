package app.session.detail

import ads.consent.PurchaseManager
import androidx.appcompat.app.AppCompatActivity
import app.form.ItemAdapter

/**
 * ItemAdapter's and PurchaseManager's members under the names and arguments the session screens use.
 */
fun <T> ItemAdapter<T>.setItems(list: List<T>) = updateItems(list.toMutableList())

fun PurchaseManager.showRewardedAd(activity: AppCompatActivity, rewardedId: String, isRewarded: Boolean, onAdDismissed: (Boolean) -> Unit) =
    showRewardedAd(activity, rewardedId, completion = onAdDismissed)
