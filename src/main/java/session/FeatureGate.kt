/*
 * Each check asks the auth repository whether one named plan feature is present. The gate caches
 * nothing, so every call reflects the repository's answer at that moment.
 */
package session

import auth.AuthRepository
import javax.inject.Inject
import javax.inject.Singleton

/** Funciones del plan del negocio (app_metadata.features). */
@Singleton
class FeatureGate @Inject constructor(private val authRepository: AuthRepository) {
    fun hasOnlineOrders(): Boolean = authRepository.hasFeature("has_online_orders")
    fun hasKds(): Boolean = authRepository.hasFeature("has_kds")
    fun hasRestaurantMode(): Boolean = authRepository.hasFeature("has_restaurant_mode")
    fun hasLoyalty(): Boolean = authRepository.hasFeature("has_loyalty")
}
