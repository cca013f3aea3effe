package app.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import theme.SnackbarIconColor

/**
 * Shared composable lambdas for ErrorSnackbar UI components.
 */
object ErrorSnackbarComposables {

    /**
     * Copy icon.
     */
    val copyIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ContentCopy,
            contentDescription = "Copiar código",
            modifier = Modifier.size(16.dp),
            tint = SnackbarIconColor
        )
    }

    /**
     * Snackbar content lambda.
     */
    val errorSnackbarLambda: @Composable (SnackbarData) -> Unit = { data ->
        ErrorSnackbarContent(data)
    }
}
