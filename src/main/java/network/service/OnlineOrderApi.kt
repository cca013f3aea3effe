/*
 * Retrofit endpoints for online orders: one GET for the active orders and three POST RPC calls to
 * change status, accept or reject, each taking a request DTO as its body. Each result is wrapped
 * in Response, so callers can check the HTTP status before reading the body.
 */
package network.service

import app.fenvelor.pos.core.network.AcceptOrderResponseDto
import app.fenvelor.pos.core.network.AcceptOrderRpcDto
import app.fenvelor.pos.core.network.OnlineOrderDto
import app.fenvelor.pos.core.network.RejectOrderRpcDto
import app.fenvelor.pos.core.network.UpdateOrderStatusRpcDto
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface OnlineOrderApi {

    /**
     * No parameters: the tenant comes from the token and the server returns the orders in progress.
     */
    @GET("online_orders")
    suspend fun getActiveOrders(): Response<List<OnlineOrderDto>>

    @POST("rpc/update_online_order_status")
    suspend fun updateOrderStatus(@Body body: UpdateOrderStatusRpcDto): Response<Unit>

    /**
     * Accepting is the only call here that returns a body, an AcceptOrderResponseDto; status
     * updates and rejections return Unit.
     */
    @POST("rpc/accept_online_order")
    suspend fun acceptOrder(@Body body: AcceptOrderRpcDto): Response<AcceptOrderResponseDto>

    @POST("rpc/reject_online_order")
    suspend fun rejectOrder(@Body body: RejectOrderRpcDto): Response<Unit>
}
