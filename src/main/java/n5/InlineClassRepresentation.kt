/*
 * Describes an inline class by the name and type of its single underlying property.
 */
package n5

import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.types.model.SimpleTypeMarker

class InlineClassRepresentation<Type : SimpleTypeMarker>(val underlyingPropertyName: Name, val underlyingType: Type) {

    /**
     * True only when the given name equals that one property's name.
     */
    fun containsPropertyWithName(name: Name): Boolean {
        return underlyingPropertyName == name
    }

    override fun toString(): String =
        "InlineClassRepresentation(underlyingPropertyName=$underlyingPropertyName, underlyingType=$underlyingType)"
}
