/*
 * Typed key for looking up an optional module capability by name.
 */
package n5

class ModuleCapability<T> (val name: String) {
    override fun toString() = name
}
