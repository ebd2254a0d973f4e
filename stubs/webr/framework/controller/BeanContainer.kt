// Stand-in for the host web framework's bean container: the beans of one scope, each made on
// its first lookup by type with its no-argument constructor.
package webr.framework.controller

import java.io.Closeable
import javax.servlet.ServletContext

class BeanContainer(private val context: ServletContext) : Closeable {

    private val beans = LinkedHashMap<Class<*>, Any>()

    fun getContext(): ServletContext = context

    @Synchronized
    fun <T : Any> getBean(type: Class<T>): T =
        type.cast(beans.getOrPut(type) { type.getDeclaredConstructor().newInstance() })

    @Synchronized
    override fun close() {
        beans.values.filterIsInstance<Closeable>().forEach { it.close() }
        beans.clear()
    }
}
