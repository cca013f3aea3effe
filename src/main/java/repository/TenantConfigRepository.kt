/*
 * Business config can be read locally, refreshed by syncConfig, or observed as a flow.
 */
package repository

import app.fenvelor.pos.domain.model.TenantConfig
import kotlinx.coroutines.flow.Flow

interface TenantConfigRepository {
    suspend fun getLocalConfig(): TenantConfig
    suspend fun syncConfig(): TenantConfig
    fun observeConfig(): Flow<TenantConfig>
}
