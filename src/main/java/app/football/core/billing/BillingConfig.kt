package app.football.core.billing

/**
 * The app's billing configuration, as MainActivity hands it to PurchaseFlow.
 */
typealias BillingConfig = ads.consent.AppBillingConfig
