package app.fenvelor.pos.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(
    tableName = "pending_sales"
)
/**
 * One locally stored sale awaiting upload; client_id is generated on the device, so it exists
 * before the server sees the sale.
 */
data class PendingSaleEntity(
    @PrimaryKey
    @ColumnInfo(name = "client_id")
    val clientId: String = UUID.randomUUID().toString(),

    @ColumnInfo(name = "tenant_id")
    val tenantId: String,

    @ColumnInfo(name = "employee_id")
    val employeeId: String,

    @ColumnInfo(name = "employee_name")
    val employeeName: String,

    val payload: String,

    val total: Double,

    @ColumnInfo(name = "payment_method")
    val paymentMethod: String,

    @ColumnInfo(name = "cash_received")
    val cashReceived: Double = 0.0,

    @ColumnInfo(name = "created_at")
    val createdAt: Long = System.currentTimeMillis(),

    val attempts: Int = 0,

    @ColumnInfo(name = "sent")
    val synced: Boolean = false,

    /** true = given up after the last attempt: kept, but excluded from the pending list */
    val failed: Boolean = false,

    // Customer tagged to this sale, if any.
    @ColumnInfo(name = "customer_id") val customerId: String? = null,
    @ColumnInfo(name = "customer_name") val customerName: String? = null,

    // Shift open when the sale was made, and a mixed payment's split, both sent with it later.
    @ColumnInfo(name = "shift_id") val shiftId: String? = null,
    @ColumnInfo(name = "payment_details") val paymentDetails: String? = null
)
