package cartpanel

/**
 * States of the shift dialog; Valid alone carries data.
 */
sealed class ShiftDialogEvent {

    object IdleEvent: ShiftDialogEvent()

    object LoadingEvent: ShiftDialogEvent()

    object InvalidEvent: ShiftDialogEvent()

    object FailureEvent: ShiftDialogEvent()

    data class Valid(val discountName: String): ShiftDialogEvent()
}
