/*
 * Register flow states: idle, in progress, or failed with a message.
 */
package loyalty

sealed class RegisterState {
    object Idle : RegisterState()
    object Loading : RegisterState()
    data class Error(val message: String) : RegisterState()
}
