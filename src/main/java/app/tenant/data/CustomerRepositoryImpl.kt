/*
 * Creates and looks up customers for the signed-in tenant through CustomerApi, wrapping each
 * outcome in a Result instead of throwing. Both methods read currentTenantId first and fail with
 * "No tenant" when it is null. Both reduce the phone to its last ten digits, so a customer created
 * here can later be found by searchByPhone. Coroutine cancellation is rethrown, and any other
 * exception becomes a failure.
 */
package app.tenant.data

import app.pos.model.Customer
import auth.AuthRepository
import repository.CustomerRepository
import app.fenvelor.pos.core.network.CreateCustomerDto
import javax.inject.Inject
import kotlin.coroutines.cancellation.CancellationException
import javax.inject.Singleton
import network.service.CustomerApi
import network.service.toCustomer

@Singleton
class CustomerRepositoryImpl @Inject constructor(
    private val customerApi: CustomerApi,
    private val authRepository: AuthRepository,
) : CustomerRepository {
    override suspend fun createCustomer(phone: String, name: String): Result<Customer> {
        return try {
            val tenantId = authRepository.currentTenantId ?: return Result.failure(Exception("No tenant"))
            // Stored in the form searchByPhone looks up: the last ten digits.
            val dto = CreateCustomerDto(phone.filter { it.isDigit() }.takeLast(10), name.trim(), tenantId)
            val response = customerApi.createCustomer(dto)
            // A successful response whose body is null or an empty list still counts as a failure,
            // because the created customer is read back from the first element.
            if (response.isSuccessful && !response.body().isNullOrEmpty()) {
                Result.success(response.body()!!.first().toCustomer())
            } else {
                Result.failure(Exception("HTTP ${response.code()}"))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun searchByPhone(phone: String): Result<Customer?> {
        return try {
            val tenantId = authRepository.currentTenantId ?: return Result.failure(Exception("No tenant"))
            // For example, "+1 (555) 123-4567" filters to "15551234567", and takeLast(10) leaves
            // "5551234567".
            val normalized = phone.filter { it.isDigit() }.takeLast(10)
            val response = customerApi.searchByPhone("eq.$normalized", "eq.$tenantId")
            if (response.isSuccessful) {
                // When nothing matches, the result is success(null) rather than a failure, so
                // callers must tell "not found" apart from an HTTP error.
                Result.success(response.body()?.firstOrNull()?.toCustomer())
            } else {
                Result.failure(Exception("HTTP ${response.code()}"))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
