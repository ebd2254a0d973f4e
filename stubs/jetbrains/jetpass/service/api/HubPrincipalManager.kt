// Stand-in for the host's principal manager interface.
package jetbrains.jetpass.service.api

interface HubPrincipalManager {
    fun <T> runAsRoot(body: () -> T): T
}
