// Does the host's part: its database, web local scope and session, then an import beside them.
package example

import jetbrains.jetpass.dnq.legacyTransactional
import jetbrains.jetpass.hub2hub.EmptyServletContext
import jetbrains.jetpass.hub2hub.HubImportFactory
import jetbrains.jetpass.hub2hub.getCommonProperties
import jetbrains.jetpass.service.api.JetPassMainApp
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import webr.framework.controller.BeanContainer
import webr.framework.controller.WebLocalScope

/**
 * Expects the host database path, then the import database path, then any logins; with fewer than
 * two arguments it prints usage and stops.
 */
fun main(args: Array<String>) {
    if (args.size < 2) {
        println("usage: HOST_DB IMPORT_DB [LOGIN...]")
        return
    }
    // Set before the first bean lookup, because JetPassMainApp opens its store at the
    // DATABASE_PATH of the thread that creates it.
    JetPassMainApp.DATABASE_PATH.set(args[0])
    WebLocalScope.setLocalBeanContainer(BeanContainer(EmptyServletContext()))
    // The host transaction spans the whole import, so init, both jobs and deinit all run while the
    // host session is open.
    legacyTransactional {
        val hubImport = HubImportFactory().create(args[1])
        val executor = hubImport.init()
        executor.execute {
            // Each extra argument becomes a User in the session of the job, which belongs to the
            // imported database rather than the host's.
            args.drop(2).forEach { DnqUtils.getCurrentPersistentSession().newEntity("User").setProperty("login", it) }
        }
        executor.execute {
            DnqUtils.getCurrentPersistentSession().getAll("User").forEach { println(it.getCommonProperties()) }
        }
        hubImport.deinit()
    }
    // Closing the thread's bean container closes the beans it holds, the host JetPassMainApp and
    // its store among them.
    ServiceLocator.closeLocal()
}
