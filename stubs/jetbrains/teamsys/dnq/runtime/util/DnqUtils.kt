// Stand-in for DNQ's session helpers: the open transaction of the current thread's entity store
// stands in for both the persistent and the transient session.
package jetbrains.teamsys.dnq.runtime.util

import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.StoreTransaction
import jetbrains.jetpass.service.api.JetPassMainApp
import jetbrains.jetpass.spring.SpringUtils

object DnqUtils {

    private val jetPass: JetPassMainApp by SpringUtils.bean()

    fun getCurrentPersistentSession(): StoreTransaction =
        jetPass.store.currentTransaction ?: throw IllegalStateException("No open session")

    fun getCurrentTransientSession(): StoreTransaction = getCurrentPersistentSession()

    fun fromPersistentId(id: EntityId): TransientEntity =
        object : TransientEntity, Entity by getCurrentPersistentSession().getEntity(id) {}
}
