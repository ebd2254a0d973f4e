/*
 * Checks the executors that run a job in another bean container or thread.
 * BeanContainerJobExecutor installs its container only for the body, then restores whatever the
 * thread had before or removes its own. ExecutorsContainer sends local bodies to one executor and
 * remote bodies to another, here one backed by a new thread.
 */
package jetbrains.jetpass.hub2hub.executors

import java.util.concurrent.Executors
import jetbrains.jetpass.hub2hub.EmptyServletContext
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import webr.framework.controller.BeanContainer
import webr.framework.controller.WebLocalScope

class ExecutorsTest {

    private val first = BeanContainer(EmptyServletContext())
    private val second = BeanContainer(EmptyServletContext())

    @Test
    fun beanContainerExecutorRestoresThePreviousContainerOrRemovesItsOwn() {
        val executor = BeanContainerJobExecutor(second)
        assertSame(second, executor.execute { WebLocalScope.getContainer() })
        // The thread had no container before the job, so none is left after it.
        assertNull(WebLocalScope.getContainerDontCreate())

        WebLocalScope.setLocalBeanContainer(first)
        try {
            // A container installed before the job is back in place once the job ends.
            executor.execute { }
            assertSame(first, WebLocalScope.getContainerDontCreate())
        } finally {
            WebLocalScope.removeLocalBeanContainer()
        }
    }

    @Test
    fun executorsContainerSendsBodiesToTheirOwnExecutors() {
        // The container executor is wrapped in a thread executor, so remote bodies run on a new
        // thread with second installed.
        val remote = ThreadJobExecutor(BeanContainerJobExecutor(second), Executors.defaultThreadFactory())
        val executors = ExecutorsContainer(BeanContainerJobExecutor(first), remote)
        assertSame(first, executors.local { WebLocalScope.getContainer() })
        assertSame(second, executors.remote { WebLocalScope.getContainer() })
        assertNotSame(Thread.currentThread(), executors.remote { Thread.currentThread() })
    }
}
