package auth

import app.fenvelor.pos.core.network.UserInfo

/** Sesión del negocio (dueño): login, logout y los datos de su plan. */
interface AuthRepository {
    suspend fun login(email: String, password: String): Result<UserInfo>
    fun logout()
    val isLoggedIn: Boolean
    /**
     * Null means no tenant. The repositories shown return a failure before any network call when
     * it is null.
     */
    val currentTenantId: String?
    val currentPlan: String?
    fun hasFeature(feature: String): Boolean
}
