/*
 * An immutable bundle of employee, connection, sync and sales-count values for a top bar.
 */
package app.components

data class PosTopBarState(
    val employeeName: String,
    val employeeInitials: String,
    val isOnline: Boolean,
    val isSyncing: Boolean,
    val pendingSyncCount: Int,
    val salesTodayCount: Int
)
