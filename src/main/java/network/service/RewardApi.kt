/*
 * Fetches the rewards list for the tenant given as the tenant_id query value.
 */
package network.service

import app.fenvelor.pos.core.network.RewardDto
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface RewardApi {

    @GET("rewards")
    suspend fun getRewards(
        @Query("tenant_id") tenantFilter: String,
    ): Response<List<RewardDto>>
}
