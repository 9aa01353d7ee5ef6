package app.future

import app.future.impl.utils.futures.ResultFuture
import app.future.impl.utils.futures.base.CancelledState
import com.google.common.util.concurrent.ListenableFuture
import g.a.s0
import g.a.w0
import java.util.concurrent.CancellationException

/**
 * Completion of the job drives the state of the wrapped future; every call except isCancelled is
 * delegated to it.
 */
class JobFuture<R>(val job: s0, val underlying: ResultFuture<R> = ResultFuture()) : ListenableFuture<R> by underlying {
    init {
        (job as w0).D(false, true) { t: Throwable? -> // args: cause: Throwable?
            if (t == null) {
                // Normal completion must find a result already set, or require throws
                // IllegalArgumentException.
                require(underlying.isDone)
            }
            else if (t is CancellationException) {
                underlying.cancel(true)
            }
            else {
                // Stores the inner cause when there is one, otherwise the throwable itself.
                underlying.setException(t.cause ?: t)
            }
        }
    }
    override fun isCancelled(): Boolean = underlying.state is CancelledState
}
