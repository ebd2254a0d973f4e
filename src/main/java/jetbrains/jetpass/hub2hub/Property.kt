/*
 * Holds one named property value with equality based on name and value.
 */
package jetbrains.jetpass.hub2hub

public open class Property (public val name: String, public val value: Comparable<*>?) {

  public fun getValueString() = value?.toString()

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Comparing runtime classes means a subclass instance never equals a plain Property, even with
    // the same name and value.
    if (other?.javaClass != javaClass) return false

    other as Property

    if (name != other.name) return false
    if (value != other.value) return false

    return true
  }

  override fun hashCode(): Int {
    var result = name.hashCode()
    // A null value hashes as 0, which matches equals treating two null values as equal.
    result = 31 * result + (value?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return "(name: '$name', value: $value)"
  }

}
