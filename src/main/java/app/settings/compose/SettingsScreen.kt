/*
 * Renders the settings screen as one scrolling list of sections: business, printer, ticket,
 * connection, session and about. Each value shown comes from state flows on a SettingsViewModel,
 * collected as Compose state, so any change in the view model redraws the affected rows. User
 * actions either call view-model methods or invoke the navigation callbacks the caller passes in.
 * Two remembered local flags sit outside the list and overlay it when set: one for the receipt
 * preview and one for the logout confirmation dialog. Logging out either clears data at once or
 * asks for confirmation first, depending on the number of pending sales.
 */
package app.settings.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import app.fenvelor.pos.domain.model.TenantConfig
import app.components.AppButton
import app.components.ButtonVariant
import app.components.PrinterState
import app.components.PrinterStatusBadge
import support.SupportContact
import theme.AppColors

/**
 * Section title with 16dp of space above it and a 1dp divider below it. It is internal rather than
 * private, so other files in this module can reuse it.
 */
@Composable
internal fun SettingsSectionHeader(title: String) {
    Spacer(Modifier.height(16.dp))
    Text(
        text = title,
        style = MaterialTheme.typography.labelLarge,
        color = AppColors.textSecondary(),
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 4.dp),
    )
    HorizontalDivider(thickness = 1.dp, color = AppColors.divider())
}

/**
 * Row with a label on the left and a switch on the right. The row does not keep the toggle state
 * itself; the caller must flip the value it passes as `checked`, or the switch will not move.
 */
@Composable
private fun SettingsSwitchRow(label: String, checked: Boolean, onToggle: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the label all the width the switch leaves free, so a long label wraps
        // instead of pushing the switch off the row.
        Text(
            text = label,
            style = MaterialTheme.typography.bodyMedium,
            color = AppColors.textPrimary(),
            modifier = Modifier.weight(1f),
        )
        // The new value the switch requests is discarded and only onToggle is called. The switch
        // then shows whatever `checked` the next recomposition supplies.
        Switch(
            checked = checked,
            onCheckedChange = { onToggle() },
            colors = SwitchDefaults.colors(
                checkedThumbColor = AppColors.surface(),
                checkedTrackColor = AppColors.textMuted(),
                uncheckedThumbColor = AppColors.textSecondary(),
                uncheckedTrackColor = AppColors.divider(),
            ),
        )
    }
}

/**
 * Read-only label/value pair. The value colour defaults to the secondary text colour, and the plan
 * and connection rows override it.
 */
@Composable
private fun SettingsInfoRow(label: String, value: String, valueColor: Color = AppColors.textSecondary()) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.bodyMedium,
            color = AppColors.textPrimary(),
        )
        Text(
            text = value,
            style = MaterialTheme.typography.bodyMedium,
            color = valueColor,
        )
    }
}

/**
 * Printer status row. The badge and the text button both call the same onConfigure callback, so
 * tapping either one opens printer configuration.
 */
