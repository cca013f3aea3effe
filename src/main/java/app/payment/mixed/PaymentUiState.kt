/*
 * Models the states a payment flow can be in as one sealed hierarchy, so a screen can branch
 * exhaustively over them with a when expression.
 */
package app.payment.mixed

import app.pos.model.Customer
import app.pos.model.MpOrder
import app.pos.model.PaymentMethod
import app.pos.model.Sale

sealed class PaymentUiState {
    object Idle : PaymentUiState()
    object Processing : PaymentUiState()

    // ── Completed sale ──
    data class Paid(val sale: Sale, val customer: Customer?, val loyaltyPointsEarned: Int) : PaymentUiState()

    data class SavedOffline(val total: Double, val method: PaymentMethod) : PaymentUiState()
    /**
     * Carries the same values TerminalPaymentScreen takes; a positive networkRetries there shows
     * the offline warning.
     */
    data class WaitingTerminal(val mpOrder: MpOrder, val elapsedSeconds: Int, val networkRetries: Int = 0) : PaymentUiState()

    // ── Edge cases ──
    object Dismissed : PaymentUiState()
    object Cancelled : PaymentUiState()

    data class Error(val errorCode: String, val message: String) : PaymentUiState()
}
