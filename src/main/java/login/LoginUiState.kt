/*
 * Models the login screen as idle, loading, success, or a coded error.
 */
package login

sealed class LoginUiState {
    object LoginIdle : LoginUiState()
    object LoginLoading : LoginUiState()
    object LoginSuccess : LoginUiState()
    data class Error(val code: String, val message: String) : LoginUiState()
}
