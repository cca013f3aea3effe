/*
 * Exposes CheckoutViewModel.clearCustomer as a no-argument function object that simply forwards
 * the call.
 */
package tables

class ClearCustomerFunction(private val receiver: CheckoutViewModel) : Function0<Unit> {
  override fun invoke(): Unit = clearCustomer()

  fun clearCustomer(): Unit {
    receiver.clearCustomer()
  }
}
