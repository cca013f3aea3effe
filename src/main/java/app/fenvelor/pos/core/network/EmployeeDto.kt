/*
 * Holds one employee record decoded from JSON; only id and role are required.
 */
package app.fenvelor.pos.core.network

import kotlinx.serialization.Serializable

@Serializable
data class EmployeeDto(
    val id: String,
    val full_name: String? = null,
    val role: String,
    val pin_hash: String? = null,
    val pin: String? = null
)
