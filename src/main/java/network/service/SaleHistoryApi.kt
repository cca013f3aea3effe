/*
 * Declares the sales history query that lists sales in a date window, optionally for one employee,
 * newest first.
 */
package network.service

import app.fenvelor.pos.core.network.SaleHistoryDto
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface SaleHistoryApi {

    /**
     * created_at appears twice, so both bounds of the window are sent. A null employeeFilter drops
     * that parameter, and select embeds the employee's full_name from profiles.
     */
    @GET("sales")
    suspend fun getTodaySales(
        @Query("tenant_id") tenantId: String,
        @Query("created_at") dateFrom: String,
        @Query("created_at") dateTo: String,
        @Query("employee_id") employeeFilter: String? = null,
        @Query("order") order: String = "created_at.desc",
        @Query("select") select: String = "id,folio,total,payment_method," +
                "payment_details,created_at,employee_id,subtotal,iva,discount," +
                "cash_received,change_amount,items,status,refund_reason," +
                "profiles!employee_id(full_name)",
    ): Response<List<SaleHistoryDto>>
}
