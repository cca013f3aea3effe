package app.payment.mixed

import app.pos.model.Customer
import app.pos.model.MpOrder
import app.pos.model.PaymentMethod
import app.pos.model.Sale

sealed class PaymentResult {
    // ── Completed sale ──
    data class Success(val sale: Sale, val customer: Customer?, val loyaltyPointsEarned: Int) : PaymentResult()

    /**
     * The sale was kept locally, with only its total and method, instead of completing against the
     * server.
     */
    data class SavedOffline(val total: Double, val method: PaymentMethod) : PaymentResult()
    /**
     * Still polling the terminal; elapsed seconds and retries drive the countdown and offline
     * warning.
     */
    data class WaitingTerminal(val mpOrder: MpOrder, val elapsedSeconds: Int, val networkRetries: Int = 0) : PaymentResult()

    // ── Edge cases ──
    object Dismissed : PaymentResult()
    object Cancelled : PaymentResult()

    /**
     * Failure carrying a code plus a message for display.
     */
    data class Error(val code: String, val message: String) : PaymentResult()
}
