package n5

class MultiFieldValueClassRepresentation<Type : i6.j_2>(
    val underlyingPropertyNamesToTypes: List<Pair<M5.f_2, Type>>
) : s0_2<Type>() {
    private val underlyingTypesByName: Map<M5.f_2, Type>

    init {
        val map = underlyingPropertyNamesToTypes.toMap()
        // toMap keeps the last pair for a repeated name, so a smaller map means a duplicate name
        // was given.
        require(map.size == underlyingPropertyNamesToTypes.size) { "Some properties have the same names" }
        underlyingTypesByName = map
    }

    override fun a(name: M5.f_2) = name in underlyingTypesByName

    override fun toString(): String =
        "MultiFieldValueClassRepresentation(underlyingPropertyNamesToTypes=$underlyingPropertyNamesToTypes)"
}
