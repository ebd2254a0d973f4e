// Stand-in for the host's metadata set-up: opens the database of the current thread's container.
package jetbrains.jetpass.userManagement.persistence

import jetbrains.jetpass.service.api.JetPassMainApp
import webr.framework.controller.WebLocalScope

fun initXodusMetaData() {
    WebLocalScope.getContainer().getBean(JetPassMainApp::class.java)
}
