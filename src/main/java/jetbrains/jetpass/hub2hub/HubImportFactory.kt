/*
 * Open factory that builds a HubImport from a database path, so subclasses can return another
 * import.
 */
package jetbrains.jetpass.hub2hub

public open class HubImportFactory {
  public open fun create(dbPath: String): HubImport {
    return HubImport(dbPath)
  }
}
