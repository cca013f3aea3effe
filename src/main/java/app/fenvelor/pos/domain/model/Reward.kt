/*
 * Serializable reward record pairing a points cost with a discount amount.
 */
package app.fenvelor.pos.domain.model

import kotlinx.serialization.Serializable

/**
 * Decoding fills description and rewardType from their defaults when absent.
 */
@Serializable
data class Reward(
    val id: String,
    val name: String,
    val description: String? = null,
    val pointsCost: Int,
    val discountAmount: Double,
    val rewardType: String = "discount",
)
