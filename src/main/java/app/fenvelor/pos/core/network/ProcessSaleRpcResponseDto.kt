package app.fenvelor.pos.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Response from the `process_sale` RPC.
 *
 * The loyalty fields are optional in the payload and default to 0
 * when absent.
 */
@Serializable
data class ProcessSaleRpcResponseDto(
    @SerialName("sale_id")                val saleId: String,
    val folio: Int,
    val total: Double,
    @SerialName("loyalty_points_earned")  val loyaltyPointsEarned: Int = 0,
    @SerialName("loyalty_points_redeemed") val loyaltyPointsRedeemed: Int = 0,
    @SerialName("reward_discount")        val rewardDiscount: Double = 0.0,
    @SerialName("welcome_bonus_points")   val welcomeBonusPoints: Int = 0,
)
