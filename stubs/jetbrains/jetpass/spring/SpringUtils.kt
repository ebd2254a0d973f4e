// Stand-in for the host's Spring helpers: a property that reads, each time, the bean of its type
// from the current thread's bean container.
package jetbrains.jetpass.spring

import kotlin.properties.ReadOnlyProperty
import webr.framework.controller.WebLocalScope

object SpringUtils {

    inline fun <reified T : Any> bean(): ReadOnlyProperty<Any?, T> =
        ReadOnlyProperty { _, _ -> WebLocalScope.getContainer().getBean(T::class.java) }
}
