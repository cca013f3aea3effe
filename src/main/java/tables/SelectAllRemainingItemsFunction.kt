/*
 * Adapts CheckoutViewModel.selectAllRemainingItems to a Function0 value, forwarding each invoke to
 * the view model.
 */
package tables

class SelectAllRemainingItemsFunction(private val receiver: CheckoutViewModel) : Function0<Unit>
    {
  override fun invoke(): Unit = selectAllRemainingItems()

  fun selectAllRemainingItems(): Unit {
    receiver.selectAllRemainingItems()
  }
}
