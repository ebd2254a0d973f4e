/*
 * Implements the servlet context interface as an inert placeholder: every query answers null,
 * zero, false or an empty enumeration, and every method that would register, store or log
 * something discards its input. It holds no per-instance state, so instances are interchangeable
 * and calls can come in any order. The only shared object is the empty enumeration in the
 * companion, which is returned where callers iterate over names.
 */
package jetbrains.jetpass.hub2hub

import java.io.InputStream
import java.net.URL
import java.util.Enumeration
import java.util.EventListener
import javax.servlet.Filter
import javax.servlet.FilterRegistration
import javax.servlet.RequestDispatcher
import javax.servlet.Servlet
import javax.servlet.ServletContext
import javax.servlet.ServletRegistration
import javax.servlet.SessionCookieConfig
import javax.servlet.SessionTrackingMode
import javax.servlet.descriptor.JspConfigDescriptor

class EmptyServletContext : ServletContext {

    /**
     * Null rather than an empty string, so callers that build paths from it must handle null.
     */
    override fun getContextPath(): String? = null

    override fun getContext(path: String): ServletContext? = null

    /**
     * All four version methods report 0, which matches no real servlet specification level.
     */
    override fun getMajorVersion() = 0

    override fun getMinorVersion() = 0

    override fun getEffectiveMajorVersion() = 0

    override fun getEffectiveMinorVersion() = 0

    override fun getMimeType(file: String): String? = null

    /**
     * Resource lookups all return null, meaning no resource is found for any path.
     */
    override fun getResourcePaths(path: String): MutableSet<String>? = null

    override fun getResource(path: String): URL? = null

    override fun getResourceAsStream(path: String): InputStream? = null

    override fun getRequestDispatcher(path: String): RequestDispatcher? = null

    override fun getNamedDispatcher(name: String): RequestDispatcher? = null

    @Deprecated("")
    override fun getServlet(name: String): Servlet? = null

    @Deprecated("")
    override fun getServlets(): Enumeration<Servlet>? = null

    @Deprecated("")
    override fun getServletNames(): Enumeration<String>? = null

    /**
     * All three log overloads drop the message and any exception, so nothing written here appears
     * in any log.
     */
    override fun log(message: String) {
    }

    @Deprecated("")
    override fun log(exception: Exception, message: String) {
    }

    override fun log(message: String, throwable: Throwable) {
    }

    override fun getRealPath(path: String): String? = null

    override fun getServerInfo(): String? = null

    override fun getInitParameter(name: String): String? = null

    /**
     * Unlike most getters this returns a non-null empty enumeration, so loops over parameter names
     * simply run zero times.
     */
    override fun getInitParameterNames(): Enumeration<String> = EMPTY_ENUMERATION

    /**
     * Returns false, which the interface defines as the parameter already being set, and the value
     * is not kept.
     */
    override fun setInitParameter(name: String, value: String) = false

    override fun getAttribute(name: String): Any? = null

    override fun getAttributeNames(): Enumeration<String> = EMPTY_ENUMERATION

    /**
     * Attributes are discarded, so getAttribute still returns null right after a setAttribute with
     * the same name.
     */
    override fun setAttribute(name: String, `object`: Any) {
    }

    override fun removeAttribute(name: String) {
    }

    override fun getServletContextName(): String? = null

    override fun getVirtualServerName(): String? = null

    /**
     * Registration methods return null instead of a Dynamic handle, so code that configures the
     * result must check for null first.
     */
    override fun addServlet(servletName: String, className: String): ServletRegistration.Dynamic? = null

    override fun addServlet(servletName: String, servlet: Servlet): ServletRegistration.Dynamic? = null

    override fun addServlet(servletName: String, clazz: Class<out Servlet>): ServletRegistration.Dynamic? = null

    override fun <T : Servlet> createServlet(clazz: Class<T>): T? = null

    override fun getServletRegistration(servletName: String): ServletRegistration? = null

    override fun getServletRegistrations(): MutableMap<String, ServletRegistration>? = null

    override fun addFilter(filterName: String, className: String): FilterRegistration.Dynamic? = null

    override fun addFilter(filterName: String, filter: Filter): FilterRegistration.Dynamic? = null

    override fun addFilter(filterName: String, clazz: Class<out Filter>): FilterRegistration.Dynamic? = null

    override fun <T : Filter> createFilter(clazz: Class<T>): T? = null

    override fun getFilterRegistration(filterName: String): FilterRegistration? = null

    override fun getFilterRegistrations(): MutableMap<String, FilterRegistration>? = null

    override fun getSessionCookieConfig(): SessionCookieConfig? = null

    /**
     * Session, listener and role configuration calls likewise have no effect.
     */
    override fun setSessionTrackingModes(sessionTrackingModes: MutableSet<SessionTrackingMode>) {
    }

    override fun getDefaultSessionTrackingModes(): MutableSet<SessionTrackingMode>? = null

    override fun getEffectiveSessionTrackingModes(): MutableSet<SessionTrackingMode>? = null

    override fun addListener(className: String) {
    }

    override fun <T : EventListener> addListener(t: T) {
    }

    override fun addListener(listenerClass: Class<out EventListener>) {
    }

    override fun <T : EventListener> createListener(clazz: Class<T>): T? = null

    override fun getJspConfigDescriptor(): JspConfigDescriptor? = null

    override fun getClassLoader(): ClassLoader? = null

    override fun declareRoles(vararg roleNames: String?) {
    }

    companion object {

        /**
         * One stateless instance is shared by both name getters; hasMoreElements is always false,
         * so a standard loop never reaches nextElement.
         */
        private val EMPTY_ENUMERATION = object : Enumeration<String> {

            override fun hasMoreElements() = false

            override fun nextElement(): String? = null
        }
    }
}
