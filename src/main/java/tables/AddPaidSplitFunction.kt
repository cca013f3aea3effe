/*
 * Adapts CheckoutViewModel.addPaidSplit to a Function2 value; invoke passes the payment method and
 * the nullable amount straight through.
 */
package tables

import app.pos.model.PaymentMethod

class AddPaidSplitFunction(private val receiver: CheckoutViewModel) :
    Function2<PaymentMethod, Double?, Unit> {
  override fun invoke(p1: PaymentMethod, p2: Double?): Unit = addPaidSplit(p1, p2)

  fun addPaidSplit(paymentMethod: PaymentMethod, amount: Double?): Unit {
    receiver.addPaidSplit(paymentMethod, amount)
  }
}
