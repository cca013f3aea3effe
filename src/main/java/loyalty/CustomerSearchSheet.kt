/*
 * Bottom sheet that looks up a loyalty customer by phone. The field keeps at most ten digits and
 * forwards each value to CustomerViewModel.onPhoneChange. The sheet then renders searchState as
 * nothing, a spinner, a tappable customer row, a not-found note with a register button, or an
 * error. The register button stores the phone from the NotFound state, which opens
 * RegisterCustomerSheet with the same view model; a successful registration clears that phone and
 * passes the new customer on. Leaving composition clears the view model's search.
 */
package loyalty

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import app.components.AppButton
import app.components.ButtonVariant
import app.pos.model.Customer
import theme.AppColors

/**
 * Hoja para identificar al cliente de lealtad por su teléfono de 10 dígitos; si no existe, ofrece
 * registrarlo. El cliente encontrado o registrado se entrega a onCustomerSelected.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CustomerSearchSheet(
    onCustomerSelected: (Customer) -> Unit,
    onDismiss: () -> Unit,
    viewModel: CustomerViewModel = hiltViewModel(),
) {
    val searchState by viewModel.searchState.collectAsState()
    // Plain remember, so the field starts empty whenever the sheet re-enters composition, in step
    // with clearSearch on dispose.
    var phone by remember { mutableStateOf("") }
    // A non-null value shows the register sheet for that phone; setting it back to null closes it.
    var registerPhone by remember { mutableStateOf<String?>(null) }

    // Al cerrar la hoja se olvida la búsqueda, así la siguiente empieza en blanco.
    DisposableEffect(Unit) {
        onDispose { viewModel.clearSearch() }
    }

    // Dismissal is left to the caller through onDismiss; the sheet does not hide itself.
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = AppColors.surface) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 32.dp)) {
            Text("Identificar cliente", color = AppColors.onSurface, style = MaterialTheme.typography.titleLarge)
            Spacer(Modifier.height(16.dp))
            OutlinedTextField(
                value = phone,
                onValueChange = { phone = it.filter { c -> c.isDigit() }.take(10); viewModel.onPhoneChange(phone) },
                modifier = Modifier.fillMaxWidth(),
                label = CustomerSearchSheetComposables.phoneLabelLambda,
                placeholder = CustomerSearchSheetComposables.phonePlaceholderLambda,
                leadingIcon = CustomerSearchSheetComposables.searchIconLambda,
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            )
            Spacer(Modifier.height(12.dp))
            when (val state = searchState) {
                // Nothing is shown before a search starts.
                CustomerSearchState.IdleState -> Unit
                CustomerSearchState.LoadingState -> CircularProgressIndicator(color = AppColors.primary)
                is CustomerSearchState.Found -> ListItem(
                    headlineContent = { Text(state.customer.name) },
                    supportingContent = { Text("${state.customer.points} pts") },
                    leadingContent = { Text(state.customer.initials, color = AppColors.primary, style = MaterialTheme.typography.titleMedium) },
                    modifier = Modifier.clickable { onCustomerSelected(state.customer) },
                )
                is CustomerSearchState.NotFound -> Column {
                    Text("No hay cliente con este teléfono", color = AppColors.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                    Spacer(Modifier.height(8.dp))
                    // This registers the phone carried by the NotFound state, which is the number
                    // that was searched.
                    AppButton(text = "Registrar cliente", onClick = { registerPhone = state.phone }, modifier = Modifier.fillMaxWidth(), variant = ButtonVariant.Outline)
                }
                is CustomerSearchState.Error -> Text(state.message, color = AppColors.Error, style = MaterialTheme.typography.bodySmall)
            }
            Spacer(Modifier.height(16.dp))
            // Closes the sheet without choosing a customer.
            TextButton(onClick = onDismiss, modifier = Modifier.fillMaxWidth(), content = CustomerSearchSheetComposables.continueButtonLambda)
        }
    }

    // The register sheet is drawn beside the search sheet, not inside it. Either outcome clears
    // registerPhone, and dismissing it returns to the search.
    registerPhone?.let { p ->
        RegisterCustomerSheet(
            phone = p,
            onRegistered = { registerPhone = null; onCustomerSelected(it) },
            onDismiss = { registerPhone = null },
            viewModel = viewModel,
        )
    }
}
