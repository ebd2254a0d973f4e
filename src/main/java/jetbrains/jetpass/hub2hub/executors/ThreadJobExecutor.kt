/*
 * Runs each action through the delegate on a new thread from the factory, and blocks the caller
 * until that thread finishes.
 */
package jetbrains.jetpass.hub2hub.executors

import java.util.concurrent.ThreadFactory

class ThreadJobExecutor(private val delegate: JobExecutor, private val threadFactory: ThreadFactory) : JobExecutor {

    override fun <V> execute(action: () -> V): V {
        var value: V? = null
        var lastException: Throwable? = null
        val thread = threadFactory.newThread { value = delegate.execute(action) }
        // An exception escaping the thread is kept here and rethrown on the calling thread,
        // wrapped unless it is already a RuntimeException.
        thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, throwable -> lastException = throwable }
        thread.start()
        try {
            thread.join()
            lastException?.let {
                throw (it as? RuntimeException ?: RuntimeException(it))
            }
        } catch (e: InterruptedException) {
            // If the caller is interrupted while waiting, the worker thread is not stopped; only
            // the wait ends.
            throw RuntimeException(e)
        }

        @Suppress("UNCHECKED_CAST")
        return value as V
    }
}
