/*
 * Prepares a database at a given location and later shuts it down, running both steps through
 * thread executors built on a bean container. During startup, init sets the database path on the
 * main app, loads the metadata and applies all migrations as root, then removes the path. init
 * returns a transactional executor that wraps the same thread executor and principal manager.
 * deinit closes the local service locator on a freshly created executor.
 */
package jetbrains.jetpass.hub2hub

import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import jetbrains.jetpass.hub2hub.executors.BeanContainerJobExecutor
import jetbrains.jetpass.hub2hub.executors.ThreadJobExecutor
import jetbrains.jetpass.hub2hub.executors.TransactionalJobExecutor
import jetbrains.jetpass.service.api.HubPrincipalManager
import jetbrains.jetpass.service.api.JetPassMainApp
import jetbrains.jetpass.spring.SpringUtils
import jetbrains.jetpass.userManagement.persistence.initXodusMetaData
import jetbrains.jetpass.userManagement.persistence.migration.MigrationContainer
import jetbrains.springframework.configuration.runtime.ServiceLocator
import webr.framework.controller.BeanContainer
import webr.framework.controller.WebLocalScope

private val jetPassMigrationContainer: MigrationContainer by SpringUtils.bean()

public open class HubImport private constructor (private val databaseLocation: String, private val manager: HubPrincipalManager, private val container: BeanContainer) {

  private val threadFactory: ThreadFactory = Executors.defaultThreadFactory()

  // Takes its bean container from the current web-local scope, so a live web scope must exist; the
  // two-argument form uses an empty servlet context instead.
  constructor(databaseLocation: String): this(databaseLocation, RootManager(), BeanContainer(WebLocalScope.getContainer().getContext()))
  constructor(databaseLocation: String, manager: HubPrincipalManager): this(databaseLocation, manager, BeanContainer(EmptyServletContext()))

  public open fun init(): TransactionalJobExecutor {
    val executor = createThreadJobExecutor()
    executor.execute {
      try {
        beforeStart(databaseLocation)
        onInit()
      } finally {
        // Runs in finally, so the path is removed even when metadata setup or a migration throws.
        afterStart()
      }
    }
    // The returned executor wraps the executor that ran startup, so later jobs share its container
    // and thread factory.
    return TransactionalJobExecutor(executor, manager)
  }

  public fun deinit() {
    // A new executor is built here rather than reusing the one handed out by init.
    createThreadJobExecutor().execute {
      onDeinit()
    }
  }

  protected open fun afterStart() {
    JetPassMainApp.DATABASE_PATH.remove()
  }

  protected open fun beforeStart(databaseLocation: String) {
    JetPassMainApp.DATABASE_PATH.set(databaseLocation)
  }

  protected open fun onInit() {
    initXodusMetaData()
    // With RootManager this just runs the block on the calling thread.
    manager.runAsRoot {
      jetPassMigrationContainer.applyAll()
    }
  }

  protected open fun onDeinit() {
    ServiceLocator.closeLocal()
  }

  private fun createThreadJobExecutor(): ThreadJobExecutor {
    return ThreadJobExecutor(BeanContainerJobExecutor(container), threadFactory)
  }
}
