/*
 * Describes a value class backed by several named properties, keeping their declared order and a
 * name-indexed map for lookup.
 */
package n5

import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.types.model.SimpleTypeMarker

class MultiFieldValueClassRepresentation<Type : SimpleTypeMarker>(
    val underlyingPropertyNamesToTypes: List<Pair<Name, Type>>
) {
    private val underlyingTypesByName: Map<Name, Type>

    init {
        val map = underlyingPropertyNamesToTypes.toMap()
        // toMap keeps one entry per name, so names [a, b, a] yield 2 entries against 3 pairs, and
        // construction fails.
        require(map.size == underlyingPropertyNamesToTypes.size) { "Some properties have the same names" }
        underlyingTypesByName = map
    }

    fun containsPropertyWithName(name: Name) = name in underlyingTypesByName

    override fun toString(): String =
        "MultiFieldValueClassRepresentation(underlyingPropertyNamesToTypes=$underlyingPropertyNamesToTypes)"
}
