/*
 * Each phase of a phone search is one sealed state, so a `when` over it must cover every case.
 */
package loyalty

import app.pos.model.Customer

// ── Estados de la búsqueda ────────────────────────────────────────────────────

sealed class CustomerSearchState {
    object IdleState      : CustomerSearchState()
    object LoadingState   : CustomerSearchState()
    data class Found(val customer: Customer) : CustomerSearchState()
    /**
     * Holds the ten cleaned digits that were searched, not the raw input.
     */
    data class NotFound(val phone: String)   : CustomerSearchState()
    data class Error(val message: String)    : CustomerSearchState()
}
