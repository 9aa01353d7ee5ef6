/*
 * Wraps a nullable callback so it can be invoked unconditionally; null does nothing.
 */
package ads.consent

class OptionalCallback(
    private val callback: (() -> Unit)?
) : () -> Unit {

    override fun invoke() {
        callback?.invoke()
    }

}
