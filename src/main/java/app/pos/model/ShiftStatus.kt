package app.pos.model

enum class ShiftStatus(val value: String) {
    OPEN("abierto"),
    CLOSED("cerrado");

    companion object {
        /**
         * An unknown value falls back to OPEN instead of throwing.
         */
        fun fromValue(value: String): ShiftStatus = entries.firstOrNull { it.value == value } ?: OPEN
    }
}
