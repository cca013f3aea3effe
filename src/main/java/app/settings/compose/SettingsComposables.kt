/*
 * Holds ready-made composable lambdas for a settings screen: a top-bar title and back icon,
 * section headers, spacers, italic help text, and the contents of buttons and a logout dialog.
 * Each lambda is a val in a singleton object, so it is built once and the same reference is passed
 * every time a screen uses it. The receiver type shows where each one fits: LazyItemScope lambdas
 * go into lazy-list item slots, RowScope lambdas fill button-style content slots, and receiverless
 * ones fill plain slots such as a title.
 */
package app.settings.compose

import theme.AppColors
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Internal, so these lambdas can only be used inside this module.
 */
internal object SettingsComposables {

    /**
     * Has no receiver, so it fits a plain title slot rather than a list item.
     */
    val topBarTitle: @Composable () -> Unit = {
        Text("Configuración",
            color = AppColors.textPrimary,
            style = MaterialTheme.typography.headlineLarge
        )
    }

    /**
     * The auto-mirrored arrow flips in right-to-left layouts, and the content description gives
     * screen readers a label for an icon that has no text.
     */
    val backButtonIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Regresar",
            tint = AppColors.textPrimary)
    }

    /**
     * Several spacers share the same 4.dp height but are separate vals, so changing one gap leaves
     * the others as they are.
     */
    val spacerBeforeConnection: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(4.dp)) }
    val connectionHeader: @Composable LazyItemScope.() -> Unit = { SettingsSectionHeader("CONEXIÓN") }
    /**
     * The 4.dp padding on both axes keeps this text in line with the items next to it.
     */
    val syncDescription: @Composable LazyItemScope.() -> Unit = {
        Text(
            "Sincroniza productos, precios y configuración automáticamente cuando hay conexión.",
            modifier = Modifier.padding(horizontal = 4.dp, vertical = 4.dp),
            color = AppColors.textSecondary(),
            style = MaterialTheme.typography.bodySmall.copy(fontStyle = FontStyle.Italic)
        )
    }
    val spacerBeforeSession: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(4.dp)) }
    val sessionHeader: @Composable LazyItemScope.() -> Unit = { SettingsSectionHeader("SESIÓN") }
    /**
     * Unlike the named 4.dp spacers, this one is named by its height, 12.dp.
     */
    val spacer12: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(12.dp)) }
    val spacerBeforeAbout: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(4.dp)) }
    val aboutHeader: @Composable LazyItemScope.() -> Unit = { SettingsSectionHeader("ACERCA DE") }
    /**
     * Uses RowScope because it fills a button content slot, not a list item.
     */
    val reportProblemButton: @Composable RowScope.() -> Unit = { Text("Reportar problema → WhatsApp", color = AppColors.primary, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyLarge)  }
    val spacer32: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(32.dp)) }
    val businessHeader: @Composable LazyItemScope.() -> Unit = { SettingsSectionHeader("NEGOCIO") }
    val spacerAfterBusiness: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(4.dp)) }
    val printerHeader: @Composable LazyItemScope.() -> Unit = { SettingsSectionHeader("IMPRESORA TÉRMICA") }
    val spacerBeforeReceipt: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(4.dp)) }
    val receiptHeader: @Composable LazyItemScope.() -> Unit = { SettingsSectionHeader("RECIBO") }

    /**
     * Uses bodyMedium with 8.dp vertical padding, which is larger than the bodySmall used by the
     * sync note.
     */
    val editDescription: @Composable LazyItemScope.() -> Unit = {
        Text(
            "Edita el logo y el texto completo desde el panel web",
            modifier = Modifier.padding(horizontal = 4.dp, vertical = 8.dp),
            color = AppColors.textSecondary(),
            style = MaterialTheme.typography.bodyMedium.copy(fontStyle = FontStyle.Italic)
        )
    }
    val previewReceiptButton: @Composable RowScope.() -> Unit = { Text("👁  Vista previa del recibo →", color = AppColors.primary, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyLarge) }

    /**
     * Uses the error color to mark the action as destructive, while Cancel keeps the primary
     * color.
     */
    val logoutButton: @Composable RowScope.() -> Unit = { Text("Cerrar sesión", color = AppColors.Error) }
    val cancelButton: @Composable RowScope.() -> Unit = { Text("Cancelar", color = AppColors.primary) }
    /**
     * Has no receiver, so it fits a dialog title slot.
     */
    val logoutConfirmText: @Composable () -> Unit = {
        Text("¿Cerrar sesión?",
            color = AppColors.textPrimary,
            style = MaterialTheme.typography.titleLarge
        )
    }

    /**
     * The chevron's description is null because the label already names the action, and the 2.dp
     * spacer keeps the icon close to the text.
     */
    val configureButton: @Composable RowScope.() -> Unit = {
        Text("Configurar", color = AppColors.primary, style = MaterialTheme.typography.bodyLarge)
        Spacer(Modifier.width(2.dp))
        Icon(
            Icons.Default.ChevronRight,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = AppColors.primary
        )
    }
}
