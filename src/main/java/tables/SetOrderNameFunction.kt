/*
 * Adapts CheckoutViewModel.setOrderName to a Function1 value; a null name is forwarded as is.
 */
package tables

class SetOrderNameFunction(private val receiver: CheckoutViewModel) : Function1<String?, Unit> {
  override fun invoke(p1: String?): Unit = setOrderName(p1)

  fun setOrderName(name: String?): Unit {
    receiver.setOrderName(name)
  }
}
