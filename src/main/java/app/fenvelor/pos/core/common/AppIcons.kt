/*
 * Maps app-level icon names to Material filled icons, each returned as an ImageVector.
 */
package app.fenvelor.pos.core.common

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.ui.graphics.vector.ImageVector

/** Iconos de la app; funciones simples (no @Composable) para usarlas también fuera de composición. */
object AppIcons {
    fun Error(): ImageVector = Icons.Filled.Error
    fun Receipt(): ImageVector = Icons.Filled.Receipt
    fun Phone(): ImageVector = Icons.Filled.Phone
    /**
     * Money and Transfer use icons with other names, Payments and SwapHoriz, so look them up by
     * the Material name when replacing them.
     */
    fun Money(): ImageVector = Icons.Filled.Payments
    fun Transfer(): ImageVector = Icons.Filled.SwapHoriz
    fun Card(): ImageVector = Icons.Filled.CreditCard
}
