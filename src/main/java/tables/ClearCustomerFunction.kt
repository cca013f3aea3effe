package tables

/**
 * Bound no-argument callback that forwards to clearCustomer on its receiver.
 */
class ClearCustomerFunction(private val `receiver`: CheckoutViewModel) : Function0<Unit> {
  override fun invoke(): Unit = clearCustomer2()

  fun clearCustomer2(): Unit {
    receiver.clearCustomer()
  }
}
