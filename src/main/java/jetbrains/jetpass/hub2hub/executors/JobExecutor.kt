package jetbrains.jetpass.hub2hub.executors

/**
 * Runs a job and returns its value.
 */
interface JobExecutor {
    fun <V> execute(action: () -> V): V
}
