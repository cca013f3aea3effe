package app.tenant.data

import app.fenvelor.pos.domain.model.Reward
import auth.AuthRepository
import javax.inject.Inject
import javax.inject.Singleton
import network.service.RewardApi
import network.service.safeApiCall
import network.service.toReward
import repository.RewardRepository

@Singleton
class RewardRepositoryImpl @Inject constructor(
    private val rewardApi: RewardApi,
    private val authRepository: AuthRepository,
) : RewardRepository {

    override suspend fun getRewards(): Result<List<Reward>> {
        val tenantId = authRepository.currentTenantId
            ?: return Result.failure(Exception("No tenant ID"))
        // Without a tenant, this fails before any network call. The "eq." prefix turns the tenant
        // id into an equality filter.
        return safeApiCall("RewardRepository", { rewardApi.getRewards("eq.$tenantId") }) { list -> list.map { it.toReward() } }
    }
}
