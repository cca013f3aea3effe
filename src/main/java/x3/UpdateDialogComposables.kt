/*
 * Holds fixed Spanish text as composable lambdas for a dialog about the install-apps permission.
 * The RowScope lambdas fit button content slots, and the plain ones fit other text slots. Each is
 * created once, so every caller shares the same instance.
 */
package x3

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object UpdateDialogComposables {
    val settingsButtonContent: @Composable RowScope.() -> Unit = {
        Text("Ir a Configuración")
    }

    val laterButtonContent: @Composable RowScope.() -> Unit = {
        Text("Ahora no")
    }

    val permissionContent: @Composable () -> Unit = {
        Text("Permiso necesario")
    }

    val installAppsContent: @Composable () -> Unit = {
        Text("Para instalar actualizaciones, activa el permiso \"Instalar apps desconocidas\" para Tiendix.")
    }

    val laterDialogButtonContent: @Composable RowScope.() -> Unit = {
        Text("Ahora no")
    }
}
