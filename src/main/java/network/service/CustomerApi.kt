package network.service

import app.fenvelor.pos.core.network.CreateCustomerDto
import app.fenvelor.pos.core.network.CustomerDto
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface CustomerApi {

    /**
     * return=representation makes the server send the created row back as a one-element list.
     */
    @POST("customers")
    suspend fun createCustomer(
        @Body body: CreateCustomerDto,
        @Header("Prefer") prefer: String = "return=representation",
    ): Response<List<CustomerDto>>

    /**
     * Both filters carry the "eq." prefix; an empty list means no customer with that phone.
     */
    @GET("customers")
    suspend fun searchByPhone(
        @Query("phone") phoneFilter: String,
        @Query("tenant_id") tenantFilter: String,
    ): Response<List<CustomerDto>>
}
