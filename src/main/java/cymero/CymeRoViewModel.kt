/*
 * Drives the employee PIN unlock flow by loading employees, sending a selection to PIN entry or
 * the no-PIN state, buffering up to four digits and checking them with the repository. Screens go
 * out through one StateFlow, while the digits and per-employee failure counts stay private. The
 * third failure blocks the employee for 30 seconds through SessionManager. A valid PIN starts a
 * session and emits Unlocked.
 */
package cymero

import session.SessionManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.pos.model.EmployeeProfile
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import repository.EmployeeRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class CymeRoViewModel @Inject constructor(
    private val employeeRepository: EmployeeRepository,
    private val sessionManager: SessionManager,
) : ViewModel() {

    private val _uiState = MutableStateFlow<CymeRoState>(CymeRoState.Loading)
    val uiState: StateFlow<CymeRoState> = _uiState.asStateFlow()

    /**
     * Raw digits live only here, outside the emitted state, which shows just their count.
     */
    private var enteredPin = ""

    /** Failed attempts per employee id, kept across reselection until a block or a valid PIN. */
    private val failedAttempts = mutableMapOf<String, Int>()

    init {
        loadEmployees()
    }

    /** Loads the employees and shows them for selection, or an error if loading fails. */
    fun loadEmployees() {
        viewModelScope.launch {
            // Emitting Loading first means retry and resetEntry pass through Loading again before
            // the list or error arrives.
            _uiState.value = CymeRoState.Loading
            val result = employeeRepository.getEmployees()
            if (result.isSuccess) {
                // A success carrying null still shows the selection screen with an empty list, and
                // a failure without a message falls back to the fixed text.
                _uiState.value = CymeRoState.SelectEmployee(result.getOrNull() ?: emptyList())
            } else {
                _uiState.value = CymeRoState.Error(
                    result.exceptionOrNull()?.message ?: "Error al cargar empleados"
                )
            }
        }
    }

    /** Clears the local PIN buffer and reloads the employees. */
    fun resetEntry() {
        enteredPin = ""
        loadEmployees()
    }

    /**
     * Selects an employee.
     * If PIN login is not enabled for the employee ([EmployeeProfile.hasPinEnabled] is false),
     * transitions to [CymeRoState.NoPinConfigured] instead of EnterPin.
     * A block still stored for the employee is restored and lifted once it expires.
     */
    fun onEmployeeSelected(employee: EmployeeProfile) {
        if (!employee.hasPinEnabled) {
            _uiState.value = CymeRoState.NoPinConfigured(employee)
            return
        }
        enteredPin = ""
        // A block stored in SessionManager takes precedence over the in-memory attempt count.
        val existingBlockEnd = sessionManager.getBlockedUntil(employee.id)
        if (existingBlockEnd != null) {
            // Example: a block ending 12 000 ms from now waits 12 000 ms, and an end already past
            // is coerced to 0 so the block lifts at once.
            val remaining = existingBlockEnd - System.currentTimeMillis()
            _uiState.value = CymeRoState.EnterPin(
                employee = employee,
                enteredDigits = 0,
                isBlocked = true,
                blockedUntil = existingBlockEnd,
                attempts = 3,
            )
            viewModelScope.launch {
                delay(remaining.coerceAtLeast(0))
                (_uiState.value as? CymeRoState.EnterPin)?.takeIf { it.employee.id == employee.id }?.let {
                    _uiState.value = it.copy(
                        enteredDigits = 0, hasError = false,
                        isBlocked = false, blockedUntil = 0L, attempts = 0,
                    )
                }
            }
        } else {
            // Example: two failures, then leaving and returning, gives attempts 2, so the next
            // wrong PIN blocks.
            _uiState.value = CymeRoState.EnterPin(
                employee = employee,
                enteredDigits = 0,
                attempts = failedAttempts[employee.id] ?: 0,
            )
        }
    }

    fun retry() {
        loadEmployees()
    }

    fun appendDigit(digit: String) {
        val currentState = _uiState.value as? CymeRoState.EnterPin ?: return
        if (currentState.isBlocked) return
        // Input stops at four digits, and the fourth triggers verification right after its count
        // is emitted.
        if (enteredPin.length >= 4) return

        enteredPin += digit
        // Typing clears hasError, so the error shown after a wrong PIN disappears with the next
        // digit.
        _uiState.value = currentState.copy(
            enteredDigits = enteredPin.length,
            hasError = false,
        )

        if (enteredPin.length == 4) {
            verifyPin(currentState.employee)
        }
    }

    fun deleteDigit() {
        // The buffer shrinks even when the state is no longer EnterPin, but the count is emitted
        // only when it is.
        if (enteredPin.isEmpty()) return
        enteredPin = enteredPin.dropLast(1)
        val currentState = _uiState.value as? CymeRoState.EnterPin ?: return
        _uiState.value = currentState.copy(
            enteredDigits = enteredPin.length,
            hasError = false,
        )
    }

    fun verifyPin(employee: EmployeeProfile) {
        viewModelScope.launch {
            // Reads the shared buffer, so the PIN compared is whatever enteredPin holds when the
            // coroutine runs.
            val isValid = employeeRepository.verifyPin(employee, enteredPin)
            if (isValid) {
                failedAttempts.remove(employee.id)
                sessionManager.startSession(employee)
                _uiState.value = CymeRoState.Unlocked
            } else {
                enteredPin = ""
                // If the PIN screen has already been left, the failure is not counted.
                val currentState = _uiState.value as? CymeRoState.EnterPin ?: return@launch
                val newAttempts = currentState.attempts + 1
                // Example: attempts 2 plus this failure gives 3, which blocks, and the map entry
                // is dropped so counting restarts at 0 after the block.
                if (newAttempts >= 3) {
                    failedAttempts.remove(employee.id)
                    val blockedUntil = System.currentTimeMillis() + 30_000L
                    sessionManager.blockEmployee(employee.id, blockedUntil)
                    _uiState.value = currentState.copy(
                        enteredDigits = 0,
                        hasError = true,
                        attempts = newAttempts,
                        isBlocked = true,
                        blockedUntil = blockedUntil,
                    )
                    // The wait runs in viewModelScope, so clearing the ViewModel cancels it, and
                    // the lift is guarded like the restored-block case.
                    delay(30_000L)
                    (_uiState.value as? CymeRoState.EnterPin)?.takeIf { it.employee.id == employee.id }?.let {
                        _uiState.value = it.copy(
                            enteredDigits = 0,
                            isBlocked = false, blockedUntil = 0L,
                            hasError = false, attempts = 0,
                        )
                    }
                } else {
                    // Counts below three are stored so reselecting the same employee keeps them.
                    failedAttempts[employee.id] = newAttempts
                    _uiState.value = currentState.copy(
                        enteredDigits = 0,
                        hasError = true,
                        attempts = newAttempts,
                    )
                }
            }
        }
    }
}
