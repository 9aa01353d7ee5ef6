package ads.consent

import app.base.o

/**
 * Forwards every purchase list to the handler unchanged, empty lists included.
 */
class PurchasesListener(private val purchaseHandler: PurchaseManager) : o<List<Purchase>> {

    override fun a(purchases: List<Purchase>) {
        purchaseHandler.onPurchasesUpdated(purchases)
    }

}
