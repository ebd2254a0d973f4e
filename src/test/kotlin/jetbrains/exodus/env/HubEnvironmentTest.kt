/*
 * Checks HubEnvironment's migration mode and its stored high address, each test on a fresh
 * environment in its own temporary folder. While migrating, a GC transaction is refused and
 * ordinary transactions begin read-only. Ending with true makes them writable again, ending with
 * false leaves them read-only, and closing the environment clears the read-only-during-import
 * flag.
 */
package jetbrains.exodus.env

import jetbrains.exodus.log.LogConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class HubEnvironmentTest {

    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Lazy, so the folder is made inside the test, after the rule has set up tmp.
     */
    private val env by lazy { HubEnvironment.createEnvironment(LogConfig().setLocation(tmp.newFolder().path), EnvironmentConfig()) }

    /**
     * Begins and aborts a transaction only to learn whether it started read-only.
     */
    private fun beginsReadOnly() = env.beginTransaction().run { isReadonly.also { abort() } }

    @After
    fun close() {
        if (env.isOpen) env.close()
    }

    @Test
    fun migrationModeRules() {
        env.startMigration()
        assertThrows(IllegalStateException::class.java) { env.beginGCTransaction() }
        assertTrue(beginsReadOnly())
        env.endMigration(true)
        assertFalse(beginsReadOnly())

        env.startMigration()
        env.endMigration(false)
        assertTrue(beginsReadOnly())
        env.close()
        assertFalse(env.isReadOnlyDuringImport())
    }

    @Test
    fun highAddress() {
        // -1 means no high address is stored; clearing it and setting 0 both lead back to -1.
        assertEquals(-1L, HubEnvironment.loadHighAddress(env))
        HubEnvironment.setHighAddress(env, 42L)
        assertEquals(42L, HubEnvironment.loadHighAddress(env))
        HubEnvironment.clearHighAddress(env)
        assertEquals(-1L, HubEnvironment.loadHighAddress(env))
        HubEnvironment.setHighAddress(env, 42L)
        HubEnvironment.setHighAddress(env, 0L)
        assertEquals(-1L, HubEnvironment.loadHighAddress(env))
    }
}
