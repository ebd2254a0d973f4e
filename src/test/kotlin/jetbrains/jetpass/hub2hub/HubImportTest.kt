/*
 * Runs HubImport end to end on temporary folders. inHost rebuilds the host's thread state
 * (database path, bean container, open transaction) and tears it down afterwards, and use pairs
 * init with deinit around the jobs. The tests check five things: jobs write to the imported
 * database, not the host's; a failing job's exception reaches the caller and its writes are rolled
 * back; during migration jobs can still write while outer actions and fresh transactions are
 * read-only; the entity helpers work; and RootManager inside a job gives the imported server's
 * principal.
 */
package jetbrains.jetpass.hub2hub

import jetbrains.exodus.entitystore.PersistentEntityStores
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.env.HubEnvironment
import jetbrains.jetpass.dnq.legacyTransactional
import jetbrains.jetpass.hub2hub.executors.TransactionalJobExecutor
import jetbrains.jetpass.service.api.JetPassMainApp
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import webr.framework.controller.BeanContainer
import webr.framework.controller.WebLocalScope

class HubImportTest {

    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * The cast gives access to store and environmentTransaction, which the tests read.
     */
    private fun session() = DnqUtils.getCurrentPersistentSession() as PersistentStoreTransaction

    /**
     * Returns the new entity's id, not the entity.
     */
    private fun addUser(login: String) = session().newEntity("User").apply { setProperty("login", login) }.id

    private fun countUsers() = session().getAll("User").size()

    // Does the host's part, as the example does: its database, web local scope and open session.
    private fun <T> inHost(body: () -> T): T {
        JetPassMainApp.DATABASE_PATH.set(tmp.newFolder().path)
        WebLocalScope.setLocalBeanContainer(BeanContainer(EmptyServletContext()))
        try {
            return legacyTransactional(body)
        } finally {
            // The container is closed while it is still installed, because closeLocal looks it up
            // through the current scope; only then are the scope and path removed, so no later
            // test on this thread reuses them.
            ServiceLocator.closeLocal()
            WebLocalScope.removeLocalBeanContainer()
            JetPassMainApp.DATABASE_PATH.remove()
        }
    }

    /**
     * deinit runs even when the body or one of its assertions throws.
     */
    private fun <T> HubImport.use(body: (TransactionalJobExecutor) -> T): T {
        val executor = init()
        try {
            return body(executor)
        } finally {
            deinit()
        }
    }

    @Test
    fun importThroughFactoryRunsJobsAndClosesOnDeinit() {
        val path = tmp.newFolder().path
        inHost {
            addUser("host")
            HubImportFactory().create(path).use { executor ->
                executor.execute { addUser("alice"); addUser("bob") }
                // Each user gives a single login property, listed in the order the users were
                // added.
                assertEquals(listOf(listOf(Property("login", "alice")), listOf(Property("login", "bob"))),
                        executor.execute { session().getAll("User").map { it.getCommonProperties() } })
            }
            // the host's own session was flushed before the jobs ran
            assertEquals(1L, session().store.computeInReadonlyTransaction { it.getAll("User").size() })
        }
        // After inHost has closed everything, the import folder opened as a plain store holds only
        // the two users the jobs added, without the host's user.
        val store = PersistentEntityStores.newInstance(path)
        try {
            assertEquals(2L, store.computeInReadonlyTransaction { it.getAll("User").size() })
        } finally {
            store.close()
        }
    }

    @Test
    fun failingJobReachesCallerAndIsNotCommitted() {
        // A non-null start value, so the later null check proves that afterStart ran and found no
        // DATABASE_PATH on its thread.
        var pathAfterStart: String? = "not started"
        // Built directly with a RootManager and without inHost, so no host state exists on this
        // thread.
        val hubImport = object : HubImport(tmp.newFolder().path, RootManager()) {
            override fun afterStart() {
                super.afterStart()
                pathAfterStart = JetPassMainApp.DATABASE_PATH.get()
            }
        }
        hubImport.use { executor ->
            assertNull(pathAfterStart)
            val error = assertThrows(IllegalStateException::class.java) {
                executor.execute { addUser("alice"); throw IllegalStateException("job failed") }
            }
            assertEquals("job failed", error.message)
            // The user added before the throw is absent, so the failing job's writes were not
            // committed.
            assertEquals(0L, executor.execute { countUsers() })
        }
    }

    @Test
    fun jobWritesDuringMigrationWhileOthersAreReadOnly() {
        HubImport(tmp.newFolder().path, RootManager()).use { executor ->
            val env = executor.execute { session().store.environment as HubEnvironment }
            env.startMigration()
            try {
                executor.execute { addUser("alice") }
                assertEquals(1L, executor.execute { countUsers() })
                // Unlike execute, runOuterAction sees a read-only session while migration is on.
                assertTrue(executor.runOuterAction { session().environmentTransaction.isReadonly })
                val txn = env.beginTransaction()
                assertTrue(txn.isReadonly)
                txn.abort()
            } finally {
                // In finally, so the environment is writable again before use calls deinit.
                env.endMigration(true)
            }
        }
    }

    @Test
    fun entityHelpers() {
        HubImport(tmp.newFolder().path, RootManager()).use { executor ->
            executor.execute {
                val entity = session().newEntity("User")
                listOf("url", "extra", "login", "key").forEach { entity.setProperty(it, "$it-value") }
                // The properties come back as key, login, url whatever order they were set in, and
                // extra is left out.
                assertEquals(listOf("key", "login", "url").map { Property(it, "$it-value") }, entity.getCommonProperties())
                // An entity with no properties gives an empty list.
                assertEquals(emptyList<Property>(), session().newEntity("User").getCommonProperties())

                assertEquals("login-value", entity.id.toPersistentEntity().getProperty("login"))
                val transient = entity.id.toTransientEntity()
                assertEquals(entity.id, transient.id)
                assertEquals("key-value", transient.getProperty("key"))
            }
        }
    }

    @Test
    fun rootManagerGivesTheImportedServersPrincipal() {
        inHost {
            // Looked up in the host scope, before any import exists.
            val hostPrincipal = RootManager().getCurrentPrincipal()
            HubImportFactory().create(tmp.newFolder().path).use { executor ->
                executor.execute {
                    val principal = RootManager().getCurrentPrincipal()
                    assertNotSame(hostPrincipal, principal)
                    // Inside a job it is the default service of the JetPassMainApp in the job's
                    // container, not the host's principal.
                    assertSame(WebLocalScope.getContainer().getBean(JetPassMainApp::class.java).getDefaultService(), principal)
                }
            }
        }
    }
}
