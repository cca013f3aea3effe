package n5

class InlineClassRepresentation<Type : i6.j_2>(val underlyingPropertyName: M5.f_2, val underlyingType: Type) :
        s0_2<Type>() {

    /**
     * True only for the single underlying property name. Any other name gives false.
     */
    override fun a(name: M5.f_2): Boolean {
        return underlyingPropertyName == name
    }

    override fun toString(): String =
        "InlineClassRepresentation(underlyingPropertyName=$underlyingPropertyName, underlyingType=$underlyingType)"
}
