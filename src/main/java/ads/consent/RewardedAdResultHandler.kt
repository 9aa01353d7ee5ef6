/*
 * Turns an ad outcome into app actions. Success calls onResult(true) and, if requested, restores
 * AdManager.skipsLeft to 4. Failure never calls onResult and can leave the screen via back.
 */
package ads.consent

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

class RewardedAdResultHandler(
    private val onResult: (Boolean) -> Unit,
    private val resetSkips: Boolean,
    private val finishOnFail: Boolean,
    private val activity: AppCompatActivity
) : Function2<Boolean, String, Unit> {
    override fun invoke(success: Boolean, message: String) {
        if (success) {
            onResult(true)
            if (resetSkips)
                AdManager.skipsLeft = 4
        } else {
            if (finishOnFail)
                activity.onBackPressed()
            // A toast appears only for a non-empty message, while back navigation happens either
            // way when finishOnFail is set.
            if (message.isNotEmpty())
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
        }
    }

}
