package tables

/**
 * Bound no-argument callback that forwards to clearError on its receiver.
 */
class ClearErrorFunction(private val `receiver`: CheckoutViewModel) : Function0<Unit> {
  override fun invoke(): Unit = clearError2()

  fun clearError2(): Unit {
    receiver.clearError()
  }
}
