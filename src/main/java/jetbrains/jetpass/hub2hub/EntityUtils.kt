/*
 * Extension helpers that read a fixed set of identifying properties from an entity and resolve an
 * entity id through the current persistent transaction.
 */
package jetbrains.jetpass.hub2hub

import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.PersistentEntity
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.teamsys.dnq.runtime.util.DnqUtils

public fun Entity.getCommonProperties(): List<Property> {
  val names = listOf("key", "name", "login", "url")
  // Names whose property is null are dropped, so an entity with only a login and a url yields two
  // entries, in the order of the names list.
  return names.map { name -> name to getProperty(name) }.filter { (_, value) -> value != null }.map { (name, value) ->
    Property(name, value)
  }
}

/**
 * Goes through the persistent entity first, so it needs the same current session as
 * toPersistentEntity.
 */
public fun EntityId.toTransientEntity(): TransientEntity {
  return DnqUtils.fromPersistentId(toPersistentEntity().id)
}

/**
 * The cast fails unless the current persistent session is a PersistentStoreTransaction.
 */
public fun EntityId.toPersistentEntity(): PersistentEntity {
  val txn = DnqUtils.getCurrentPersistentSession() as PersistentStoreTransaction
  return txn.store.getEntity(this)
}
