package login

import androidx.compose.runtime.Composable
import R.b_2
import T.I_2
import T.y_2
import V.c0_2
import V.j1_2

/**
 * Label and icon slots for the email and password fields, stored as composable values.
 */
object LoginComposables {
    val emailLabel: @Composable () -> Unit = {
        j1_2.b("Correo electrónico")
    }

    val emailIcon: @Composable () -> Unit = {
        c0_2.b(y_2.a(b_2.a.a()), null)
    }

    val passwordLabel: @Composable () -> Unit = {
        j1_2.b("Contraseña")
    }

    val passwordIcon: @Composable () -> Unit = {
        c0_2.b(I_2.a(b_2.a.a()), null)
    }
}
