/*
 * Adapts CheckoutViewModel.clearError to a Function0 value; each invoke forwards the call once.
 */
package tables

class ClearErrorFunction(private val receiver: CheckoutViewModel) : Function0<Unit> {
  override fun invoke(): Unit = clearError()

  fun clearError(): Unit {
    receiver.clearError()
  }
}
