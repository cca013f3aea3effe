package app.pos.model

/**
 * There is no stored value, so the declaration order sets each ordinal.
 */
enum class TableStatus { FREE, OCCUPIED, CHECKOUT }
