/*
 * Adapts CheckoutViewModel.confirmByItemsGroup to a Function0 value; invoke and the named method
 * behave identically.
 */
package tables

class ConfirmByItemsGroupFunction(private val receiver: CheckoutViewModel) : Function0<Unit> {
  override fun invoke(): Unit = confirmByItemsGroup()

  fun confirmByItemsGroup(): Unit {
    receiver.confirmByItemsGroup()
  }
}
