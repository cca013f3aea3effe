package app.tenant.data

import app.fenvelor.pos.core.network.CloseShiftDto
import app.fenvelor.pos.core.network.OpenShiftDto
import app.pos.model.Shift
import app.pos.model.ShiftStatus
import auth.AuthRepository
import java.time.Instant
import javax.inject.Inject
import javax.inject.Singleton
import network.service.ShiftApi
import network.service.safeApiCall
import repository.ShiftRepository
import session.SessionManager

@Singleton
class ShiftRepositoryImpl @Inject constructor(
    private val shiftApi: ShiftApi,
    private val authRepository: AuthRepository,
    private val sessionManager: SessionManager,
) : ShiftRepository {

    override suspend fun getActiveShift(): Result<Shift?> {
        val tenantId = authRepository.currentTenantId
            ?: return Result.failure(Exception("No tenant ID"))
        // An empty result becomes null, meaning there is no active shift. If several rows come
        // back, only the first is used.
        return safeApiCall("ShiftRepository", { shiftApi.getActiveShift("eq.$tenantId") }) { it.firstOrNull()?.toShift() }
    }

    /** El turno queda a nombre del empleado en sesión, si lo hay. */
    override suspend fun openShift(openingCash: Double): Result<Shift> {
        val tenantId = authRepository.currentTenantId
            ?: return Result.failure(Exception("No tenant ID"))
        // The employee id is null when nobody is in session. The status is sent as its server
        // text, "abierto".
        val body = OpenShiftDto(tenantId, sessionManager.getCurrentEmployee()?.id, openingCash, ShiftStatus.OPEN.value)
        // first() throws NoSuchElementException if the response list is empty.
        return safeApiCall("ShiftRepository", { shiftApi.openShift(body) }) { it.first().toShift() }
    }

    /** La diferencia es lo contado menos lo esperado: negativa cuando falta efectivo. */
    override suspend fun closeShift(shiftId: String, countedCash: Double, expectedCash: Double): Result<Shift> {
        // For example, 950 counted against 1000 expected gives a difference of -50. closed_at is
        // an ISO-8601 UTC string from Instant.toString.
        val body = CloseShiftDto(
            closing_cash = countedCash,
            expected_cash = expectedCash,
            difference = countedCash - expectedCash,
            status = ShiftStatus.CLOSED.value,
            closed_at = Instant.now().toString(),
        )
        // Unlike the other calls, this one does not read the tenant id. The shift is filtered only
        // by its own id.
        return safeApiCall("ShiftRepository", { shiftApi.closeShift("eq.$shiftId", body) }) { it.first().toShift() }
    }
}
