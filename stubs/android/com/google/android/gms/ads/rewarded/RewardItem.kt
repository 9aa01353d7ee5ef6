// Stand-in for Google Mobile Ads SDK 20.x RewardItem (the reward's type and amount).
package com.google.android.gms.ads.rewarded

interface RewardItem {
    val type: String
    val amount: Int
}
