package app.fenvelor.pos.core.network

/**
 * Dirección del backend (auth/v1, rest/v1, functions/v1 y la actualización cuelgan de ella).
 * Apunta al stand-in de stubs/ en esta máquina.
 */
object ServerConfig {
    /**
     * This is a var rather than a constant, so it can be reassigned while the app runs.
     */
    var baseUrl: String = "http://127.0.0.1:54321/"
}
