/*
 * Serializable navigation destinations: objects take no arguments, and data classes carry the ids
 * their screen needs, so every destination can be encoded with kotlinx.serialization.
 */
package app.fenvelor.pos.navigation

import kotlinx.serialization.Serializable

@Serializable
sealed class Screen {
    @Serializable object Login     : Screen()
    @Serializable object CymeRo : Screen()
    @Serializable object Pos       : Screen()
    @Serializable data class Checkout(val openOrderId: String) : Screen()
    @Serializable object Payment       : Screen()
    @Serializable object PrinterSettings : Screen()
    @Serializable object SalesHistory     : Screen()
    @Serializable object Tables           : Screen()
    @Serializable object Settings        : Screen()
    @Serializable object OnlineOrders    : Screen()
    /**
     * tableNumber defaults to 0, so a TableOrder can be built from the two ids alone.
     */
    @Serializable data class TableOrder(val tableId: String, val openOrderId: String, val tableNumber: Int = 0) : Screen()
}
