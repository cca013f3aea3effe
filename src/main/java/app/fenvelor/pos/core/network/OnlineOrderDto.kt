package app.fenvelor.pos.core.network

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray

/**
 * DTO para un pedido en línea. `total` se lee como campo propio;
 * los items se conservan como `JsonArray` sin deserializar.
 */
@Serializable
data class OnlineOrderDto(
    val id: String,
    val status: String,
    val payment_status: String,
    val customer_name: String,
    val customer_phone: String,
    val items: JsonArray,
    val subtotal: Double,
    val iva: Double? = null,
    val total: Double,
    val tip_amount: Double? = null,
    val estimated_ready_at: String? = null,
    val rejection_reason: String? = null,
    val pickup_notes: String? = null,
    val created_at: String? = null,
    val accepted_at: String? = null,
    val preparing_at: String? = null,
    val ready_at: String? = null,
    val picked_up_at: String? = null,
)
