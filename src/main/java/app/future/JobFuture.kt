/*
 * Bridges a coroutine Job to a ListenableFuture: whoever resolves underlying supplies the result,
 * and the job's completion handler turns cancellation or failure into the matching future outcome.
 */
package app.future

import androidx.concurrent.futures.ResolvableFuture
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.Job
import java.util.concurrent.CancellationException

class JobFuture<R>(val job: Job, val underlying: ResolvableFuture<R> = ResolvableFuture.create()) : ListenableFuture<R> by underlying {
    init {
        job.invokeOnCompletion { t: Throwable? ->
            if (t == null) {
                // A job that ends normally must already have resolved underlying, or this throws.
                require(underlying.isDone)
            }
            else if (t is CancellationException) {
                underlying.cancel(true)
            }
            else {
                underlying.setException(t.cause ?: t)
            }
        }
    }
    override fun isCancelled(): Boolean = underlying.isCancelled
}
