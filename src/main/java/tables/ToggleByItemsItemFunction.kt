/*
 * Adapts CheckoutViewModel.toggleByItemsItem to a Function1 over Int, forwarding the item index
 * unchanged on invoke.
 */
package tables

class ToggleByItemsItemFunction(private val receiver: CheckoutViewModel) : Function1<Int, Unit> {
  override fun invoke(p1: Int): Unit = toggleByItemsItem(p1)

  fun toggleByItemsItem(index: Int): Unit {
    receiver.toggleByItemsItem(index)
  }
}
