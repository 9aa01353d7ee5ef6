/*
 * A shared callback that does nothing when invoked.
 */
package ads.consent

object NoOpCallback : () -> Unit {

    override fun invoke() {}

}
