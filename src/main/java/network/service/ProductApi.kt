/*
 * Reads a tenant's catalogue over Retrofit: categories and products filtered by tenant_id, and one
 * product's modifier groups filtered by product_id.
 */
package network.service

import app.fenvelor.pos.core.network.CategoryDto
import app.fenvelor.pos.core.network.ProductDto
import app.fenvelor.pos.core.network.ProductModifierJoinDto
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface ProductApi {

    @GET("categories")
    suspend fun getCategories(
        @Query("tenant_id") tenantFilter: String,
    ): Response<List<CategoryDto>>

    /**
     * Only active products come back, so a product missing here is deleted locally.
     */
    @GET("products")
    suspend fun getProducts(
        @Query("tenant_id") tenantFilter: String,
    ): Response<List<ProductDto>>

    /**
     * With the default select and order, each row carries sort_order plus all its modifiers
     * embedded, and rows come back ascending by sort_order; the filter string is sent unchanged as
     * the product_id value.
     */
    @GET("product_modifiers")
    suspend fun getModifierGroups(
        @Query("product_id") productFilter: String,
        @Query("select") select: String = "sort_order,modifiers(*)",
        @Query("order") order: String = "sort_order.asc",
    ): Response<List<ProductModifierJoinDto>>
}
