// Stand-in for the host's metadata set-up: opens the database of the current thread's container.
package jetbrains.jetpass.userManagement.persistence

import jetbrains.jetpass.service.api.JetPassMainApp
import jetbrains.jetpass.spring.SpringUtils

private val jetPass: JetPassMainApp by SpringUtils.bean()

fun initXodusMetaData() {
    jetPass
}
