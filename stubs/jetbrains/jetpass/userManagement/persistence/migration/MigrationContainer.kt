// Stand-in for the host's schema migrations: they are not rebuilt, so there are none to apply.
package jetbrains.jetpass.userManagement.persistence.migration

class MigrationContainer {
    fun applyAll() {
    }
}
