/*
 * Declares the sale endpoints: reading a sale's folio, processing and cancelling sales through rpc
 * posts, and finding payment orders by id or by external reference. Row lookups return lists, so
 * callers must take the match out of the list themselves.
 */
package network.service

import app.fenvelor.pos.core.network.CancelSaleResponseDto
import app.fenvelor.pos.core.network.CancelSaleRpcDto
import app.fenvelor.pos.core.network.MpOrderDto
import app.fenvelor.pos.core.network.ProcessSaleRpcDto
import app.fenvelor.pos.core.network.ProcessSaleRpcResponseDto
import app.fenvelor.pos.core.network.SaleFolioDto
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface SaleApi {

    /**
     * Query values are sent verbatim, so id must already be in the filter form the server expects;
     * select limits the row to three columns.
     */
    @GET("sales")
    suspend fun getSaleFolio(
        @Query("id") id: String,
        @Query("select") select: String = "id,folio,points_earned",
    ): Response<List<SaleFolioDto>>

    @POST("rpc/process_sale_from_app")
    suspend fun processSale(
        @Body body: ProcessSaleRpcDto,
    ): Response<ProcessSaleRpcResponseDto>

    @GET("mp_orders")
    suspend fun getMpOrderById(
        @Query("id") id: String,
        @Query("select") select: String = "id,status,sale_id",
    ): Response<List<MpOrderDto>>

    /**
     * Reads the same table as getMpOrderById, but filters by external_reference and also returns
     * that column.
     */
    @GET("mp_orders")
    suspend fun getMpOrder(
        @Query("external_reference") ref: String,
        @Query("select") select: String = "id,status,external_reference,sale_id",
    ): Response<List<MpOrderDto>>

    @POST("rpc/cancel_sale_from_app")
    suspend fun cancelSale(
        @Body body: CancelSaleRpcDto,
    ): Response<CancelSaleResponseDto>
}
