package network.service

import app.fenvelor.pos.core.network.DiscountDto
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface DiscountApi {

    /**
     * An empty list means the code does not exist for the tenant.
     */
    @GET("discounts")
    suspend fun validateCode(
        @Query("tenant_id") tenantFilter: String,
        @Query("promo_code") codeFilter: String,
    ): Response<List<DiscountDto>>

    /**
     * This is the same path as validateCode without the promo_code filter, so it returns all of
     * the tenant's discounts the server sends.
     */
    @GET("discounts")
    suspend fun getAllActiveDiscounts(
        @Query("tenant_id") tenantFilter: String,
    ): Response<List<DiscountDto>>
}
