/*
 * Holds fixed Compose content lambdas for a thermal printer settings screen, each drawing a label,
 * icon or gap with colors from the theme package. Because they are vals in an object, each lambda
 * is created once and can be passed straight in as slot content. The receiver type decides where
 * each one fits: RowScope ones suit row-scoped slots such as button content, and LazyItemScope
 * ones go inside lazy list items. They hold no state and need no call order.
 */
package printer

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import theme.OutlinedButtonColor
import theme.SectionHeaderColor
import theme.TextButtonColor
import theme.TopBarContentColor

/**
 * Composable lambdas shared by the printer settings screen.
 */
internal object PrinterSettingsComposables {
    /**
     * Uses the top-bar content color, the same tint as backButton, so title and icon match.
     */
    val thermalPrinterTitle: @Composable () -> Unit = {
        Text(
            text = "Impresora Térmica",
            style = MaterialTheme.typography.headlineMedium,
            color = TopBarContentColor
        )
    }
    
    /**
     * The auto-mirrored arrow flips in right-to-left layouts, and its content description gives
     * screen readers a label.
     */
    val backButton: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Regresar",
            tint = TopBarContentColor
        )
    }
    
    /**
     * Section label in SectionHeaderColor, the same color as availablePrintersHeader.
     */
    val bluetoothItem: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Bluetooth",
            style = MaterialTheme.typography.bodyMedium,
            color = SectionHeaderColor
        )
    }
    
    /**
     * Text-only button content in TextButtonColor, the same as settingsButton.
     */
    val grantPermissionsButton: @Composable RowScope.() -> Unit = {
        Text("Conceder permisos", color = TextButtonColor)
    }
    
    val settingsButton: @Composable RowScope.() -> Unit = {
        Text("Ajustes", color = TextButtonColor)
    }
    
    /**
     * The icon has a null content description because the text beside it already names the action;
     * a 16 dp icon and an 8 dp gap come before the label.
     */
    val openBluetoothSettingsButton: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Settings,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = OutlinedButtonColor
        )
        
        Spacer(Modifier.width(8.dp))
        
        Text(
            text = "Abrir Ajustes de Bluetooth",
            color = OutlinedButtonColor
        )
    }
    
    val availablePrintersHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "IMPRESORAS DISPONIBLES",
            style = MaterialTheme.typography.labelSmall,
            color = SectionHeaderColor
        )
    }
    
    /**
     * Emits only a 4 dp vertical gap, so it can be added to a lazy list as its own item.
     */
    val spacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(
            modifier = Modifier.height(4.dp)
        )
    }
}
