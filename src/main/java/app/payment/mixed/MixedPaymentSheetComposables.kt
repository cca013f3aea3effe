/*
 * Defines reusable composable content for the mixed-payment sheet: a back-arrow icon and fixed
 * text labels for picking two methods, entering the first amount and showing the received amount.
 * Each is a stored val on an object, so every read returns the same lambda instance, and it can
 * only be invoked inside a composition.
 */
package app.payment.mixed

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import theme.AppColors

/**
 * Composables usados en el panel de pago mixto.
 */

object MixedPaymentSheetComposables {

    /**
     * The 20dp icon takes its tint from AppColors.textColor, and its description is what
     * accessibility services announce.
     */
    val backButtonLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Regresar",
            modifier = Modifier.size(20.dp),
            tint = AppColors.textColor
        )
    }

    val selectMethodLambda: @Composable () -> Unit = {
        Text("Selecciona método")
    }

    val firstAmountLabelLambda: @Composable () -> Unit = {
        Text("Monto método 1")
    }

    val currencySymbolLambda: @Composable () -> Unit = {
        Text("$")
    }

    /**
     * Shows the same text as selectMethodLambda, but as a distinct instance.
     */
    val selectMethodSecondLambda: @Composable () -> Unit = {
        Text("Selecciona método")
    }

    val receivedLambda: @Composable () -> Unit = {
        Text("Recibido")
    }

    /**
     * Same "$" text as currencySymbolLambda, kept separate for the received field.
     */
    val receivedSymbolLambda: @Composable () -> Unit = {
        Text("$")
    }
}
