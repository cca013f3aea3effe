/*
 * Shows a modal bottom sheet that collects a customer name for a given phone number and submits
 * both to CustomerViewModel. The sheet reads registerState from the view model as Compose state.
 * Loading disables the button and changes its label, and Error shows its message under the name
 * field. The name lives only in local remembered state and is sent when the button is tapped with
 * a non-blank name. The Customer handed to the view model's callback is passed straight to
 * onRegistered.
 */
package loyalty

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PersonAdd
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import app.components.AppButton
import app.components.ButtonVariant
import app.pos.model.Customer
import theme.AppColors

/** Hoja modal para registrar un cliente nuevo con el teléfono dado. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun RegisterCustomerSheet(
    phone: String,
    onRegistered: (Customer) -> Unit,
    onDismiss: () -> Unit,
    viewModel: CustomerViewModel = hiltViewModel(),
) {
    val registerState by viewModel.registerState.collectAsState()
    // Held with remember, not rememberSaveable, so the typed name is lost if the sheet leaves
    // composition or the activity is recreated.
    var customerName by remember { mutableStateOf("") }
    val isLoading = registerState is RegisterState.Loading

    // The Unit key makes this effect start once per entry into composition, and its onDispose
    // resets the view model's register state each time the sheet leaves composition.
    DisposableEffect(Unit) {
        onDispose { viewModel.resetRegisterState() }
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor = AppColors.surface,
    ) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 32.dp)) {
            Text("Nuevo cliente", color = AppColors.onSurface, style = MaterialTheme.typography.titleLarge)
            Spacer(Modifier.height(4.dp))
            Text("Teléfono: $phone", color = AppColors.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)

            Spacer(Modifier.height(16.dp))
            OutlinedTextField(
                value = customerName,
                onValueChange = { customerName = it },
                modifier = Modifier.fillMaxWidth(),
                label = RegisterCustomerSheetComposables.nameLabelLambda,
                leadingIcon = RegisterCustomerSheetComposables.nameIconLambda,
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    cursorColor = AppColors.primary,
                    focusedBorderColor = AppColors.primary,
                    unfocusedBorderColor = AppColors.outline,
                ),
            )

            // registerState is a delegated property, so Kotlin cannot smart-cast it after this
            // check, and reading the message needs the explicit cast below.
            if (registerState is RegisterState.Error) {
                Spacer(Modifier.height(8.dp))
                Text(
                    (registerState as RegisterState.Error).message,
                    color = AppColors.Error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            Spacer(Modifier.height(16.dp))
            // A name of only spaces, such as "   ", keeps the button disabled and is also skipped
            // in onClick; any other name is sent as typed, without trimming.
            AppButton(
                text = if (isLoading) "Registrando..." else "Registrar",
                onClick = {
                    if (!customerName.isBlank()) {
                        viewModel.registerCustomer(phone = phone, name = customerName) { customer ->
                            onRegistered(customer)
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                variant = ButtonVariant.Success,
                enabled = customerName.isNotBlank() && !isLoading,
                loading = isLoading,
            )
        }
    }
}
