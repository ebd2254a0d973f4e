// Stand-in for the host's refactoring helpers: Xodus transactions begin writable, so there is
// nothing to upgrade.
package jetbrains.jetpass.userManagement.persistence.migration

object RefactoringUtil {
    fun forceTxnUpgrade() {
    }
}
