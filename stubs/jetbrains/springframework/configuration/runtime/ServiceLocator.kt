// Stand-in for the host's Spring service locator: closes the bean container of the current thread.
package jetbrains.springframework.configuration.runtime

import webr.framework.controller.WebLocalScope

object ServiceLocator {

    fun closeLocal() = WebLocalScope.getContainer().close()
}
