// Stand-in for the host's DNQ transaction helper: runs a body in a transaction of the current
// thread's entity store.
package jetbrains.jetpass.dnq

import jetbrains.jetpass.service.api.JetPassMainApp
import webr.framework.controller.WebLocalScope

fun <T> legacyTransactional(body: () -> T): T {
    val txn = WebLocalScope.getContainer().getBean(JetPassMainApp::class.java).store.beginTransaction()
    try {
        return body().also { txn.commit() }
    } finally {
        if (!txn.isFinished) txn.abort()
    }
}
