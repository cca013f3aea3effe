/*
 * Renders a Bluetooth thermal-printer settings screen that is driven entirely by flows collected
 * from PrinterViewModel. It also has a row composable for paired devices and a helper for
 * permission results. Two separate state streams feed it. The connection state, imported from
 * app.components, fills the status card and gates the test-print button. The screen state,
 * imported under the alias PrinterUiState, picks at most one message card and the button's busy
 * spinner. User actions only call view-model methods or start intents, and the permission launcher
 * routes its answer back through handlePermissionResults, which starts a search once every
 * requested permission is granted.
 */
package printer

import android.bluetooth.BluetoothDevice
import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.BluetoothDisabled
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import app.components.AppButton
import app.components.ButtonVariant
import app.components.PrinterState
import app.components.PrinterStatusBadge
import kotlinx.coroutines.delay
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import printer.PrinterState as PrinterUiState
import theme.AppColors

/**
 * Builds a single LazyColumn in a fixed order: heading, status card, an optional message card,
 * search button, paired-device list, a spacer, and the test-print button. It recomposes whenever
 * any of the five collected flows emits, and onBack is wired only to the top bar's arrow.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PrinterSettingsScreen(
        onBack: () -> Unit,
        viewModel: PrinterViewModel = hiltViewModel(),
) {
    // Used only to start the system Bluetooth settings activity from the warning card and the
    // empty-result card.
    val context = LocalContext.current
    // Connection state of type app.components.PrinterState, which is distinct from the screen
    // state below despite the shared simple name; it drives the status card and whether test
    // printing is enabled.
    val connectedPrinter by viewModel.state.collectAsState()
    // Screen-level state through the local printer.PrinterState alias; it selects the message card
    // and the loading flag of the test-print button.
    val uiState by viewModel.uiState.collectAsState()
    val discoveredDevices by viewModel.devices.collectAsState()
    // Name and address of the chosen printer, and either may be null. The address marks which list
    // row is highlighted and is shown under a connected printer, while the name is echoed while
    // idle.
    val selectedName by viewModel.selectedName.collectAsState()
    val selectedAddress by viewModel.selectedAddress.collectAsState()

    // Remembered across recompositions and shared by the PermissionDenied card and the search
    // button, so every grant result goes through handlePermissionResults, whichever button asked.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { grants ->
        handlePermissionResults(viewModel, grants)
    }

    // Auto-hide errors and success messages after 3 seconds
    LaunchedEffect(uiState) {
        if (uiState is PrinterUiState.TestSuccess || uiState is PrinterUiState.Error) {
            // Because the effect is keyed on uiState, a different state arriving within the 3000
            // ms cancels this wait, so resetState runs only if the success or error state is still
            // current when the delay ends.
            delay(3000)
            viewModel.resetState()
        }
    }

    // Scaffold padding is folded into the list's contentPadding instead of a modifier, so the
    // first item starts below the top bar plus 8 dp (for example, a 64 dp inset becomes 72 dp),
    // and the bottom gets its inset plus 32 dp.
    Scaffold(
            topBar = {
                TopAppBar(
                        title = { Text("Impresora") },
                        navigationIcon = {
                            IconButton(onClick = onBack) {
                                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                            }
                        },
                        colors =
                                TopAppBarDefaults.topAppBarColors(
                                        containerColor = AppColors.screenBackground(),
                                ),
                )
            },
            containerColor = AppColors.screenBackground(),
    ) { paddingValues ->
        LazyColumn(
                contentPadding =
                        PaddingValues(
                                start = 16.dp,
                                top = paddingValues.calculateTopPadding() + 8.dp,
                                end = 16.dp,
                                bottom = paddingValues.calculateBottomPadding() + 32.dp,
                        ),
                verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item {
                Text(
                        text = "Impresora térmica",
                        style = MaterialTheme.typography.titleMedium,
                )
            }

            item {
                // The status card is always present, and its body switches on the connection state
                // with the badge above every variant.
                Card(
                        shape = MaterialTheme.shapes.medium,
                        colors =
                                CardDefaults.cardColors(
                                        containerColor = AppColors.cardBackground(),
                                ),
                ) {
                    Column(
                            modifier = Modifier.fillMaxWidth().padding(16.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // The badge receives the same connection state and an empty click handler,
                        // so tapping it does nothing on this screen.
                        PrinterStatusBadge(connectedPrinter, {})
                        // Binding the state to printer lets the Connected and Error branches read
                        // their properties through smart casts.
                        when (val printer = connectedPrinter) {
                            is PrinterState.Connected -> {
                                Text(
                                        text = printer.printerName,
                                        color = AppColors.textPrimary(),
                                        fontWeight = FontWeight.Bold,
                                        style = MaterialTheme.typography.titleMedium,
                                )
                                // Copied into a local so the null check can smart-cast it, since a
                                // delegated property cannot be smart-cast directly; a null address
                                // hides this line.
                                val address = selectedAddress
                                if (address != null) {
                                    Text(
                                            text = address,
                                            color = AppColors.textMuted(),
                                            fontFamily = FontFamily.Monospace,
                                            style = MaterialTheme.typography.labelSmall,
                                    )
                                }
                                // Fixed text; the paper width and resolution are not read from the
                                // connected device.
                                Text(
                                        text = "Papel 58mm · 203 dpi",
                                        color = AppColors.textMuted(),
                                        style = MaterialTheme.typography.labelSmall,
                                )
                            }
                            PrinterState.Idle -> {
                                // When a printer was chosen before but the connection is idle, its
                                // remembered name is shown as disconnected; for example, a stored
                                // name Alpha yields "Última: Alpha — desconectada".
                                Text(
                                        text =
                                                if (selectedName != null) {
                                                    "Última: $selectedName — desconectada"
                                                } else {
                                                    "Sin impresora activa"
                                                },
                                        color = AppColors.textMuted(),
                                        style = MaterialTheme.typography.titleMedium,
                                )
                                Text(
                                        text = "Empareja una impresora en Ajustes de Bluetooth",
                                        color = AppColors.textMuted(),
                                        style = MaterialTheme.typography.bodyMedium,
                                )
                            }
                            is PrinterState.Error -> {
                                // Shows the error code carried by the connection state, followed
                                // by a fixed hint about power and pairing.
                                Text(
                                        text = "Error ${printer.errorCode}",
                                        color = AppColors.errorText(),
                                        style = MaterialTheme.typography.titleMedium,
                                )
                                Text(
                                        text = "Verifica que la impresora esté encendida y emparejada",
                                        color = AppColors.textMuted(),
                                        style = MaterialTheme.typography.bodyMedium,
                                )
                            }
                            PrinterState.Printing -> {
                                // Printing shows only a status line, and the test-print button
                                // further down is disabled while in this state.
                                Text(
                                        text = "Imprimiendo...",
                                        color = AppColors.infoText(),
                                        style = MaterialTheme.typography.titleMedium,
                                )
                            }
                        }
                    }
                }
            }

            // Adds at most one item between the status card and the search button; states not
            // matched here, including Busy, fall to the empty else, and Busy appears only as the
            // button spinner.
            when (val uiStateValue = uiState) {
                is PrinterUiState.TestSuccess -> {
                    item {
                        Card(
                                shape = MaterialTheme.shapes.medium,
                                colors =
                                        CardDefaults.cardColors(
                                                containerColor = AppColors.successBackground(),
                                        ),
                        ) {
                            // The message comes from the state, and this card disappears when the
                            // auto-reset effect clears TestSuccess three seconds later.
                            Text(
                                    text = "✓ ${uiStateValue.message}",
                                    color = AppColors.successText(),
                                    modifier = Modifier.padding(12.dp),
                                    style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                    }
                }
                is PrinterUiState.Error -> {
                    item {
                        Card(
                                shape = MaterialTheme.shapes.medium,
                                colors =
                                        CardDefaults.cardColors(
                                                containerColor = AppColors.errorBackground(),
                                        ),
                        ) {
                            // Combines the code and message of the screen-state error; for
                            // example, code 5 with message "timeout" renders as "Error 5:
                            // timeout".
                            Text(
                                    text = "Error ${uiStateValue.code}: ${uiStateValue.message}",
                                    color = AppColors.errorText(),
                                    modifier = Modifier.padding(12.dp),
                                    style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                    }
                }
                is PrinterUiState.PermissionDenied -> {
                    // Shown when permissions were refused, giving a way to ask again without
                    // leaving the screen.
                    item {
                        Card(
                                shape = MaterialTheme.shapes.medium,
                                colors =
                                        CardDefaults.cardColors(
                                                containerColor = AppColors.warningBackground(),
                                        ),
                        ) {
                            Column(modifier = Modifier.padding(12.dp)) {
                                Text(
                                        text = "Activa los permisos de Bluetooth para conectar la impresora.",
                                        color = AppColors.warningText(),
                                        style = MaterialTheme.typography.bodyMedium,
                                )
                                Spacer(Modifier.height(8.dp))
                                // Requests the permission list held by the view model again; if
                                // every entry is granted, the search starts automatically through
                                // handlePermissionResults.
                                TextButton(
                                        onClick = {
                                            permissionLauncher.launch(viewModel.bluetoothPermissions)
                                        },
                                ) {
                                    Text("Conceder permisos")
                                }
                            }
                        }
                    }
                }
                is PrinterUiState.BluetoothDisabled -> {
                    item {
                        Card(
                                shape = MaterialTheme.shapes.medium,
                                colors =
                                        CardDefaults.cardColors(
                                                containerColor = AppColors.warningBackground(),
                                        ),
                        ) {
                            Row(
                                    modifier =
                                            Modifier
                                                    .fillMaxWidth()
                                                    .padding(horizontal = 16.dp, vertical = 12.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Icon(
                                        imageVector = Icons.Default.BluetoothDisabled,
                                        contentDescription = null,
                                        modifier = Modifier.size(24.dp),
                                        tint = AppColors.warningText(),
                                )
                                Spacer(Modifier.width(12.dp))
                                // weight(1f) gives the text column the remaining width, so the
                                // action button stays at the row's end.
                                Column(modifier = Modifier.weight(1f)) {
                                    Text(
                                            text = "Bluetooth apagado",
                                            color = AppColors.warningText(),
                                            style = MaterialTheme.typography.titleSmall,
                                    )
                                    Text(
                                            text = "Enciende el Bluetooth del dispositivo para buscar impresoras.",
                                            color = AppColors.warningText(),
                                            style = MaterialTheme.typography.bodySmall,
                                    )
                                }
                                // Opens the system Bluetooth settings screen through the standard
                                // settings action string. This does not switch Bluetooth on by
                                // itself, and the card remains until the screen state changes.
                                TextButton(
                                        onClick = {
                                            context.startActivity(Intent("android.settings.BLUETOOTH_SETTINGS"))
                                        },
                                ) {
                                    Text("Activar Bluetooth")
                                }
                            }
                        }
                    }
                }
                is PrinterUiState.NoPrintersFound -> {
                    item {
                        Card(
                                shape = MaterialTheme.shapes.medium,
                                colors =
                                        CardDefaults.cardColors(
                                                containerColor = AppColors.cardBackground(),
                                        ),
                        ) {
                            Column(
                                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                                    verticalArrangement = Arrangement.spacedBy(8.dp),
                                    horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                Icon(
                                        imageVector = Icons.Filled.Search,
                                        contentDescription = null,
                                        modifier = Modifier.size(32.dp),
                                        tint = AppColors.textMuted(),
                                )
                                Text(
                                        text = "No se encontraron impresoras emparejadas",
                                        color = AppColors.textPrimary(),
                                        style = MaterialTheme.typography.titleSmall,
                                )
                                Text(
                                        text = "Ve a Ajustes → Bluetooth en tu tablet, empareja tu impresora térmica y luego regresa aquí a buscar.",
                                        color = AppColors.textMuted(),
                                        style = MaterialTheme.typography.bodyMedium,
                                )
                                Spacer(Modifier.height(4.dp))
                                // Resets the screen state before leaving, so on return the
                                // empty-result card is gone and the user can search again with the
                                // button below.
                                OutlinedButton(
                                        onClick = {
                                            viewModel.resetState()
                                            context.startActivity(Intent("android.settings.BLUETOOTH_SETTINGS"))
                                        },
                                        border = BorderStroke(1.dp, AppColors.accent()),
                                ) {
                                    Text("Abrir ajustes de Bluetooth")
                                }
                            }
                        }
                    }
                }
                else -> {}
            }

            item {
                // Checks permission first. With permission it searches directly; otherwise it
                // requests permissions, and the search runs only from the grant callback when all
                // are allowed. Nothing in this file reacts to a denial.
                AppButton(
                        text = "Buscar impresoras disponibles",
                        onClick = {
                            if (viewModel.hasBluetoothPermission()) {
                                viewModel.onSearchPrinters()
                            } else {
                                permissionLauncher.launch(viewModel.bluetoothPermissions)
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        variant = ButtonVariant.Outline,
                        icon = rememberVectorPainter(Icons.Filled.Search),
                )
            }

            // Discovered devices list
            if (discoveredDevices.isNotEmpty()) {
                // The header and rows appear only when the device list is non-empty; an empty list
                // shows neither.
                item {
                    Text(
                            text = "Impresoras emparejadas",
                            style = MaterialTheme.typography.titleMedium,
                    )
                }
                // One row per discovered device. A row is highlighted when its address equals
                // selectedAddress, so a null selection highlights none, and choosing a row hands
                // that device to onSelectPrinter.
                items(discoveredDevices) { device ->
                    PrinterDeviceItem(
                            device = device,
                            isSelected = device.address == selectedAddress,
                            deviceName = viewModel.deviceName(device),
                            onSelect = { viewModel.onSelectPrinter(device) },
                    )
                }
            }

            // Extra gap on top of the list's 12 dp spacing, separating the test-print button from
            // the search area.
            item {
                Spacer(Modifier.height(8.dp))
            }

            item {
                // When enabled, the button calls onPrintTest. Its look and availability follow the
                // connection state, while its spinner follows the screen state.
                AppButton(
                        text = "Imprimir ticket de prueba",
                        onClick = { viewModel.onPrintTest() },
                        modifier = Modifier.fillMaxWidth(),
                        variant =
                                if (connectedPrinter is PrinterState.Connected) {
                                    // Primary styling applies only to a live connection; Idle
                                    // keeps the outline look yet still allows printing, and Error
                                    // or Printing disable the button.
                                    ButtonVariant.Primary
                                } else {
                                    ButtonVariant.Outline
                                },
                        // Enabled while a printer is connected or idle
                        enabled =
                                connectedPrinter is PrinterState.Connected ||
                                        connectedPrinter is PrinterState.Idle,
                        loading = uiState is PrinterUiState.Busy,
                        icon = rememberVectorPainter(Icons.Default.Print),
                )
            }
        }
    }
}

/**
 * Draws one paired device as a card showing its name, its address and a select action. The
 * isSelected flag alone switches the accent border, icon tint, bold name and the "Activa" label.
 * The button calls onSelect even for the row that is already selected.
 */
