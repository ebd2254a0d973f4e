package jetbrains.jetpass.hub2hub.executors

import webr.framework.controller.BeanContainer
import webr.framework.controller.WebLocalScope

/**
 * Runs actions with [container] as the local bean container and restores the previous one afterwards.
 */
class BeanContainerJobExecutor(private val container: BeanContainer) : JobExecutor {
    override fun <V> execute(action: () -> V): V {
        val prev = WebLocalScope.LOCAL_CONTAINER.get()
        try {
            WebLocalScope.setLocalBeanContainer(container)
            return action.invoke()

        } finally {
            // Restores the outer container for nested calls; with none before, removes ours so it
            // does not stay on the thread after the action.
            if (prev != null) {
                WebLocalScope.setLocalBeanContainer(prev)
            } else {
                WebLocalScope.removeLocalBeanContainer()
            }
        }
    }

}
