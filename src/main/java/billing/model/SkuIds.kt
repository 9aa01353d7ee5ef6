package billing.model

/**
 * The SKU ids the app sells, by kind; BillingRepository queries and processes purchases by these lists.
 */
abstract class SkuIds {
    abstract fun a(): Int
    abstract fun b(): List<String>

    open val inappSkus: List<String> = listOf()
    val subsSkus: List<String> get() = b()
    open val consumableSkus: List<String> = listOf()
}
