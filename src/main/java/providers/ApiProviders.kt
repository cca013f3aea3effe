/*
 * Turns each network.service interface into a working implementation: every provider takes the
 * Retrofit it is handed and calls create for its one interface. The objects hold no state, and
 * @JvmStatic exposes provide as a static method for Java callers. Base URL, HTTP client and JSON
 * converter all come from the Retrofit passed in, so choosing the right instance is up to whoever
 * calls provide.
 */
package providers

import retrofit2.Retrofit
import network.service.CustomerApi
import network.service.DiscountApi
import network.service.EmployeeApi
import network.service.OnlineOrderApi
import network.service.PaymentApi
import network.service.ProductApi
import network.service.RewardApi
import network.service.SaleApi
import network.service.SaleHistoryApi
import network.service.ShiftApi
import network.service.TableApi
import network.service.TenantApi

// Cada API se crea sobre su Retrofit (PaymentApi, sobre el de functions/v1/).

object SaleApiProvider {
    /**
     * create returns a proxy, and each call on it goes through the given Retrofit's client and
     * converter.
     */
    @JvmStatic
    fun provide(retrofit: Retrofit): SaleApi = retrofit.create(SaleApi::class.java)
}

object OnlineOrderApiProvider {
    @JvmStatic
    fun provide(retrofit: Retrofit): OnlineOrderApi = retrofit.create(OnlineOrderApi::class.java)
}

object TenantApiProvider {
    @JvmStatic
    fun provide(retrofit: Retrofit): TenantApi = retrofit.create(TenantApi::class.java)
}

object TableApiProvider {
    @JvmStatic
    fun provide(retrofit: Retrofit): TableApi = retrofit.create(TableApi::class.java)
}

object CustomerApiProvider {
    @JvmStatic
    fun provide(retrofit: Retrofit): CustomerApi = retrofit.create(CustomerApi::class.java)
}

object EmployeeApiProvider {
    @JvmStatic
    fun provide(retrofit: Retrofit): EmployeeApi = retrofit.create(EmployeeApi::class.java)
}

object ShiftApiProvider {
    @JvmStatic
    fun provide(retrofit: Retrofit): ShiftApi = retrofit.create(ShiftApi::class.java)
}

object ProductApiProvider {
    @JvmStatic
    fun provide(retrofit: Retrofit): ProductApi = retrofit.create(ProductApi::class.java)
}

object SaleHistoryApiProvider {
    @JvmStatic
    fun provide(retrofit: Retrofit): SaleHistoryApi = retrofit.create(SaleHistoryApi::class.java)
}

object DiscountApiProvider {
    @JvmStatic
    fun provide(retrofit: Retrofit): DiscountApi = retrofit.create(DiscountApi::class.java)
}

object RewardApiProvider {
    @JvmStatic
    fun provide(retrofit: Retrofit): RewardApi = retrofit.create(RewardApi::class.java)
}

/**
 * Its paths are relative, so the Retrofit passed in decides which server prefix they are resolved
 * against.
 */
object PaymentApiProvider {
    @JvmStatic
    fun provide(retrofit: Retrofit): PaymentApi = retrofit.create(PaymentApi::class.java)
}
