/*
 * Drives a Bluetooth printer screen: it checks permissions and adapter state, lists paired
 * devices, passes the selection and test prints to PrinterManager, and maps the outcomes to
 * PrinterState for the UI. The selection is kept in separate name and address flows, filled at
 * creation from the manager's saved values. Device listing and the initial refresh run on the IO
 * dispatcher.
 */
package printer

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class PrinterViewModel @Inject constructor(
    private val printerManager: PrinterManager,
    @ApplicationContext private val context: Context
) : ViewModel() {

    /**
     * Passes through the manager's own state, which is the app.components PrinterState type rather
     * than the printer.PrinterState used by uiState.
     */
    val state: StateFlow<app.components.PrinterState> = printerManager.state

    /**
     * Holds the outcome of the last user action; resetState is the only way back to Idle without
     * starting a new action.
     */
    private val _uiState = MutableStateFlow<PrinterState>(PrinterState.Idle)
    val uiState: StateFlow<PrinterState> = _uiState.asStateFlow()

    private val _devices = MutableStateFlow<List<BluetoothDevice>>(emptyList())
    val devices: StateFlow<List<BluetoothDevice>> = _devices.asStateFlow()

    private val _selectedName = MutableStateFlow<String?>(null)
    val selectedName: StateFlow<String?> = _selectedName.asStateFlow()

    private val _selectedAddress = MutableStateFlow<String?>(null)
    val selectedAddress: StateFlow<String?> = _selectedAddress.asStateFlow()

    init {
        viewModelScope.launch {
            // The saved MAC and name are read before refreshState runs, so the selection flows are
            // filled even if the refresh is slow.
            _selectedAddress.value = printerManager.getSavedPrinterMac()
            _selectedName.value = printerManager.getSavedPrinterName()
            withContext(Dispatchers.IO) { printerManager.refreshState() }
        }
    }

    val bluetoothPermissions: Array<String>
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            arrayOf(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        } else {
            arrayOf(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN)
        }

    fun hasBluetoothPermission(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) ==
                PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) ==
                PackageManager.PERMISSION_GRANTED
        } else {
            ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) ==
                PackageManager.PERMISSION_GRANTED
        }
    }

    fun isBluetoothEnabled(): Boolean {
        return try {
            // A missing service, a null adapter or any exception all count as disabled.
            val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
            manager?.adapter?.isEnabled ?: false
        } catch (e: Exception) {
            false
        }
    }

    fun onPrintTest() {
        // Busy is set before the coroutine starts, so the UI sees it at once; the when covers both
        // PrinterResult cases, so every finished print ends in TestSuccess or Error.
        _uiState.value = PrinterState.Busy
        viewModelScope.launch {
            val result = printerManager.printTestTicket()
            _uiState.value = when (result) {
                is PrinterResult.Success -> PrinterState.TestSuccess()
                is PrinterResult.Error -> PrinterState.Error(result.errorCode, result.message)
            }
        }
    }

    fun onSearchPrinters() {
        // Permission is checked before the adapter, so a user missing both sees PermissionDenied;
        // neither failed check starts a coroutine.
        if (!hasBluetoothPermission()) {
            _uiState.value = PrinterState.PermissionDenied
            return
        }
        if (!isBluetoothEnabled()) {
            _uiState.value = PrinterState.BluetoothDisabled
            return
        }
        _uiState.value = PrinterState.Busy
        viewModelScope.launch {
            // Only paired devices are fetched, on IO; the list is always published first, then an
            // empty list gives NoPrintersFound and any other gives Idle.
            val devices = withContext(Dispatchers.IO) { printerManager.getPairedDevices() }
            _devices.value = devices
            _uiState.value = if (devices.isEmpty()) PrinterState.NoPrintersFound else PrinterState.Idle
        }
    }

    fun onSelectPrinter(device: BluetoothDevice) {
        viewModelScope.launch {
            // The manager receives the device before its address and name are read, so a
            // SecurityException from those reads shows error IMP001 while the manager already
            // holds the device.
            printerManager.setPrinter(device)
            try {
                _selectedAddress.value = device.address
                _selectedName.value = device.name ?: "Impresora BT"
            } catch (se: SecurityException) {
                _uiState.value = PrinterState.Error("IMP001", "Sin permiso para leer BT")
            }
        }
    }

    fun resetState() {
        _uiState.value = PrinterState.Idle
    }

    fun deviceName(device: BluetoothDevice): String {
        // Falls back to a generic label when the name is null, and to the MAC address when reading
        // the name is not permitted.
        return try { device.name ?: "Impresora BT" } catch (se: SecurityException) { device.address }
    }
}
