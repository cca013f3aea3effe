/*
 * Declares the fetch of one tenant's profile and receipt settings.
 */
package network.service

import app.fenvelor.pos.core.network.TenantDto
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface TenantApi {

    /**
     * The id filter is sent as given, and the result comes back as a list.
     */
    @GET("tenants")
    suspend fun getTenantConfig(
        @Query("id") tenantFilter: String,
        @Query("select") select: String = "name,slug,address,phone,rfc,receipt_config",
    ): Response<List<TenantDto>>
}
