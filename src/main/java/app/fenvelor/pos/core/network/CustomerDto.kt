/*
 * Wire shapes for a customer and a reward. If points, loyalty_token, discount_amount or
 * reward_type are missing, they fall back to 0, an empty string, 0.0 and "discount".
 */
package app.fenvelor.pos.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CustomerDto(
    val id: String,
    val phone: String,
    val name: String,
    val points: Int = 0,
    @SerialName("loyalty_token") val loyaltyToken: String = "",
)

@Serializable
data class RewardDto(
    val id: String,
    val name: String,
    val description: String? = null,
    @SerialName("points_cost") val pointsCost: Int,
    @SerialName("discount_amount") val discountAmount: Double = 0.0,
    @SerialName("reward_type") val rewardType: String = "discount",
)
