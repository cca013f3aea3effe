/*
 * Holds reusable composable lambdas that supply Spanish labels and leading icons for the email and
 * password fields of a login form.
 */
package login

import androidx.compose.runtime.Composable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text

object LoginComposables {
    val emailLabel: @Composable () -> Unit = {
        Text("Correo electrónico")
    }

    /**
     * A null content description leaves the icon undescribed to accessibility services.
     */
    val emailIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Email, null)
    }

    val passwordLabel: @Composable () -> Unit = {
        Text("Contraseña")
    }

    val passwordIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Lock, null)
    }
}