@Composable
private fun PrinterDeviceItem(
        device: BluetoothDevice,
        isSelected: Boolean,
        deviceName: String,
        onSelect: () -> Unit,
) {
    Card(
            shape = MaterialTheme.shapes.medium,
            colors =
                    CardDefaults.cardColors(
                            containerColor = AppColors.cardBackground(),
                    ),
            border = if (isSelected) BorderStroke(1.dp, AppColors.accent()) else null,
    ) {
        Row(
                modifier =
                        Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weighted so the name and address take the space left over after the select button.
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                            imageVector = Icons.Default.Print,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = if (isSelected) AppColors.accent() else AppColors.textMuted(),
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                            text = deviceName,
                            style = MaterialTheme.typography.bodyLarge,
                            color = if (isSelected) AppColors.textPrimary() else AppColors.textMuted(),
                            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                    )
                }
                // Shows the device's Bluetooth hardware address in monospace; this is the same
                // value compared against selectedAddress to decide isSelected.
                Text(
                        text = device.address,
                        style = MaterialTheme.typography.labelSmall,
                        color = AppColors.textMuted(),
                        fontFamily = FontFamily.Monospace,
                )
            }
            TextButton(onClick = onSelect) {
                Text(
                        text = if (isSelected) "Activa" else "Seleccionar →",
                        color = if (isSelected) AppColors.activeText() else AppColors.accent(),
                        style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}

/**
 * Receives the map from the multi-permission launcher and starts a search only if every entry is
 * true; any refusal is ignored here. An empty map also passes all { it }, so a search would start
 * in that case too.
 */
private fun handlePermissionResults(
        viewModel: PrinterViewModel,
        grants: Map<String, Boolean>,
) {
    val allGranted = grants.values.all { it }
    if (allGranted) {
        viewModel.onSearchPrinters()
    }
}
