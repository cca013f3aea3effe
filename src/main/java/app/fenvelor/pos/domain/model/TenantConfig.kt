/*
 * Holds a tenant's business, receipt and plan settings as a kotlinx-serializable value; only
 * restaurantConfig is written under a renamed key, restaurant_config, while every other property
 * uses its own name.
 */
package app.fenvelor.pos.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Tenant configuration used for POS initialization.
 */
@Serializable
data class TenantConfig(
    val name: String,
    val slug: String? = null,
    val address: String? = null,
    val phone: String? = null,
    val rfc: String? = null,
    val receiptHeader: String? = null,
    val receiptFooter: String? = null,
    val showTaxBreakdown: Boolean = true,
    val showLoyaltyQr: Boolean = true,
    val applyIva: Boolean = false,
    val logoBase64: String? = null,
    /** Off by default. */
    val showSocialOnReceipt: Boolean = false,
    val socialInstagram: String? = null,
    val socialFacebook: String? = null,
    val socialTiktok: String? = null,
    val socialWhatsapp: String? = null,
    val plan: String = "pdv_basico",
    @SerialName("restaurant_config")
    val restaurantConfig: RestaurantConfig? = null,
) {
    companion object {
        /**
         * Sets only the name, since both flags passed here equal their declared defaults, so this
         * instance has plan pdv_basico, applyIva off, social links hidden and every nullable field
         * null.
         */
        val default = TenantConfig(
            name = "Mi Negocio",
            showTaxBreakdown = true,
            showLoyaltyQr = true,
        )
    }
}
