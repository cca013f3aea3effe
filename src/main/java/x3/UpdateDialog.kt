/*
 * Shows an update prompt as one of two Material 3 alert dialogs, picked by showPermissionDialog: a
 * request to allow installs from this source, whose confirm button calls onOpenSettings, or the
 * update dialog, whose body and buttons follow downloadState. The composable keeps no state of its
 * own; it reads updateInfo and downloadState and reports clicks only through onUpdate, onDismiss
 * and onOpenSettings. A mandatory update hides every Cancelar button, and in the update dialog an
 * active download hides it too.
 */
package x3

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import update.AppUpdater
import update.UpdateInfo

@Composable
fun UpdateDialog(
    updateInfo: UpdateInfo,
    downloadState: AppUpdater.UpdateState,
    showPermissionDialog: Boolean,
    onUpdate: () -> Unit,
    onDismiss: () -> Unit,
    onOpenSettings: () -> Unit
) {
    val isDownloading = downloadState is AppUpdater.UpdateState.Downloading
    // Outside Downloading this is 0, but the body reads progress only in the Downloading branch,
    // so that 0 is never shown.
    val progress = if (downloadState is AppUpdater.UpdateState.Downloading) {
        downloadState.progress
    } else 0

    // Built as a lambda so it can fill the text slot of the update dialog; the permission dialog
    // uses its own fixed text.
    val bodyContent: @Composable () -> Unit = {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Null or whitespace-only notes skip both the text and its spacer, so the status line
            // sits at the top.
            if (!updateInfo.releaseNotes.isNullOrBlank()) {
                Text(updateInfo.releaseNotes, style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.height(4.dp))
            }
            when (downloadState) {
                is AppUpdater.UpdateState.Downloading -> {
                    Text("Descargando... $progress%", style = MaterialTheme.typography.bodySmall)
                    // Progress is treated as a percentage: 42 becomes 0.42, filling a bit under
                    // half the bar.
                    LinearProgressIndicator(
                        progress = { progress / 100f },
                        modifier = Modifier.fillMaxWidth().padding(top = 4.dp)
                    )
                }
                is AppUpdater.UpdateState.Installing -> {
                    Text("Instalando...", style = MaterialTheme.typography.bodySmall)
                    // With no progress given, the bar animates without a fill level, because
                    // installing reports no percentage.
                    LinearProgressIndicator(
                        modifier = Modifier.fillMaxWidth().padding(top = 4.dp)
                    )
                }
                is AppUpdater.UpdateState.Failed -> {
                    Text(
                        "Error: ${downloadState.message}",
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                else -> {}
            }
        }
    }

    // The permission dialog's onDismissRequest does nothing, so a back press or outside tap never
    // closes it; it can only close through its buttons.
    if (showPermissionDialog) {
        // The installer lacks permission: ask the user to grant it in the system settings
        AlertDialog(
            onDismissRequest = {},
            title = { Text("Permiso requerido") },
            text = { Text("Para instalar la actualización, permite instalar aplicaciones desde esta fuente en los ajustes.") },
            confirmButton = {
                Button(onClick = onOpenSettings) {
                    Text("Abrir ajustes")
                }
            },
            dismissButton = {
                if (!updateInfo.mandatory) {
                    // Shown only when the update is not mandatory, so a mandatory update leaves
                    // Abrir ajustes as the only button.
                    TextButton(onClick = onDismiss) {
                        Text("Cancelar")
                    }
                }
            }
        )
    } else {
        // Back presses and outside taps close this dialog only when the update is optional and not
        // downloading; during Installing they still call onDismiss.
        AlertDialog(
            onDismissRequest = {
                if (!updateInfo.mandatory && !isDownloading) onDismiss()
            },
            title = { Text("Actualización disponible — v${updateInfo.versionName}") },
            text = bodyContent,
            confirmButton = {
                Button(
                    onClick = onUpdate,
                    enabled = !isDownloading && downloadState !is AppUpdater.UpdateState.Installing
                ) {
                    // After a failure the same onUpdate callback runs again, only the label
                    // changes; the button is disabled while Downloading or Installing.
                    val label = if (downloadState is AppUpdater.UpdateState.Failed) "Reintentar" else "Actualizar"
                    Text(label)
                }
            },
            dismissButton = {
                if (!updateInfo.mandatory && !isDownloading) {
                    // The same rule as onDismissRequest, so during Installing an optional update
                    // still shows Cancelar.
                    TextButton(onClick = onDismiss) {
                        Text("Cancelar")
                    }
                }
            }
        )
    }
}
