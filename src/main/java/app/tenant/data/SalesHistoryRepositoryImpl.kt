package app.tenant.data

import app.fenvelor.pos.core.network.SaleHistoryDto
import auth.AuthRepository
import java.time.LocalDate
import java.time.ZoneId
import javax.inject.Inject
import javax.inject.Singleton
import network.service.SaleHistoryApi
import network.service.safeApiCall
import repository.SalesHistoryRepository
import session.SessionManager

@Singleton
class SalesHistoryRepositoryImpl @Inject constructor(
    private val saleHistoryApi: SaleHistoryApi,
    private val authRepository: AuthRepository,
    private val sessionManager: SessionManager,
) : SalesHistoryRepository {

    /** Del inicio del día local al siguiente; un cajero solo ve sus propias ventas. */
    override suspend fun getTodaySales(): Result<List<SaleHistoryDto>> {
        val tenantId = authRepository.currentTenantId
            ?: return Result.failure(Exception("No tenant ID"))
        // The day is taken from the device zone. The window runs from local midnight up to, but
        // not including, the next midnight, and both ends are sent as UTC instants.
        val zone = ZoneId.systemDefault()
        val start = LocalDate.now(zone).atStartOfDay(zone)
        // Only the "cajero" role adds an employee filter. Any other role, or no employee at all,
        // passes null, so the query covers all of the tenant's sales.
        val cashier = sessionManager.getCurrentEmployee()?.takeIf { it.role == "cajero" }
        return safeApiCall("SalesHistoryRepository", {
            saleHistoryApi.getTodaySales(
                "eq.$tenantId",
                "gte.${start.toInstant()}",
                "lt.${start.plusDays(1).toInstant()}",
                cashier?.let { "eq.${it.id}" },
            )
        }) { it }
    }
}
