/*
 * Runs an action through a delegate executor as root inside a transaction, with the
 * migration-thread flag set and event listeners suspended, then re-syncs the caller's own session.
 */
package jetbrains.jetpass.hub2hub.executors

import jetbrains.exodus.entitystore.StoreTransaction
import jetbrains.exodus.env.HubEnvironment
import jetbrains.jetpass.dao.dnq.api.event.EventListener
import jetbrains.jetpass.dnq.legacyTransactional
import jetbrains.jetpass.service.api.HubPrincipalManager
import jetbrains.jetpass.userManagement.persistence.migration.RefactoringUtil
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import webr.framework.controller.WebLocalScope

class TransactionalJobExecutor(private val delegate: JobExecutor, private val manager: HubPrincipalManager) : JobExecutor {
    // Runs the action as root in its own transaction, with event listeners suspended
    override fun <V> execute(action: () -> V): V {

        // A caller session is looked up only when a local bean container exists, and it is flushed
        // before the action runs.
        val txn = if (WebLocalScope.getContainerDontCreate() == null) null else DnqUtils.getCurrentPersistentSession()
        txn?.apply { ensureFlushIsOk(this) }

        val value = delegate.execute {
            try {
                HubEnvironment.MIGRATION_THREAD.set(true)
                EventListener.suspend()
                legacyTransactional {
                    RefactoringUtil.forceTxnUpgrade()
                    manager.runAsRoot(action).also {
                        ensureFlushIsOk(DnqUtils.getCurrentPersistentSession())
                    }
                }
            } finally {
                EventListener.resume()
                HubEnvironment.MIGRATION_THREAD.remove()
            }
        }

        // After the action, the caller's transient session is reverted and upgraded again.
        txn?.apply {
            DnqUtils.getCurrentTransientSession().revert()
            RefactoringUtil.forceTxnUpgrade()
        }
        return value
    }

    /**
     * Unlike execute, this sets no migration flag, keeps listeners active and checks no flush.
     */
    fun <T> runOuterAction(body: () -> T): T =
            delegate.execute {
                legacyTransactional {
                    manager.runAsRoot(body)
                }
            }


    companion object {
        fun ensureFlushIsOk(txn: StoreTransaction) {
            // A false result from flush is treated as a parallel write and aborts with an
            // exception.
            if (!txn.flush()) {
                throw RuntimeException("Can't be! Parallel data writing is denied!")
            }
        }
    }
}
