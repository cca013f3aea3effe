package util

import app.pos.model.formatCurrency

/** Montos en pesos mexicanos para la UI y los tickets: 8.5 -> "$8.50". */
object MoneyFormatter {
    fun format(amount: Double): String = formatCurrency(amount)
}
