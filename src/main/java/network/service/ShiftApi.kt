/*
 * Declares the shift endpoints that fetch the open shift, open a new one and close one by id.
 */
package network.service

import app.fenvelor.pos.core.network.CloseShiftDto
import app.fenvelor.pos.core.network.OpenShiftDto
import app.fenvelor.pos.core.network.ShiftDto
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Query

interface ShiftApi {

    /**
     * Newest-first order with a limit of 1 returns at most the latest shift whose status matches
     * the default filter.
     */
    @GET("shifts")
    suspend fun getActiveShift(
        @Query("tenant_id") tenantId: String,
        @Query("status") status: String = "eq.abierto",
        @Query("order") order: String = "opened_at.desc",
        @Query("limit") limit: Int = 1,
        @Query("select") select: String = "*",
    ): Response<List<ShiftDto>>

    /**
     * The Prefer header asks for the written row to be returned, so the response is typed as a
     * list of ShiftDto.
     */
    @POST("shifts")
    suspend fun openShift(
        @Body body: OpenShiftDto,
        @Header("Prefer") prefer: String = "return=representation",
    ): Response<List<ShiftDto>>

    /**
     * Closing patches whichever rows the id filter matches.
     */
    @PATCH("shifts")
    suspend fun closeShift(
        @Query("id") id: String,
        @Body body: CloseShiftDto,
        @Header("Prefer") prefer: String = "return=representation",
    ): Response<List<ShiftDto>>
}
