/*
 * Loads the rewards list once, with any failure carried in the Result.
 */
package repository

import app.fenvelor.pos.domain.model.Reward

interface RewardRepository {
    suspend fun getRewards(): Result<List<Reward>>
}
