/*
 * Builds receipt or loyalty message text and opens it in WhatsApp through a wa.me link viewed with
 * ACTION_VIEW. Both public functions end in the private open function, which reduces the phone to
 * digits and adds the country code.
 */
package messaging

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.fenvelor.pos.domain.model.TenantConfig
import app.pos.model.Sale
import util.MoneyFormatter

/** Envía el comprobante o los puntos de lealtad por WhatsApp (abre el chat con el texto listo). */
object SendService {

    fun sendReceipt(context: Context, phone: String, sale: Sale, config: TenantConfig, pointsEarned: Int) {
        val text = buildString {
            appendLine("*${config.name}*")
            appendLine("Folio #${sale.folio} · ${sale.dateText} ${sale.timeText}")
            sale.items.forEach { appendLine("${it.quantity} x ${it.productName}  ${MoneyFormatter.format(it.subtotal)}") }
            // The discount line appears only for a positive discount.
            if (sale.discount > 0) appendLine("Descuento: -${MoneyFormatter.format(sale.discount)}")
            appendLine("*Total: ${MoneyFormatter.format(sale.total)}*")
            appendLine("Pago: ${sale.paymentMethod.label}")
            if (pointsEarned > 0) appendLine("Puntos ganados: $pointsEarned")
            // A null or blank footer is left out.
            config.receiptFooter?.takeIf { it.isNotBlank() }?.let { appendLine(it) }
        }
        // trim drops the trailing newline left by the last appendLine.
        open(context, phone, text.trim())
    }

    fun sendLoyaltyPoints(context: Context, phone: String, name: String, earned: Int, totalPoints: Int, code: String) {
        val text = "Hola $name, ganaste $earned puntos con tu compra. Ya tienes $totalPoints puntos." +
            if (code.isNotBlank()) " Tu código de lealtad: $code" else ""
        open(context, phone, text)
    }

    // wa.me pide el número con lada de país: a los 10 dígitos de México se les antepone 52.
    private fun open(context: Context, phone: String, text: String) {
        // "55 1234 5678" becomes "5512345678" and then "525512345678". Numbers of any other length
        // are sent as-is, so "525512345678" stays unchanged.
        val digits = phone.filter { it.isDigit() }
        val number = if (digits.length == 10) "52$digits" else digits
        val uri = Uri.parse("https://wa.me/$number?text=" + Uri.encode(text))
        context.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }
}
