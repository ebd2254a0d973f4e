/*
 * Wraps the base environment with a migration mode in which every thread except those marked
 * through MIGRATION_THREAD receives read-only transactions, while garbage collection is suspended
 * and its transaction refused. startMigration and endMigration switch that mode around a volatile
 * flag, which close also resets. The companion keeps a single long high address in a dedicated
 * store, and it builds instances with their utilization profile already loaded.
 */
package jetbrains.exodus.env

import jetbrains.exodus.ByteIterable
import jetbrains.exodus.bindings.LongBinding
import jetbrains.exodus.bindings.StringBinding
import jetbrains.exodus.log.Log
import jetbrains.exodus.log.LogConfig
import mu.KLogging

class HubEnvironment(log: Log, ec: EnvironmentConfig) : EnvironmentImpl(log, ec) {

    /**
     * Volatile because the migrating thread writes it while other threads read it without any lock
     * when they start transactions.
     */
    @Volatile
    private var migrationInProgress = false

    /**
     * A read-only transaction is returned even when the caller asked for a writable one, and
     * cloneMeta is ignored in that case, so non-migration threads cannot get a writable
     * transaction while migration runs.
     */
    override fun beginTransaction(beginHook: Runnable?, exclusive: Boolean, cloneMeta: Boolean): TransactionBase {
        return if (isReadOnlyDuringImport()) {
            ReadonlyTransaction(this, exclusive, beginHook)
        } else {
            super.beginTransaction(beginHook, exclusive, cloneMeta)
        }
    }

    /**
     * Pair it with endMigration; until the flag is cleared, beginGCTransaction throws.
     */
    fun startMigration() {
        suspendGC()
        migrationInProgress = true
    }

    override fun beginGCTransaction(): ReadWriteTransaction {
        if (migrationInProgress) {
            throw IllegalStateException("Attempt to acquire GC transaction whereas migration is in-progress.")
        }
        return super.beginGCTransaction()
    }

    /**
     * With success false nothing changes: the flag stays set and GC stays suspended, so other
     * threads remain read-only until close.
     */
    fun endMigration(success: Boolean = true) {
        if (success) {
            migrationInProgress = false
            resumeGC()
        }
    }

    // The migrating thread itself keeps write access while a migration runs.
    fun isReadOnlyDuringImport(): Boolean {
        // Comparing against true treats an unset thread-local (null) as false.
        if (MIGRATION_THREAD.get() == true) {
            return false
        }
        return migrationInProgress
    }

    override fun close() {
        // This also clears the flag left behind by endMigration(false), so the environment leaves
        // read-only mode before the base close runs.
        if (migrationInProgress) {
            migrationInProgress = false
        }
        super.close()
    }

    companion object : KLogging() {

        private val HIGH_ADDRESS_STORE_NAME = "migrationHighAddressStore"
        private val HIGH_ADDRESS_KEY = StringBinding.stringToEntry("highAddress")
        /**
         * Threads that set this to true get normal transactions during migration; the value is per
         * thread, so each such thread must set and clear it itself.
         */
        val MIGRATION_THREAD = ThreadLocal<Boolean?>()

        /**
         * Opens or creates the store in its own committed transaction, so each caller then works
         * in a second, separate transaction.
         */
        private fun openStore(env: Environment): Store {
            return env.computeInTransaction { txn: Transaction ->
                env.openStore(HIGH_ADDRESS_STORE_NAME, StoreConfig.WITHOUT_DUPLICATES, txn)
            }
        }

        // A non-positive address removes the stored value.
        @JvmStatic
        fun setHighAddress(env: Environment, highAddress: Long) {
            // Logged at warn level on every call, including deletions such as the -1 passed by
            // clearHighAddress.
            logger.warn { "Saved high-address: $highAddress" }
            openStore(env).let { store: Store ->
                env.executeInTransaction { txn: Transaction ->
                    if (highAddress <= 0L) {
                        store.delete(txn, HIGH_ADDRESS_KEY)
                    } else {
                        // Example: setHighAddress(env, 4096) writes 4096 under the single key,
                        // while setHighAddress(env, 0) takes the delete branch instead.
                        store.putRight(txn, HIGH_ADDRESS_KEY, LongBinding.longToEntry(highAddress))
                    }
                }
            }
        }

        /**
         * Passes -1, which the non-positive rule turns into a delete, so loadHighAddress then
         * returns its -1 default.
         */
        fun clearHighAddress(env: Environment) {
            setHighAddress(env, -1L)
        }

        /**
         * Returns -1 when no value is stored; this cannot clash with a saved value, because
         * setHighAddress writes only positive addresses.
         */
        fun loadHighAddress(env: Environment): Long {
            val store = openStore(env)
            val highAddress = env.computeInReadonlyTransaction { txn: Transaction ->
                store.get(txn, HIGH_ADDRESS_KEY)?.let { ba: ByteIterable ->
                    LongBinding.entryToLong(ba)
                }
            }
            // Logs only when a stored value was found.
            highAddress?.let {
                logger.warn { "Loaded high-address: $highAddress" }
            }
            return highAddress ?: -1L
        }

        @JvmStatic
        fun createEnvironment(log: Log, envConfig: EnvironmentConfig): HubEnvironment {
            // The profile is loaded after construction, so callers receive the instance with it
            // already loaded.
            return HubEnvironment(log, envConfig).apply {
                gc.utilizationProfile.load()
            }
        }

        @JvmStatic
        fun createEnvironment(logConfig: LogConfig, envConfig: EnvironmentConfig): HubEnvironment {
            // Creates the log from both configs first, then delegates to the overload above.
            return createEnvironment(Environments.newLogInstance(logConfig, envConfig), envConfig)
        }
    }
}
