// Stand-in for the host's entity event listeners: none are here, so there is nothing to suspend.
package jetbrains.jetpass.dao.dnq.api.event

object EventListener {
    fun suspend() {
    }

    fun resume() {
    }
}
