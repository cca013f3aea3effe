/*
 * Screen states for the printer UI: idle, busy, a test success with a default message, a coded
 * error, and three blocking conditions.
 */
package printer

sealed class PrinterState {
    object Idle : PrinterState()
    object Busy : PrinterState()
    data class TestSuccess(val message: String = "Ticket impreso correctamente") : PrinterState()
    data class Error(val code: String, val message: String) : PrinterState()
    object NoPrintersFound : PrinterState()
    object PermissionDenied : PrinterState()
    object BluetoothDisabled : PrinterState()
}
