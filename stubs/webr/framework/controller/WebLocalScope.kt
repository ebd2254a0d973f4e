// Stand-in for the host web framework's web local scope: the bean container of the current thread.
package webr.framework.controller

object WebLocalScope {

    val LOCAL_CONTAINER = ThreadLocal<BeanContainer>()

    fun setLocalBeanContainer(container: BeanContainer) = LOCAL_CONTAINER.set(container)

    fun removeLocalBeanContainer() = LOCAL_CONTAINER.remove()

    fun getContainerDontCreate(): BeanContainer? = LOCAL_CONTAINER.get()

    fun getContainer(): BeanContainer = getContainerDontCreate() ?: throw IllegalStateException("No web local scope on this thread")
}
