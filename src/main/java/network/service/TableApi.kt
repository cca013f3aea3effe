/*
 * Reads restaurant tables and open orders, and moves an order along through three POST calls: open
 * a table's order, send a round to the kitchen display, close the order. The default select embeds
 * each order's open_order_rounds rows, so one GET returns an order together with its rounds. The
 * three calls return raw JSON for the caller to read.
 */
package network.service

import app.fenvelor.pos.core.network.CloseTableOrderRequest
import app.fenvelor.pos.core.network.OpenOrderDto
import app.fenvelor.pos.core.network.OpenTableOrderRequest
import app.fenvelor.pos.core.network.RestaurantTableDto
import app.fenvelor.pos.core.network.SendRoundRequest
import kotlinx.serialization.json.JsonElement
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Tables and open orders of the tenant in the token; the server keeps only open orders
 * (abierta, cobrando).
 */
interface TableApi {

    @GET("restaurant_tables")
    suspend fun getTables(): Response<List<RestaurantTableDto>>

    @GET("open_orders")
    suspend fun getOpenOrders(
        @Query("select") select: String = "*,open_order_rounds(*)",
    ): Response<List<OpenOrderDto>>

    /**
     * Same resource as getOpenOrders but narrowed by table_id; the result is still a list, so the
     * caller has to pick the order out of it.
     */
    @GET("open_orders")
    suspend fun getOpenOrderByTable(
        @Query("table_id") tableFilter: String,
        @Query("select") select: String = "*,open_order_rounds(*)",
    ): Response<List<OpenOrderDto>>

    @POST("rpc/open_table_order")
    suspend fun openTableOrder(@Body body: OpenTableOrderRequest): Response<JsonElement>

    @POST("rpc/send_round_to_kds")
    suspend fun sendRoundToKds(@Body body: SendRoundRequest): Response<JsonElement>

    @POST("rpc/close_table_order")
    suspend fun closeTableOrder(@Body body: CloseTableOrderRequest): Response<JsonElement>
}
