/*
 * Drives a single Bluetooth ESC/POS receipt printer and remembers which one in a preferences store
 * under a MAC key and a name key. Every print goes through withPrinter, which holds the mutex,
 * reconnects through getOrReconnectPrinter, runs the job and always disconnects afterwards. The
 * connection therefore lasts only as long as one job. setPrinter and refreshState share the same
 * lock. The mutex also orders updates to printerConnection and to the state flow that the UI
 * observes.
 */
package printer

import android.bluetooth.BluetoothDevice
import android.content.Context
import app.components.PrinterState
import app.pos.model.Customer
import app.pos.model.Sale
import app.pos.model.ShiftSummary
import app.fenvelor.pos.domain.model.TenantConfig
import androidx.datastore.preferences.core.edit
import com.dantsu.escposprinter.EscPosPrinter
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections
import com.dantsu.escposprinter.exceptions.EscPosConnectionException
import com.dantsu.escposprinter.exceptions.EscPosEncodingException
import dagger.hilt.android.qualifiers.ApplicationContext
import io.sentry.Breadcrumb
import io.sentry.Sentry
import io.sentry.SentryLevel
import java.time.LocalDateTime
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Gestiona el ciclo de vida de la impresora Bluetooth ESC/POS.
 */
@Singleton
class PrinterManager @Inject constructor(
    @ApplicationContext private val appContext: Context,
) {

    /**
     * Serializes connect, print and disconnect, so two jobs never write to the same socket at
     * once.
     */
    private val mutex = Mutex()
    private val _state = MutableStateFlow<PrinterState>(PrinterState.Idle)
    val state: StateFlow<PrinterState> = _state.asStateFlow()

    /**
     * Set only by tryConnect and cleared by setPrinter and getOrReconnectPrinter. After a print it
     * still points at a closed connection until the next reconnect discards it.
     */
    @Volatile
    private var printerConnection: BluetoothConnection? = null

    // ── API pública ───────────────────────────────────────────────────────────

    fun getPairedDevices(): List<BluetoothDevice> = try {
        // Both a null list and any exception, including a missing Bluetooth permission, give an
        // empty list, so callers never have to handle a failure here.
        BluetoothPrintersConnections().list?.map { it.device } ?: emptyList()
    } catch (_: SecurityException) {
        emptyList()
    } catch (_: Exception) {
        emptyList()
    }

    /**
     * Reads one snapshot of the stored preferences. It returns null when no printer has been
     * chosen yet.
     */
    suspend fun getSavedPrinterMac(): String? =
        appContext.printerDataStore.data.first()[savedPrinterMacKey]

    suspend fun getSavedPrinterName(): String =
        appContext.printerDataStore.data.first()[savedPrinterNameKey] ?: "Impresora BT"

    // Both take the print lock, so the shared connection is never replaced during a print.
    suspend fun setPrinter(device: BluetoothDevice) {
        // The old connection is closed and forgotten, and errors from closing it are ignored. The
        // next print finds the new device through the saved MAC.
        mutex.withLock {
            try {
                printerConnection?.disconnect()
            } catch (_: Exception) {
            }
            printerConnection = null
            try {
                // If reading the device name throws SecurityException, the edit is abandoned, so
                // neither key is written and the state shows an error with an empty message.
                appContext.printerDataStore.edit { prefs ->
                    prefs[savedPrinterMacKey] = device.address
                    prefs[savedPrinterNameKey] = device.name ?: "Impresora BT"
                }
                _state.value = PrinterState.Idle
            } catch (_: SecurityException) {
                _state.value = PrinterState.Error("")
            }
        }
    }

    suspend fun refreshState() {
        mutex.withLock {
            // Connects only to refresh the state through tryConnect's side effects, then drops the
            // link at once. With no matching printer the state ends up Idle or Error.
            getOrReconnectPrinter()?.disconnectPrinter()
        }
    }

    suspend fun printText(template: String): PrinterResult =
        withPrinter { printer -> printer.printAndCut(template) }

    suspend fun printSale(
        sale: Sale, tenant: TenantConfig,
        customer: Customer? = null, loyaltyPointsEarned: Int = 0,
        isCash: Boolean = false,
    ): PrinterResult = withPrinter { printer ->
        printer.printAndCut(buildSaleTicket(sale, tenant, customer, loyaltyPointsEarned))
        // The drawer pulse is sent only after the ticket has printed. Any failure is swallowed, so
        // the result stays Success.
        if (isCash) {
            try {
                // ESC p 0: pulso al cajón de dinero
                printerConnection?.write(byteArrayOf(0x1B, 0x70, 0x00, 0x19, 0xFA.toByte()))
                printerConnection?.send(100)
            } catch (_: Exception) {
            }
        }
    }

    suspend fun printShift(shift: ShiftSummary, config: TenantConfig): PrinterResult =
        withPrinter { printer -> printer.printAndCut(buildShiftCutTicket(shift, config)) }

    /**
     * take(16) trims the ISO timestamp to "yyyy-MM-ddTHH:mm", which fits the 32-column line.
     */
    suspend fun printTestTicket(): PrinterResult = withPrinter { printer ->
        printer.printAndCut(
            """
                [C]<b>TICKET DE PRUEBA</b>
                [C]PuntoVenta
                [C]--------------------------------
                [C]Si ves esto, la impresora
                [C]esta funcionando correctamente.
                [C]--------------------------------
                [C]${LocalDateTime.now().toString().take(16)}""".trimIndent()
        )
    }

    // ── Primitivas internas ───────────────────────────────────────────────────

    private suspend fun withPrinter(block: (EscPosPrinter) -> Unit): PrinterResult =
        mutex.withLock {
            // A failed lookup returns before the state is set to Printing, so the state stays
            // whatever getOrReconnectPrinter left.
            val printer = getOrReconnectPrinter() ?: return@withLock PrinterResult.Error("", "No se encontró impresora")
            return try {
                _state.value = PrinterState.Printing
                block(printer)
                // The state was just set to Printing, so the name normally comes from the
                // connection's device. A missing permission falls back to the fixed label.
                val name = (_state.value as? PrinterState.Connected)?.printerName
                    ?: printerConnection?.run { try { device.name } catch (_: SecurityException) { null } }
                    ?: "Impresora"
                _state.value = PrinterState.Connected(name)
                PrinterResult.Success
            } catch (e: EscPosConnectionException) {
                // A dropped connection is treated as Idle rather than Error, so the next call
                // simply reconnects.
                _state.value = PrinterState.Idle
                Sentry.captureException(e) { scope ->
                    scope.setTag("component", "printer")
                }
                PrinterResult.Error("", "Desconectada durante impresión")
            } catch (e: EscPosEncodingException) {
                _state.value = PrinterState.Error("")
                Sentry.captureException(e) { scope ->
                    scope.setTag("component", "printer")
                }
                PrinterResult.Error("", "Error de codificación")
            } catch (e: Exception) {
                _state.value = PrinterState.Error("")
                Sentry.captureException(e) { scope ->
                    scope.setTag("component", "printer")
                }
                PrinterResult.Error("", e.message ?: "Error desconocido")
            } finally {
                try {
                    // Runs on success and on every failure, so no job leaves the printer socket
                    // open.
                    printer.disconnectPrinter()
                } catch (_: Exception) {
                }
            }
        }

    private suspend fun getOrReconnectPrinter(): EscPosPrinter? {
        // Two separate snapshots are taken. The saved name is used only when the device itself
        // refuses to report its name.
        val savedMac = appContext.printerDataStore.data.first()[savedPrinterMacKey]
        val savedName = appContext.printerDataStore.data.first()[savedPrinterNameKey] ?: "Impresora"
        try {
            printerConnection?.disconnect()
        } catch (_: Exception) {
        }
        printerConnection = null

        // With no paired printer found, the state becomes Idle and the job gets null.
        val conn = findPairedConnection(savedMac)
            ?: run { _state.value = PrinterState.Idle; return null }

        // At most two attempts: after a failure it waits 600 ms and closes the half-opened
        // connection before retrying.
        return tryConnect(conn, savedMac, savedName) ?: run {
            delay(600)
            try {
                conn.disconnect()
            } catch (_: Exception) {
            }
            tryConnect(conn, savedMac, savedName)
        }
    }

    private suspend fun tryConnect(conn: BluetoothConnection, savedMac: String?, savedName: String): EscPosPrinter? = try {
        // Per the library constructor, these are the printer's dpi, the paper width in millimetres
        // and the characters per line. 32 columns matches the dashed rules in the tickets.
        EscPosPrinter(conn, 203, 58f, 32).also {
            val name = try {
                conn.device.name ?: "Impresora BT"
            } catch (_: SecurityException) {
                savedName
            }
            val mac = try {
                conn.device.address
            } catch (_: SecurityException) {
                savedMac ?: ""
            }
            // Writes back the values the device reports. An empty MAC is skipped, so a previously
            // saved address is kept.
            appContext.printerDataStore.edit { prefs ->
                if (mac.isNotEmpty()) prefs[savedPrinterMacKey] = mac
                prefs[savedPrinterNameKey] = name
            }
            printerConnection = conn
            _state.value = PrinterState.Connected(name)
        }
    } catch (_: SecurityException) {
        _state.value = PrinterState.Idle
        null
    } catch (_: EscPosConnectionException) {
        _state.value = PrinterState.Error("")
        null
    } catch (_: Exception) {
        _state.value = PrinterState.Error("")
        null
    }

    private fun findPairedConnection(savedMac: String?): BluetoothConnection? = try {
        if (savedMac != null) {
            // A saved MAC must match exactly. Without a saved MAC, the first paired printer is
            // used.
            BluetoothPrintersConnections().list?.firstOrNull { it.device.address == savedMac }
        } else {
            BluetoothPrintersConnections.selectFirstPaired()
        }
    } catch (_: Exception) {
        null
    }

    /** Imprime texto formateado y luego vacía la conexión abierta. */
    private fun EscPosPrinter.printAndCut(template: String) {
        val breadcrumb = Breadcrumb()
        breadcrumb.category = "printer"
        breadcrumb.message = "printAndSmartCut"
        breadcrumb.level = SentryLevel.INFO
        Sentry.addBreadcrumb(breadcrumb)
        // The second argument feeds 20 mm of paper after the text.
        this.printFormattedText(template, 20f)
        try {
            // The timeouts give the printer time to take the buffered bytes before and after the
            // feed and cut. Errors here are swallowed, so a failed cut does not turn a printed
            // ticket into an error.
            printerConnection?.send(1500)
            // ESC d 3 (avanza 3 líneas) y GS V 1 (corte parcial)
            printerConnection?.write(byteArrayOf(0x1B, 0x64, 0x03))
            printerConnection?.write(byteArrayOf(0x1D, 0x56, 0x01))
            printerConnection?.send(2000)
        } catch (_: Exception) {
        }
    }
}
