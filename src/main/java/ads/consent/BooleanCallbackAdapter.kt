package ads.consent

/**
 * Passes the result on to the wrapped callback unchanged.
 */
class BooleanCallbackAdapter(private val callback: (Boolean) -> Unit) : (Boolean) -> Unit {

    override fun invoke(result: Boolean) {
        callback(result)
    }

}
