// Stand-in for the host server's main bean: it opens the server's Xodus entity store at the
// DATABASE_PATH of the thread that creates it, on a HubEnvironment, and holds its service principal.
package jetbrains.jetpass.service.api

import java.io.Closeable
import jetbrains.exodus.entitystore.PersistentEntityStoreImpl
import jetbrains.exodus.entitystore.PersistentEntityStores
import jetbrains.exodus.env.EnvironmentConfig
import jetbrains.exodus.env.HubEnvironment
import jetbrains.exodus.log.LogConfig
import jetbrains.jetpass.api.authority.AuthorityHolder

class JetPassMainApp : Closeable {

    val store: PersistentEntityStoreImpl = DATABASE_PATH.get()?.let { path ->
        PersistentEntityStores.newInstance(HubEnvironment.createEnvironment(LogConfig().setLocation(path), EnvironmentConfig()))
    } ?: throw IllegalStateException("DATABASE_PATH is not set")

    private val defaultService = object : AuthorityHolder {}

    fun getDefaultService(): AuthorityHolder = defaultService

    override fun close() {
        store.close()
        store.environment.close()
    }

    companion object {
        val DATABASE_PATH = ThreadLocal<String>()
    }
}
