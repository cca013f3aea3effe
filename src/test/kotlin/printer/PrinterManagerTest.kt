/*
 * Tests PrinterManager and buildSaleTicket on Robolectric, with a shadowed Bluetooth adapter that
 * has one bonded device named PT-210. The escpos.output system property names a temp file, which
 * the tests read back as printed lines, including markers such as "[corte]" and "[cajón]". Bytes
 * written to the device's RFCOMM socket are kept in received to show the job went over Bluetooth.
 * Each test starts with a cleared printerDataStore, and the tests check which MAC PrinterManager
 * saves after printing.
 */
package printer

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.os.Parcel
import androidx.datastore.preferences.core.edit
import app.components.PrinterState
import app.fenvelor.pos.domain.model.TenantConfig
import app.pos.model.PaymentMethod
import app.pos.model.Sale
import app.pos.model.SaleItem
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.PipedOutputStream
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PrinterManagerTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * JUnit 4 creates a new test-class instance per test, so each test gets a fresh, empty file.
     * The error tests rely on this when they expect an empty text.
     */
    private val paper = File.createTempFile("printer-output", ".txt")
    /**
     * Collects every byte written to the device's socket.
     */
    private val received = ByteArrayOutputStream()
    private lateinit var adapter: BluetoothAdapter
    private lateinit var printer: BluetoothDevice

    @Before
    fun pairPrinter() {
        System.setProperty("escpos.output", paper.path)
        // Grants the Bluetooth connect and scan permissions so the permission checks in the code
        // under test pass.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        printer = adapter.getRemoteDevice("00:11:22:33:44:55")
        shadowOf(printer).setName("PT-210")
        val parcel = Parcel.obtain().apply { writeInt(0x0680); setDataPosition(0) } // imaging, printer
        // The parcel holds only the class int and is rewound to 0 so createFromParcel reads it
        // back.
        shadowOf(printer).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(parcel))
        shadowOf(adapter).setBondedDevices(setOf(printer))
        // The device's RFCOMM socket: what the printer receives is kept in `received`.
        shadowOf(socket()).setOutputStream(object : PipedOutputStream() {
            // setOutputStream takes a PipedOutputStream, so both write overloads are overridden to
            // go to received instead of a pipe.
            override fun write(b: Int) = received.write(b)
            override fun write(b: ByteArray, off: Int, len: Int) = received.write(b, off, len)
        })
        // Clears saved printer settings so a MAC saved by another test cannot decide which printer
        // is used.
        runBlocking { app.printerDataStore.edit { it.clear() } }
    }

    /**
     * Gets the device's RFCOMM socket for the one service UUID used throughout these tests.
     */
    private fun socket() = printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"))

    @Test
    fun saleTicketPrintsOnTheSelectedPrinterAndOpensTheDrawer() = runBlocking {
        val manager = PrinterManager(app)
        manager.setPrinter(printer)
        val tenant = TenantConfig(
            name = "Abarrotes La Esquina", address = "Av. Juárez 12, Centro", phone = "5512345678",
            receiptHeader = "¡Bienvenido!", receiptFooter = "Gracias por su compra",
        )
        val sale = Sale(
            id = "s1", clientId = "c1", folio = 42, tenantId = "t1", employeeId = "e1", employeeName = "Laura Martínez",
            items = listOf(SaleItem("p1", "Café americano", 2, 25.0), SaleItem("p2", "Pan dulce", 1, 14.0, listOf("Extra azúcar"))),
            subtotal = 64.0, iva = 10.24, total = 74.24, paymentMethod = PaymentMethod.CASH, cashReceived = 100.0, change = 25.76,
        )

        // The sale is paid in cash with isCash set, and the expected lines end with the cut marker
        // followed by the drawer marker.
        assertEquals(PrinterResult.Success, manager.printSale(sale, tenant, isCash = true))

        // Printing connects to the device given to setPrinter, reports it by name, and saves its
        // MAC.
        assertEquals(PrinterState.Connected("PT-210"), manager.state.value)
        assertEquals("00:11:22:33:44:55", manager.getSavedPrinterMac())
        val lines = paper.readLines()
        // The amounts trace as 2 × 25.00 = 50.00, plus 14.00, giving a 64.00 subtotal; IVA at 16%
        // is 10.24, the total is 74.24, and the change is 100.00 − 74.24 = 25.76. The lines are 32
        // characters wide, with labels left and amounts right.
        val expected = listOf(
            "      Abarrotes La Esquina",
            "     Av. Juárez 12, Centro",
            "        Tel: 5512345678",
            "          ¡Bienvenido!",
            "Folio:                       #42",
            "Atiende:          Laura Martínez",
            "Café americano",
            "  2 x \$25.00              \$50.00",
            "Pan dulce",
            "  + Extra azúcar",
            "  1 x \$14.00              \$14.00",
            "Subtotal s/IVA:           \$64.00",
            "IVA (16%):                \$10.24",
            "TOTAL:                    \$74.24",
            "Pago:                   Efectivo",
            "Efectivo:                \$100.00",
            "Cambio:                   \$25.76",
            "     Gracias por su compra",
            "[corte]",
            "[cajón]",
        )
        // Filtering to the expected lines checks their text and order while ignoring separators
        // and any other lines the ticket prints.
        assertEquals(expected, lines.filter { it in expected })
        assertTrue(received.size() > 0)
    }

    @Test
    fun discountedSaleTicketShowsTheSubtotalBeforeTheDiscount() {
        val sale = Sale(
            id = "s2", clientId = "c2", folio = 43, tenantId = "t1", employeeId = "e1", employeeName = "Laura Martínez",
            items = listOf(SaleItem("p1", "Sándwich de jamón y queso", 1, 65.0), SaleItem("p2", "Té chai", 1, 40.0)),
            subtotal = 105.0, iva = 0.0, total = 94.5, discount = 10.5, paymentMethod = PaymentMethod.CARD,
        )

        // The ticket is checked as formatted text before printing, so the assertions see the raw
        // [L]/[R] column tags and <b> markup.
        val lines = buildSaleTicket(sale, TenantConfig(name = "Abarrotes La Esquina"), null, 0).lines()

        // 105.00 − 10.50 = 94.50: the subtotal is shown before the discount, the discount is shown
        // negative, and the total is bold.
        assertTrue(lines.containsAll(listOf("[L]Subtotal:[R]\$105.00", "[L]Descuento:[R]-\$10.50", "[L]<b>TOTAL:[R]\$94.50</b>")))
    }

    @Test
    fun testTicketTakesTheFirstPairedPrinterWhenNoneIsSelected() = runBlocking {
        val manager = PrinterManager(app)

        // No printer was set and the data store is empty, so the manager takes the first bonded
        // device and saves its MAC.
        assertEquals(PrinterResult.Success, manager.printTestTicket())

        assertEquals("00:11:22:33:44:55", manager.getSavedPrinterMac())
        val lines = paper.readLines()
        val expected = listOf("        TICKET DE PRUEBA", "           PuntoVenta", "-".repeat(32), "   Si ves esto, la impresora")
        // The header comes first and the cut marker is the last line.
        assertEquals(expected, lines.take(4))
        assertEquals("[corte]", lines.last())
    }

    @Test
    fun noPairedPrinterGivesAnError() = runBlocking {
        // With no bonded devices there is nothing to fall back to, so the state stays Idle and
        // nothing reaches the paper file.
        shadowOf(adapter).setBondedDevices(emptySet())
        val manager = PrinterManager(app)

        assertEquals(PrinterResult.Error("", "No se encontró impresora"), manager.printTestTicket())

        assertEquals(PrinterState.Idle, manager.state.value)
        assertEquals("", paper.readText())
    }

    @Test
    fun failingConnectionGivesAnError() = runBlocking {
        val manager = PrinterManager(app)
        manager.setPrinter(printer)
        // Makes the socket's connect throw an IOException. Printing then fails, the state becomes
        // Error with an empty message, and the result carries the not-found message.
        shadowOf(socket()).setConnectException(IOException("sin respuesta"))
        socket().close()

        assertEquals(PrinterResult.Error("", "No se encontró impresora"), manager.printTestTicket())

        assertEquals(PrinterState.Error(""), manager.state.value)
        assertEquals("", paper.readText())
    }
}
