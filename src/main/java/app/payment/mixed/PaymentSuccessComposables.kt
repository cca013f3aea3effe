package app.payment.mixed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.g_2
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import theme.AppColors

object PaymentSuccessComposables {

    /**
     * Fixed display number, shown in the muted text color.
     */
    val phoneNumberLambda: @Composable () -> Unit = {
        Text(
            "(55) 1234-5678",
            color = AppColors.mutedTextColor()
        )
    }

    /**
     * A null contentDescription marks the icon as decorative, so accessibility services skip it.
     */
    val iconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = T.Q_2.a(R.b_2.a.a()),
            contentDescription = null,
            modifier = g_2.p(Modifier, 18.dp),
            tint = AppColors.mutedTextColor()
        )
    }

    /**
     * The icon is followed by a 6 dp spacer before the label, so the pair sits in one row inside
     * the button.
     */
    val printButtonLambda: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = S.e_2.a(R.a_2.a),
            contentDescription = null,
            modifier = g_2.p(Modifier, 18.dp)
        )
        Spacer(g_2.t(Modifier, 6.dp))
        Text("Imprimir ticket", style = MaterialTheme.typography.b())
    }

    val newSaleLambda: @Composable RowScope.() -> Unit = {
        Text(
            "Nueva venta",
            style = MaterialTheme.typography.n(),
            fontWeight = FontWeight.Companion.a()
        )
    }

    /**
     * Identical to newSaleLambda, kept as its own value for a second button.
     */
    val newSaleAltLambda: @Composable RowScope.() -> Unit = {
        Text(
            "Nueva venta",
            style = MaterialTheme.typography.n(),
            fontWeight = FontWeight.Companion.a()
        )
    }
}
