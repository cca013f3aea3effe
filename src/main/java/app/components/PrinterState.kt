/*
 * A closed set of four printer states, where Connected carries a printer name and Error an error
 * code.
 */
package app.components

sealed class PrinterState {
    data class Connected(val printerName: String) : PrinterState()

    object Printing : PrinterState()

    data class Error(val errorCode: String) : PrinterState()

    object Idle : PrinterState()
}
