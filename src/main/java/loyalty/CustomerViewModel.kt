package loyalty

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.pos.model.Customer
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import repository.CustomerRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

// ── ViewModel ─────────────────────────────────────────────────────────────────

@HiltViewModel
class CustomerViewModel @Inject constructor(
    private val customerRepository: CustomerRepository
) : ViewModel() {

    private val mutableSearchState = MutableStateFlow<CustomerSearchState>(CustomerSearchState.IdleState)
    val searchState: StateFlow<CustomerSearchState> = mutableSearchState.asStateFlow()

    private val mutableRegisterState = MutableStateFlow<RegisterState>(RegisterState.Idle)
    val registerState: StateFlow<RegisterState> = mutableRegisterState.asStateFlow()

    // Job del debounce — se cancela si llega un nuevo número antes de que termine el delay
    private var searchJob: Job? = null

    /**
     * Llamado en cada cambio del campo de teléfono.
     *
     * Reglas:
     *   - Limpia el texto (solo dígitos, máximo 10)
     *   - Si tiene menos de 10 dígitos: vuelve al estado inicial
     *   - Si llega a 10: espera 500ms (debounce) → busca por teléfono
     *   - Si el usuario sigue escribiendo: cancela y reinicia el debounce
     */
    fun onPhoneChange(phone: String) {
        // Cancela la búsqueda anterior en curso
        searchJob?.cancel()

        // Non-digits are dropped before the cut, so "(55) 1234-5678" becomes "5512345678", exactly
        // ten digits.
        val digitsOnly = phone.filter { it.isDigit() }.take(10)

        // Any partial number, empty input included, clears an earlier Found or NotFound result
        // right away instead of leaving it on screen.
        if (digitsOnly.length < 10) {
            mutableSearchState.value = CustomerSearchState.IdleState
            return
        }

        searchJob = viewModelScope.launch {
            // Cancelling during this delay stops the job before Loading is shown, so only the last
            // complete number reaches the repository.
            delay(500) // debounce — espera a que el usuario termine de escribir

            mutableSearchState.value = CustomerSearchState.LoadingState

            // A successful null result means no customer has this phone, which is different from a
            // failed lookup.
            customerRepository.searchByPhone(digitsOnly).let { result ->
                result.onSuccess { customer ->
                    mutableSearchState.value = if (customer != null) {
                        CustomerSearchState.Found(customer)
                    } else {
                        CustomerSearchState.NotFound(digitsOnly)
                    }
                }
                result.onFailure { error ->
                    mutableSearchState.value = CustomerSearchState.Error(
                        error.message ?: "Error de búsqueda"
                    )
                }
            }
        }
    }

    /**
     * Register calls are not cancelled or tracked, so a second call while one is running starts
     * another registration.
     */
    fun registerCustomer(phone: String, name: String, onSuccess: (Customer) -> Unit) {
        mutableRegisterState.value = RegisterState.Loading
        viewModelScope.launch {
            customerRepository.createCustomer(phone, name).let { result ->
                result.onSuccess { customer ->
                    mutableRegisterState.value = RegisterState.Idle
                    // The state goes back to idle before the callback runs, so the callback sees a
                    // settled state.
                    onSuccess(customer)
                }
                result.onFailure { error ->
                    mutableRegisterState.value = RegisterState.Error(
                        error.message ?: "Error al registrar cliente"
                    )
                }
            }
        }
    }

    fun resetRegisterState() {
        mutableRegisterState.value = RegisterState.Idle
    }

    fun clearSearch() {
        // Cancelling here keeps a pending or running search from overwriting Idle with a later
        // result.
        searchJob?.cancel()
        mutableSearchState.value = CustomerSearchState.IdleState
    }
}
