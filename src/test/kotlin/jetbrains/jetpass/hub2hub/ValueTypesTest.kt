/*
 * Covers the small value types. ResolutionType.fromString matches names in any case and rejects
 * null, empty and unknown names with separate messages. Property equality depends on name, value
 * and exact class, and its text form is fixed. EmptyServletContext accepts writes but keeps
 * nothing.
 */
package jetbrains.jetpass.hub2hub

import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class ValueTypesTest {

    @Test
    fun resolutionTypeFromString() {
        assertEquals(ResolutionType.MERGE, ResolutionType.fromString("mErGe"))
        // Null and the empty string both give the same message.
        for (name in listOf(null, "")) {
            assertEquals("Name is empty", assertThrows(IllegalArgumentException::class.java) { ResolutionType.fromString(name) }.message)
        }
        assertEquals("Resolution not found for name: drop",
                assertThrows(IllegalArgumentException::class.java) { ResolutionType.fromString("drop") }.message)
    }

    @Test
    fun propertyEquality() {
        val property = Property("login", "alice")
        assertEquals(Property("login", "alice"), property)
        assertEquals(Property("login", "alice").hashCode(), property.hashCode())
        assertNotEquals(Property("login", "bob"), property)
        assertNotEquals(Property("name", "alice"), property)
        // An anonymous subclass with the same name and value is not equal, so equals also compares
        // the class.
        assertNotEquals(object : Property("login", "alice") {}, property)
        assertEquals("(name: 'login', value: alice)", property.toString())
    }

    @Test
    fun emptyServletContextKeepsNothing() {
        val context = EmptyServletContext()
        context.setAttribute("a", "b")
        // setInitParameter reports false, while setAttribute is dropped without any signal.
        assertFalse(context.setInitParameter("a", "b"))
        assertNull(context.getAttribute("a"))
        assertNull(context.getInitParameter("a"))
        assertEquals(emptyList<String>(), Collections.list(context.attributeNames))
        assertEquals(emptyList<String>(), Collections.list(context.initParameterNames))
        // addServlet gives null rather than a registration.
        assertNull(context.addServlet("s", "javax.servlet.GenericServlet"))
    }
}
