/*
 * Login form that keeps the email and password in saveable state and passes them to LoginViewModel
 * when the button is pressed. It then renders the view model's uiState. An effect keyed on that
 * state watches for LoginSuccess, resets the view model and calls onLoginSuccess. An Error state
 * shows its message and code under the fields until the user edits either field, which resets the
 * state. LoginLoading puts the button into its loading mode.
 */
package login

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import app.components.AppButton
import theme.AppColors

/** Inicio de sesión del negocio: correo, contraseña y el error que devuelva el ViewModel. */
@Composable
fun LoginScreen(
    onLoginSuccess: () -> Unit,
    viewModel: LoginViewModel = hiltViewModel(),
) {
    // Every new uiState value recomposes the screen.
    val state by viewModel.uiState.collectAsState()
    // rememberSaveable keeps the typed values across configuration changes, unlike plain remember.
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }

    // The effect restarts on each state change. Resetting before navigating clears the success, so
    // the same view model won't trigger navigation again if this screen is composed anew.
    LaunchedEffect(state) {
        if (state is LoginUiState.LoginSuccess) {
            viewModel.resetState()
            onLoginSuccess()
        }
    }

    Box(
        modifier = Modifier.fillMaxSize().background(AppColors.screenBackground()),
        contentAlignment = Alignment.Center,
    ) {
        // Caps the form at 420dp on wide screens; the surrounding Box centres it.
        Column(
            modifier = Modifier.widthIn(max = 420.dp).padding(32.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text("Iniciar sesión", color = AppColors.titleColor(), style = MaterialTheme.typography.headlineSmall)
            OutlinedTextField(
                value = email,
                // Editar un campo borra el error mostrado.
                onValueChange = { email = it; if (state is LoginUiState.Error) viewModel.resetState() },
                label = LoginComposables.emailLabel,
                leadingIcon = LoginComposables.emailIcon,
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = password,
                onValueChange = { password = it; if (state is LoginUiState.Error) viewModel.resetState() },
                label = LoginComposables.passwordLabel,
                leadingIcon = LoginComposables.passwordIcon,
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                modifier = Modifier.fillMaxWidth(),
            )
            (state as? LoginUiState.Error)?.let {
                // The error is shown as "message (code)", so both parts come from the Error state
                // unchanged.
                Text("${it.message} (${it.code})", color = AppColors.errorColor(), style = MaterialTheme.typography.bodyMedium)
            }
            // Fields are passed exactly as typed, including empty strings; any validation is left
            // to onLoginClick.
            AppButton(
                text = "Entrar",
                onClick = { viewModel.onLoginClick(email, password) },
                modifier = Modifier.fillMaxWidth(),
                loading = state is LoginUiState.LoginLoading,
            )
        }
    }
}
