/*
 * Models each screen of the employee PIN unlock flow as one sealed state that CymeRoViewModel
 * emits.
 */
package cymero

import app.pos.model.EmployeeProfile

sealed class CymeRoState {
    object Loading : CymeRoState()
    data class SelectEmployee(val employees: List<EmployeeProfile>) : CymeRoState()
    /**
     * Carries only the count of typed digits, never the PIN; blockedUntil is wall-clock
     * milliseconds, 0 when unblocked.
     */
    data class EnterPin(
        val employee: EmployeeProfile,
        val enteredDigits: Int,
        val hasError: Boolean = false,
        val attempts: Int = 0,
        val isBlocked: Boolean = false,
        val blockedUntil: Long = 0L,
    ) : CymeRoState()
    object Unlocked : CymeRoState()
    data class Error(val message: String) : CymeRoState()
    /** Employee's profile exists but PIN login is disabled — no PIN was ever configured. */
    data class NoPinConfigured(val employee: EmployeeProfile) : CymeRoState()
}
