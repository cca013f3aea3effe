/*
 * Validates login input, calls the authentication repository, and exposes the outcome as a state
 * flow the UI observes. A click runs local checks first and moves straight to Error, with no
 * network call, when they fail. Otherwise the state becomes LoginLoading and a coroutine maps the
 * repository's Result to LoginSuccess or a coded error. resetState returns the flow to LoginIdle.
 */
package login

import android.util.Patterns
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import auth.AuthRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class LoginViewModel @Inject constructor(
    private val authRepository: AuthRepository
) : ViewModel() {

    // Estado reactivo de la UI
    private val _uiState = MutableStateFlow<LoginUiState>(LoginUiState.LoginIdle)
    /**
     * Read-only view of _uiState, so only this class writes the state.
     */
    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow()

    /**
     * The email is checked trimmed, but the blank test catches whitespace-only input first. The
     * password is never trimmed, so "1234567 " with a trailing space counts as eight characters.
     */
    fun onLoginClick(email: String, password: String) {
        // Validación de formato de correo
        if (email.isBlank() || !Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
            _uiState.value = LoginUiState.Error(
                code    = "A001",
                message = "Ingresa un correo electrónico válido"
            )
            // Returning here keeps the loading state and the repository call from running on
            // invalid input.
            return
        }

        // Validación de contraseña
        if (password.length < 8) {
            _uiState.value = LoginUiState.Error(
                code    = "A001",
                message = "La contraseña debe tener al menos 8 caracteres"
            )
            return
        }

        // Set synchronously before launching, so observers see loading until the coroutine assigns
        // a final state.
        _uiState.value = LoginUiState.LoginLoading

        viewModelScope.launch {
            // The trimmed email is sent, matching what was validated above.
            val result = authRepository.login(email.trim(), password)
            val error = result.exceptionOrNull()
            // Without an error the message is empty, but the isSuccess branch is tested first, so
            // that case never reaches the substring checks.
            val errMsg = error?.message ?: ""

            // Branches match by case-sensitive substring, in order. A message containing both
            // "401" and "404" maps to A001. Any IOException (refused, timed out, DNS, SSL) is NET001.
            _uiState.value = when {
                result.isSuccess -> LoginUiState.LoginSuccess

                // Credenciales incorrectas
                errMsg.contains("400") || errMsg.contains("401") ||
                errMsg.contains("invalid_credentials") || errMsg.contains("Invalid login") ->
                    LoginUiState.Error("A001", "Correo o contraseña incorrectos")

                // Usuario no encontrado
                errMsg.contains("404") ->
                    LoginUiState.Error("A002", "Usuario no encontrado. Verifica el correo.")

                // ── Error de red / SSL ────────────────────────────────────────────
                error is java.io.IOException         ||
                errMsg.contains("Unable to resolve") ||
                errMsg.contains("timeout")           ||
                errMsg.contains("SocketTimeout")     ||
                errMsg.contains("UnknownHost")       ||
                errMsg.contains("No address")        ||
                errMsg.contains("SSL")               ||
                errMsg.contains("CertPathValidator") ||
                errMsg.contains("Certificate")       ||
                errMsg.contains("pin verification failed") ->
                    LoginUiState.Error(
                        code    = "NET001",
                        message = "Sin conexión. Verifica tu internet e intenta de nuevo."
                    )

                // Fallback con el mensaje real del error
                else -> LoginUiState.Error(
                    code    = "SIS001",
                    message = "Error inesperado ($errMsg). Intenta de nuevo."
                )
            }
        }
    }

    /**
     * Lets the UI clear an error or success state before another attempt.
     */
    fun resetState() {
        _uiState.value = LoginUiState.LoginIdle
    }
}
