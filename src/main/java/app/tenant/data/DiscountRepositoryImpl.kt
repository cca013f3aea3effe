/*
 * Looks up discounts for the current tenant through DiscountApi and returns them as Results.
 * Non-success HTTP codes are logged as warnings and exceptions as errors under the DiscountRepo
 * tag. The tenant id is read before the try block, so a missing tenant returns a failure without
 * writing a log line. Each query passes its filter values with an "eq." prefix.
 */
package app.tenant.data

import android.util.Log
import auth.AuthRepository
import repository.DiscountRepository
import app.fenvelor.pos.domain.model.Discount
import javax.inject.Inject
import javax.inject.Singleton
import network.service.DiscountApi
import network.service.toDiscount

@Singleton
class DiscountRepositoryImpl @Inject constructor(
    private val discountApi: DiscountApi,
    private val authRepository: AuthRepository,
) : DiscountRepository {
    override suspend fun validateCode(code: String): Result<Discount?> {
        val tenantId = authRepository.currentTenantId
            ?: return Result.failure(Exception("No tenant ID"))
        return try {
            // The code is upper-cased and then trimmed before matching, so " save10 " becomes
            // "SAVE10".
            val response = discountApi.validateCode("eq.$tenantId", "eq.${code.uppercase().trim()}")
            if (response.isSuccessful) {
                // An unknown code yields success(null) rather than a failure.
                Result.success(response.body()?.firstOrNull()?.toDiscount())
            } else {
                Log.w("DiscountRepo", "validateCode HTTP ${response.code()}")
                Result.failure(Exception("HTTP ${response.code()}"))
            }
        } catch (e: Exception) {
            Log.e("DiscountRepo", "validateCode error: ${e.message}")
            Result.failure(e)
        }
    }

    override suspend fun getAllActiveDiscounts(): Result<List<Discount>> {
        val tenantId = authRepository.currentTenantId
            ?: return Result.failure(Exception("No tenant ID"))
        return try {
            val response = discountApi.getAllActiveDiscounts("eq.$tenantId")
            if (response.isSuccessful) {
                // A null body is treated as having no active discounts, which gives success with
                // an empty list.
                val discounts = response.body()?.map { it.toDiscount() } ?: emptyList()
                Result.success(discounts)
            } else {
                Log.w("DiscountRepo", "getAllActiveDiscounts HTTP ${response.code()}")
                Result.failure(Exception("HTTP ${response.code()}"))
            }
        } catch (e: Exception) {
            Log.e("DiscountRepo", "getAllActiveDiscounts error: ${e.message}")
            Result.failure(e)
        }
    }
}
