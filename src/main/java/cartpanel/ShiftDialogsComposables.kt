/*
 * Holds fixed composable content for the cash register opening and closing dialogs: header icons,
 * bold titles, cash field labels and button bodies, with Spanish text and the MXN currency code
 * written in. The lambdas keep no state and take no parameters, so callers only pass them where
 * content is expected, and each renders the same thing every time.
 */
package cartpanel

import theme.AppColors
import theme.AppFonts
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.Modifier

/**
 * As an object, each lambda is created once and the same instance is shared by every caller.
 */
object ShiftDialogsComposables {

    /**
     * The RowScope receiver lets this be passed as Row-scoped content such as a button body; it
     * lays out an 18dp icon, a 6dp gap, then the label.
     */
    val openCajaButtonLambda: @Composable RowScope.() -> Unit =
        {
            Icon(
                imageVector = Icons.Default.LockOpen,
                contentDescription = null,
                Modifier
                    .size(18.dp)
            )
            Spacer(Modifier.width(6.dp))
            Text("Abrir Caja")

        }

    /**
     * Same PointOfSale icon, size and tint as closeShiftIconLambda, so the opening and closing dialogs
     * show an identical header icon.
     */
    val shiftIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.PointOfSale,
            contentDescription = null,
            Modifier.size(40.dp),
            tint = AppColors.tint()
        )
    }

    /**
     * Bold text in AppFonts.fontFamily(), the same styling as cashCloseTitleLambda.
     */
    val openingTitleLambda: @Composable () -> Unit = {
        Text(
            text = "Apertura de Caja",
            fontWeight = FontWeight.Bold,
            fontFamily = AppFonts.fontFamily()
        )
    }

    /**
     * The text pieces for entering the opening cash amount.
     */
    val initialCashLabelLambda: @Composable () -> Unit = {
        Text(text = "Efectivo inicial")
    }

    val currencySymbolLabelLambda: @Composable () -> Unit = {
        Text("$")
    }

    val initialCurrencyCodeLambda: @Composable () -> Unit = {
        Text(text = "MXN")
    }

    /**
     * Same 18dp icon and 6dp spacing as openCajaButtonLambda, with the Lock icon instead of
     * LockOpen.
     */
    val closeCajaButtonLambda: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Lock,
            contentDescription = null,
            Modifier
                .size(18.dp)
        )
        Spacer(Modifier.width(6.dp))
        Text("Cerrar Caja")
    }

    /**
     * Takes a RowScope receiver even though it only shows text, so it has the same type as the
     * other button lambdas.
     */
    val cancelButtonLambda: @Composable  RowScope.() -> Unit = {
        Text("Cancelar")
    }

    val closeShiftIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.PointOfSale,
            contentDescription = null,
            Modifier.size(40.dp),
            tint = AppColors.tint()
        )
    }

    val cashCloseTitleLambda: @Composable () -> Unit = {
        Text(
            text = "Cierre de Caja",
            fontWeight = FontWeight.Bold,
            fontFamily = AppFonts.fontFamily()
        )
    }

    /**
     * The closing dialog's counterparts of the opening cash labels, with the same symbol and code.
     */
    val countedCashLabelLambda: @Composable () -> Unit = {
        Text(text = "Efectivo contado")
    }

    val counterCurrencySymbolLambda: @Composable () -> Unit = {
        Text(text = "$")
    }

    val currencyCodeLabelLambda: @Composable () -> Unit = {
        Text(text = "MXN")
    }

}
