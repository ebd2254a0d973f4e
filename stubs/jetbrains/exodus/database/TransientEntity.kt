// Stand-in for DNQ's transient entity.
package jetbrains.exodus.database

import jetbrains.exodus.entitystore.Entity

interface TransientEntity : Entity
