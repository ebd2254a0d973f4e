// Stand-in for the host's principal type.
package jetbrains.jetpass.api.authority

interface AuthorityHolder