@Composable
private fun PrinterRowItem(
    printerState: PrinterState,
    onConfigure: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        PrinterStatusBadge(
            state = printerState,
            onClick = onConfigure,
        )
        TextButton(onClick = onConfigure) {
            Text(
                text = "Configurar impresora",
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/**
 * Turns an epoch-millisecond timestamp into relative Spanish text. A value of 0 means no sync has
 * happened and returns "Nunca". Integer division floors the result: 90 s gives minutes=1, so "hace
 * 1 minuto"; 150 min gives hours=2, so "hace 2 horas"; 24 h or more gives "hace más de 1 día".
 */
private fun formatLastSyncTime(lastSyncMs: Long): String {
    if (lastSyncMs == 0L) return "Nunca"
    // Reads the wall clock at call time, so the text only advances when this row recomposes. A
    // timestamp later than now makes elapsed negative, which falls into the "hace un momento"
    // branch.
    val elapsed = System.currentTimeMillis() - lastSyncMs
    val minutes = elapsed / 60_000L
    val hours = elapsed / 3_600_000L
    return when {
        minutes < 1L -> "hace un momento"
        minutes < 60L -> "hace $minutes ${if (minutes == 1L) "minuto" else "minutos"}"
        hours < 24L -> "hace $hours ${if (hours == 1L) "hora" else "horas"}"
        else -> "hace más de 1 día"
    }
}

/**
 * The opt-in is needed for the Material3 TopAppBar. By default the view model is obtained through
 * Hilt, and a caller can pass its own instead.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    onNavigateToPrinter: () -> Unit,
    onNavigateToCymeRo: () -> Unit,
    onLoggedOut: () -> Unit,
    viewModel: SettingsViewModel = hiltViewModel(),
) {
    // Every flow read here is collected for the whole screen, so a change to any of them
    // recomposes SettingsScreen.
    val printerState by viewModel.printerStatus.collectAsState()
    val isOnline by viewModel.online.collectAsState()
    val lastSync by viewModel.lastSyncTime.collectAsState()
    val pendingCount by viewModel.pendingSalesCount.collectAsState()
    val applyIva by viewModel.applyIva.collectAsState()
    val loyaltyQrEnabled by viewModel.loyaltyQrEnabled.collectAsState()
    // tenantConfig is used only by the receipt preview sheet.
    val tenantConfig: TenantConfig by viewModel.tenantConfig.collectAsState()

    // Both flags use plain remember, so they survive recomposition but reset to false if the
    // composition is recreated, for example after a configuration change.
    var showLogoutConfirm by remember { mutableStateOf(false) }
    var showReceiptPreview by remember { mutableStateOf(false) }
    // The context is kept for SupportContact.openReport in the about section.
    val context = LocalContext.current

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Configuración") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = AppColors.background()),
            )
        },
        containerColor = AppColors.background(),
    ) { innerPadding ->
        LazyColumn(
            contentPadding = PaddingValues(
                start = 16.dp,
                top = innerPadding.calculateTopPadding(),
                end = 16.dp,
                bottom = innerPadding.calculateBottomPadding() + 32.dp,
            ),
        ) {
            // ── Tu negocio ────────────────────────────────────────────
            item {
                SettingsSectionHeader("TU NEGOCIO")
            }
            item {
                // tenantName is collected inside this item rather than with the other flows at the
                // top of the screen.
                val tenantName by viewModel.tenantName.collectAsState()
                SettingsInfoRow("Negocio", value = tenantName)
            }
            item {
                // planName is a plain property, not a flow, so it is read only when this item
                // composes. The colour check is case-sensitive: "pro mensual" shows in the success
                // colour, while "Pro" falls through to the muted colour, and the "—" placeholder
                // gets the secondary colour.
                val planName = viewModel.planName
                SettingsInfoRow(
                    label = "Plan",
                    value = planName,
                    valueColor = when {
                        planName.contains("pro") -> AppColors.success()
                        planName == "—" -> AppColors.textSecondary()
                        else -> AppColors.textMuted()
                    },
                )
            }

            // ── Impresora ─────────────────────────────────────────────
            item {
                Spacer(Modifier.height(8.dp))
            }
            item {
                SettingsSectionHeader("IMPRESORA")
            }
            item {
                // Both parts of the printer row lead to the printer screen through
                // onNavigateToPrinter.
                PrinterRowItem(printerState, onNavigateToPrinter)
            }

            // ── Ticket ────────────────────────────────────────────────
            item {
                Spacer(Modifier.height(8.dp))
            }
            item {
                SettingsSectionHeader("TICKET")
            }
            item {
                // The switch shows the applyIva flow value. Tapping it only asks the view model to
                // toggle, and the switch redraws once the flow emits the new value.
                SettingsSwitchRow(
                    label = "Aplicar IVA (16%)",
                    checked = applyIva,
                    onToggle = { viewModel.toggleApplyIva() },
                )
            }
            item {
                // Follows the same toggle-through-view-model pattern, backed by the
                // loyaltyQrEnabled flow.
                SettingsSwitchRow(
                    label = "QR de puntos de lealtad",
                    checked = loyaltyQrEnabled,
                    onToggle = { viewModel.toggleLoyaltyQr() },
                )
            }
            item {
                Text(
                    text = "Personaliza tu ticket en panel.example",
                    style = MaterialTheme.typography.bodyMedium,
                    color = AppColors.textSecondary(),
                )
            }
            item {
                // Only sets the flag here; the preview sheet itself is drawn outside the Scaffold,
                // after the list.
                TextButton(
                    onClick = { showReceiptPreview = true },
                    modifier = Modifier.padding(start = 0.dp),
                ) {
                    Text("Vista previa del ticket", style = MaterialTheme.typography.bodyMedium)
                }
            }

            // ── Conexión ──────────────────────────────────────────────
            item {
                Spacer(Modifier.height(8.dp))
            }
            item {
                SettingsSectionHeader("CONEXIÓN Y SINCRONIZACIÓN")
            }
            item {
                // Colour and symbol both follow isOnline: a filled dot in the success colour when
                // online, a hollow dot in the danger colour when offline.
                SettingsInfoRow(
                    label = "Nube",
                    value = if (isOnline) "● Conectado" else "○ Sin conexión",
                    valueColor = if (isOnline) AppColors.success() else AppColors.danger(),
                )
            }
            item {
                // lastSync is collected at screen level, so a new sync time recomposes the screen
                // and the relative text is computed again.
                SettingsInfoRow(
                    label = "Última sincronización",
                    value = formatLastSyncTime(lastSync),
                )
            }
            item {
                Text(
                    text = "Sincroniza tu catálogo de productos, precios y stock más reciente conforme a tu plan. Conserva al menos un día reciente para poder trabajar con unidades y las funciones principales incluso sin conexion, y sin espera excesiva.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = AppColors.textSecondary(),
                )
            }
            item {
                Spacer(Modifier.height(8.dp))
                // No result is shown directly. Any effect of the sync appears only through the
                // flows this screen collects, such as lastSyncTime.
                AppButton(
                    text = "Sincronizar ahora",
                    onClick = { viewModel.syncNow() },
                    modifier = Modifier.fillMaxWidth(),
                    variant = ButtonVariant.Outline,
                )
            }

            // ── Sesión ────────────────────────────────────────────────
            item {
                Spacer(Modifier.height(8.dp))
            }
            item {
                SettingsSectionHeader("SESIÓN")
            }
            item {
                // The "—" placeholder for userName means no employee. For example, userName "—"
                // shows "Sin empleado activo", and any other name shows as "name · role".
                val userName by viewModel.userName.collectAsState()
                val userRole by viewModel.userRole.collectAsState()
                SettingsInfoRow(
                    label = "Empleado activo",
                    value = userName.takeIf { it != "—" }?.let { name ->
                        "$name · $userRole"
                    } ?: "Sin empleado activo",
                )
            }
            item {
                Spacer(Modifier.height(8.dp))
                // Calls viewModel.logout before navigating away. Unlike "Cerrar sesión" below,
                // this path does not call clearAllData and ignores pendingCount.
                AppButton(
                    text = "Cambiar empleado",
                    onClick = {
                        viewModel.logout()
                        onNavigateToCymeRo()
                    },
                    modifier = Modifier.fillMaxWidth(),
                    variant = ButtonVariant.Outline,
                )
            }
            item {
                Spacer(Modifier.height(8.dp))
            }
            item {
                AppButton(
                    text = "Cerrar sesión",
                    onClick = {
                        // Unsynced sales would be lost, so ask for confirmation first
                        if (pendingCount > 0) {
                            // Only raises the dialog; data is cleared only if the user confirms
                            // there.
                            showLogoutConfirm = true
                        } else {
                            // Data is cleared before onLoggedOut, so the navigation happens after
                            // the clear call has been issued.
                            viewModel.clearAllData()
                            onLoggedOut()
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    variant = ButtonVariant.Danger,
                )
            }

            // ── Acerca de ─────────────────────────────────────────────
            item {
                Spacer(Modifier.height(8.dp))
            }
            item {
                SettingsSectionHeader("ACERCA DE")
            }
            item {
                // The version string comes from the view model and gets a leading "v".
                SettingsInfoRow(
                    label = "Versión",
                    value = "v${viewModel.appVersion}"
                )
            }
            item {
                // Passes the app version and branch name from the view model, together with the
                // current context, to SupportContact.openReport.
                TextButton(
                    onClick = {
                        SupportContact.openReport(context, viewModel.appVersion, viewModel.branchName)
                    },
                    modifier = Modifier.padding(start = 0.dp),
                ) {
                    Text("Reportar problema", style = MaterialTheme.typography.bodyMedium)
                }
            }
            item {
                Spacer(Modifier.height(16.dp))
            }
        }
    }

    // Arguments are passed by position: the second lambda calls printTestTicket with an empty
    // trailing lambda, and the third closes the sheet by clearing its flag.
    if (showReceiptPreview) {
        ReceiptPreviewSheet(
            tenantConfig,
            { viewModel.printTestTicket { } },
            { showReceiptPreview = false },
        )
    }

    // ── Logout confirmation ───────────────────────────────────────────
    if (showLogoutConfirm) {
        // Tapping outside the dialog, pressing back or choosing "Cancelar" only clears the flag.
        // Confirming runs the same clearAllData-then-onLoggedOut sequence as the direct path. The
        // message uses the singular form only when pendingCount is 1, for example "Hay 1 venta sin
        // sincronizar" versus "Hay 3 ventas sin sincronizar".
        AlertDialog(
            onDismissRequest = { showLogoutConfirm = false },
            confirmButton = {
                TextButton(onClick = {
                    showLogoutConfirm = false
                    viewModel.clearAllData()
                    onLoggedOut()
                }) {
                    Text("Cerrar sesión", color = AppColors.danger())
                }
            },
            dismissButton = {
                TextButton(onClick = { showLogoutConfirm = false }) {
                    Text("Cancelar")
                }
            },
            title = { Text("¿Cerrar sesión?") },
            text = {
                Text(
                    "Hay $pendingCount ${if (pendingCount == 1) "venta sin sincronizar" else "ventas sin sincronizar"}. " +
                        "Si cierras sesión, estos datos se perderán.",
                    style = MaterialTheme.typography.bodyLarge,
                    color = AppColors.textSecondary(),
                )
            },
            containerColor = AppColors.card(),
        )
    }
}
