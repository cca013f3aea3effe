/*
 * Declares the card-terminal payment calls as suspending Retrofit functions: one posts an order
 * body to create a payment order, the other reads an intent's status by its id.
 */
package network.service

import app.fenvelor.pos.core.network.CheckIntentResponse
import app.fenvelor.pos.core.network.CreateMpOrderDto
import app.fenvelor.pos.core.network.CreateMpOrderResponseDto
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Card-terminal payment functions; built on its own Retrofit whose base is functions/v1/.
 */
interface PaymentApi {

    @POST("mp-create-order")
    suspend fun createMpOrder(@Body body: CreateMpOrderDto): Response<CreateMpOrderResponseDto>

    /**
     * The id is sent unchanged as the intent_id query value.
     */
    @GET("mp-check-intent")
    suspend fun checkIntent(@Query("intent_id") intentId: String): Response<CheckIntentResponse>
}
