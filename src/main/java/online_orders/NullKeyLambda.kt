/*
 * Returns null for every order, whatever order it receives.
 */
package online_orders

import app.pos.model.OnlineOrder

object NullKeyLambda {
    operator fun invoke(item: OnlineOrder): Nothing? = null
}
