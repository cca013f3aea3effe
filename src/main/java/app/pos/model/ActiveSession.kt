/*
 * Ties an employee profile to a start time, defaulting to now.
 */
package app.pos.model

data class ActiveSession(val profile: EmployeeProfile, val startedAt: Long = System.currentTimeMillis())
