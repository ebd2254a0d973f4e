// Stand-in for the host's DNQ transaction helper: runs a body in a transaction of the current
// thread's entity store.
package jetbrains.jetpass.dnq

import jetbrains.jetpass.service.api.JetPassMainApp
import jetbrains.jetpass.spring.SpringUtils

private val jetPass: JetPassMainApp by SpringUtils.bean()

fun <T> legacyTransactional(body: () -> T): T {
    val txn = jetPass.store.beginTransaction()
    try {
        return body().also { txn.commit() }
    } finally {
        if (!txn.isFinished) txn.abort()
    }
}
