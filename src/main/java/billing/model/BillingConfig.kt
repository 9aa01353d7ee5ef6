package billing.model

/**
 * The app's Play licence key, against which BillingRepository checks each purchase's signature.
 */
abstract class BillingConfig {
    abstract fun a(): String
    val base64PublicKey: String get() = a()
}
