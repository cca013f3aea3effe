package repository

import app.pos.model.Customer

interface CustomerRepository {
    /**
     * Gives back the created customer inside a Result that callers must unwrap.
     */
    suspend fun createCustomer(phone: String, name: String): Result<Customer>
    /** Éxito con null cuando no hay cliente con ese teléfono. */
    suspend fun searchByPhone(phone: String): Result<Customer?>
}
