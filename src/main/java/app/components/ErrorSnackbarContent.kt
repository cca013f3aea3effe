package app.components

import androidx.compose.material3.IconButton
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import theme.ErrorColor

/**
 * Snackbar de error. El código llega como actionLabel (showSnackbar(mensaje, actionLabel = código)):
 * se muestra junto al mensaje y el botón lo copia al portapapeles.
 */
@Composable
fun ErrorSnackbarContent(data: SnackbarData) {
    val clipboard = LocalClipboardManager.current
    // The error code travels in actionLabel. A null label means there is no code.
    val code = data.visuals.actionLabel
    Snackbar(
        containerColor = ErrorColor,
        contentColor = Color.White,
        action = code?.let { { IconButton(onClick = { clipboard.setText(AnnotatedString(it)) }) { ErrorSnackbarComposables.copyIcon() } } },
    ) {
        // With a code the text reads "message (code)". Without one it is the message alone.
        Text(if (code != null) "${data.visuals.message} ($code)" else data.visuals.message)
    }
}
