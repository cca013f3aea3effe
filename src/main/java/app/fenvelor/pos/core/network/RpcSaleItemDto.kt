/*
 * Serializable shapes for network sales: a sale line with snake_case keys, the body that creates a
 * payment order from lines, totals and an idempotency key, the reply to that body, an order status
 * record, and a sale's id with its folio and points. Optional fields default to zero, empty lists
 * or null, so replies that lack them still decode.
 */
package app.fenvelor.pos.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Línea de venta enviada a `process_sale_from_app` y a la orden de terminal. */
@Serializable
data class RpcSaleItemDto(
    @SerialName("product_id") val productId: String,
    @SerialName("product_name") val productName: String,
    val quantity: Int,
    @SerialName("unit_price") val unitPrice: Double,
    @SerialName("price_includes_tax") val priceIncludesTax: Boolean = false,
    @SerialName("discount_amount") val discountAmount: Double = 0.0,
    @SerialName("discount_percent") val discountPercent: Double = 0.0,
    val total: Double? = null,
    @SerialName("category_name") val categoryName: String? = null,
    @SerialName("supplier_name") val supplierName: String? = null,
    val modifiers: List<String> = emptyList(),
    @SerialName("modifier_extra") val modifierExtra: Double = 0.0,
)

/** Cuerpo de `mp-create-order`. */
@Serializable
data class CreateMpOrderDto(
    @SerialName("external_reference") val externalReference: String,
    val total: Double,
    val items: List<RpcSaleItemDto>,
    @SerialName("employee_id") val employeeId: String,
    @SerialName("customer_id") val customerId: String? = null,
    @SerialName("customer_name") val customerName: String? = null,
    val discount: Double = 0.0,
    val iva: Double = 0.0,
    @SerialName("idempotency_key") val idempotencyKey: String,
)

/**
 * Only external_reference is required; a reply without qr_data or mp_order_id decodes them to
 * null.
 */
@Serializable
data class CreateMpOrderResponseDto(
    @SerialName("external_reference") val externalReference: String,
    @SerialName("qr_data") val qrData: String? = null,
    @SerialName("mp_order_id") val mpOrderId: String? = null,
)

/**
 * status is kept as a plain string, and externalReference and saleId decode to null when absent.
 */
@Serializable
data class MpOrderDto(
    val id: String,
    val status: String,
    @SerialName("external_reference") val externalReference: String? = null,
    @SerialName("sale_id") val saleId: String? = null,
)

/** `sales?select=id,folio,points_earned`. */
@Serializable
data class SaleFolioDto(
    val id: String,
    @SerialName("folio") val folioNumber: Int? = null,
    @SerialName("points_earned") val pointsEarned: Int? = null,
)
