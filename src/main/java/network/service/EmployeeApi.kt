package network.service

import app.fenvelor.pos.core.network.EmployeeDto
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The select default requests both pin columns, and toEmployee chooses between them.
 */
interface EmployeeApi {

    /**
     * Empleados del tenant con su PIN; la verificación del PIN se hace en el dispositivo.
     */
    @GET("profiles")
    suspend fun getEmployees(
        @Query("tenant_id") tenantFilter: String,
        @Query("select") select: String = "id,full_name,role,pin_hash,pin",
    ): Response<List<EmployeeDto>>
}
