/*
 * Adapts CheckoutViewModel.identifyCustomer to a Function1 over Customer, forwarding the given
 * customer unchanged on each invoke.
 */
package tables

import app.pos.model.Customer

class IdentifyCustomerFunction(private val receiver: CheckoutViewModel) : Function1<Customer, Unit> {
  override fun invoke(p1: Customer): Unit = identifyCustomer(p1)

  fun identifyCustomer(customer: Customer): Unit {
    receiver.identifyCustomer(customer)
  }
}
