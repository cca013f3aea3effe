/*
 * Lists employee profiles and checks a typed PIN against one profile.
 */
package repository

import app.pos.model.EmployeeProfile

interface EmployeeRepository {
    suspend fun verifyPin(profile: EmployeeProfile, enteredPin: String): Boolean
    suspend fun getEmployees(): Result<List<EmployeeProfile>>
}
