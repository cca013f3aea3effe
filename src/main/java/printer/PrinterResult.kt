package printer

/**
 * Resultado de operaciones de impresión.
 */
sealed class PrinterResult {
    object Success : PrinterResult()

    /**
     * Holds a code and a message for display.
     */
    data class Error(
        val errorCode: String,
        val message: String
    ) : PrinterResult()
}
