/*
 * Lists resolution choices and parses them from text.
 */
package jetbrains.jetpass.hub2hub

public enum class ResolutionType {
  SKIP, MERGE, ASK, CREATE;

  override fun toString(): String {
    return name
  }

  companion object {
    @JvmStatic
    fun fromString(name: String?): ResolutionType {
      if (name == null || name.isEmpty()) throw IllegalArgumentException("Name is empty")
      // Matching ignores case, so "merge" gives MERGE; an unknown name throws rather than
      // returning null.
      return ResolutionType.values().find { it.toString().equals(name, true) } ?: throw IllegalArgumentException("Resolution not found for name: $name")
    }
  }
}
