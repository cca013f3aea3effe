package cartpanel

/**
 * States of the promo code check; Valid alone carries data.
 */
sealed class DiscountCodeState {

    object IdleEvent: DiscountCodeState()

    object LoadingEvent: DiscountCodeState()

    object InvalidEvent: DiscountCodeState()

    object FailureEvent: DiscountCodeState()

    data class Valid(val discountName: String): DiscountCodeState()
}
