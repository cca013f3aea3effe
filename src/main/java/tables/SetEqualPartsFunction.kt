/*
 * Adapts CheckoutViewModel.setEqualParts to a Function1 over Int, passing the count through
 * unchanged.
 */
package tables

class SetEqualPartsFunction(private val receiver: CheckoutViewModel) : Function1<Int, Unit> {
  override fun invoke(p1: Int): Unit = setEqualParts(p1)

  fun setEqualParts(count: Int): Unit {
    receiver.setEqualParts(count)
  }
}
