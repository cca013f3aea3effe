/*
 * Turns a tenant row into TenantConfig, reading receipt options out of a loosely typed JSON object
 * and using defaults for anything missing or malformed.
 */
package network.service

import app.fenvelor.pos.core.network.TenantDto
import app.fenvelor.pos.domain.model.TenantConfig
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.contentOrNull

internal fun TenantDto.toTenantConfig(plan: String): TenantConfig {
    // If receipt_config is absent or is not an object, every receipt string becomes null and each
    // flag takes the default after its ?:.
    val config = receiptConfig as? JsonObject
    // plan is not part of the row; the caller supplies it.
    return TenantConfig(
        name = name,
        slug = slug,
        address = address,
        phone = phone,
        rfc = rfc,
        receiptHeader = config?.getStringField("header_text"),
        receiptFooter = config?.getStringField("footer_text"),
        showTaxBreakdown = config?.getBooleanField("show_tax_breakdown", true) ?: true,
        showLoyaltyQr = config?.getBooleanField("show_loyalty_qr", true) ?: true,
        applyIva = config?.getBooleanField("apply_iva", false) ?: false,
        showSocialOnReceipt = config?.getBooleanField("show_social_on_receipt", false) ?: false,
        socialInstagram = config?.getStringField("social_instagram"),
        socialFacebook = config?.getStringField("social_facebook"),
        socialTiktok = config?.getStringField("social_tiktok"),
        socialWhatsapp = config?.getStringField("social_whatsapp"),
        plan = plan,
    )
}

/**
 * JSON null, blank text and non-primitive values such as arrays all map to null.
 */
private fun JsonObject.getStringField(key: String): String? =
    runCatching { (get(key) as? JsonPrimitive)?.contentOrNull?.takeIf { it.isNotBlank() } }.getOrNull()

/**
 * Content that is not a boolean, for example "yes" for apply_iva, throws inside runCatching and
 * yields the fallback, which here is false.
 */
private fun JsonObject.getBooleanField(key: String, fallback: Boolean): Boolean =
    runCatching { (get(key) as? JsonPrimitive)?.boolean ?: fallback }.getOrDefault(fallback)
