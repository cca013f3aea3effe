package app.pos.model

import java.text.NumberFormat
import java.util.Locale

/** Formateador de moneda: es-MX / MXN ("$8.50"). */
private val currencyFormat: NumberFormat = NumberFormat.getCurrencyInstance(Locale("es", "MX"))

/** Formatea un monto a pesos mexicanos: 8.5 -> "$8.50". */
fun formatCurrency(amount: Double): String = currencyFormat.format(amount)
