/*
 * Loads employee profiles for the current tenant and checks an entered PIN against a profile's
 * stored pinHash. getEmployees returns a failure when no tenant id is set, on a non-success
 * status, on a null body or on an exception. verifyPin makes no network call and works only on the
 * profile it is given.
 */
package app.tenant.data

import app.pos.model.EmployeeProfile
import auth.AuthRepository
import repository.EmployeeRepository
import at.favre.lib.crypto.bcrypt.BCrypt
import java.security.MessageDigest
import javax.inject.Inject
import javax.inject.Singleton
import network.service.EmployeeApi
import network.service.toEmployee

@Singleton
class EmployeeRepositoryImpl @Inject constructor(
    private val employeeApi: EmployeeApi,
    private val authRepository: AuthRepository,
) : EmployeeRepository {

    override suspend fun verifyPin(profile: EmployeeProfile, enteredPin: String): Boolean {
        // A profile with no stored PIN never verifies.
        val stored = profile.pinHash ?: return false
        // Values starting with "$2" are BCrypt hashes; anything else is compared as plain text.
        return if (stored.startsWith("$2")) {
            BCrypt.verifyer().verify(enteredPin.toCharArray(), stored).verified
        } else {
            // MessageDigest.isEqual compares the UTF-8 bytes and returns false on any difference
            // in length or content.
            MessageDigest.isEqual(stored.toByteArray(Charsets.UTF_8), enteredPin.toByteArray(Charsets.UTF_8))
        }
    }

    override suspend fun getEmployees(): Result<List<EmployeeProfile>> {
        val tenantId = authRepository.currentTenantId
            ?: return Result.failure(Exception("No tenant ID found"))
        return try {
            val response = employeeApi.getEmployees("eq.$tenantId")
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!.map { it.toEmployee() })
            } else {
                Result.failure(Exception("Failed to load employees: ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
