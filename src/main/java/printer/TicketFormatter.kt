/*
 * Builds the printable text for three receipts on a 32-column printer: a sale ticket, a shift
 * cash-cut ticket and an online pickup order. Each builder appends lines in print order to a
 * StringBuilder and returns the whole string without printing anything. Each line starts with [L],
 * [C] or [R] to set alignment, and <b> and <qrcode> tags mark bold text and QR content. The
 * builders share nullIfBlank, which drops empty or "null" config text, and wrapText, which breaks
 * long address and note lines at spaces. Money always goes through MoneyFormatter, and free text
 * is shortened with take so it fits next to a right-aligned value.
 */
package printer

import app.fenvelor.pos.domain.model.TenantConfig
import app.pos.model.Customer
import app.pos.model.OnlineOrder
import app.pos.model.PaymentMethod
import app.pos.model.Sale
import app.pos.model.ShiftSummary
import util.MoneyFormatter
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.math.abs

// ─────────────────────────────────────────────────────────────────────────────
// FORMATEADOR DE TICKETS
// Convierte datos del negocio al formato de texto que el ESC/POS entiende.
// Ancho de línea: 32 caracteres
// ─────────────────────────────────────────────────────────────────────────────

// ══════════════════════════════════════════════════════════════════════════
// TICKET DE VENTA — con manejo de venta mixta
// ══════════════════════════════════════════════════════════════════════════
fun buildSaleTicket(
    sale: Sale,
    config: TenantConfig,
    customer: Customer?,
    loyaltyPointsEarned: Int,
): String = buildString {
    // The name is cut to 32 characters, the full line width, so it never wraps; take returns
    // shorter names unchanged.
    appendLine("[C]<b>${config.name.take(32)}</b>")
    // The address may hold several lines. Each one is trimmed and wrapped at 32 so long lines
    // break at spaces instead of being cut off. A blank or "null" address prints nothing.
    config.address.nullIfBlank()?.lines()?.forEach { line ->
        wrapText(line.trim()).forEach { appendLine("[C]$it") }
    }
    config.phone.nullIfBlank()?.let { appendLine("[C]Tel: ${it.take(20)}") }
    config.receiptHeader.nullIfBlank()?.let { appendLine("[C]${it.take(32)}") }
    appendLine("[C]--------------------------------")
    // In [L]label[R]value, the label sits on the left and the value on the right of the same line.
    // The employee name is cut to 16 to leave room for the label.
    appendLine("[L]Fecha:[R]${sale.dateText}")
    appendLine("[L]Hora:[R]${sale.timeText}")
    appendLine("[L]Folio:[R]#${sale.folio}")
    appendLine("[L]Atiende:[R]${sale.employeeName.take(16)}")
    appendLine("[C]================================")

    // Each item prints its name, then its modifiers indented with "+", then quantity x unit price
    // with the stored subtotal on the right. The subtotal is not recomputed here.
    for (item in sale.items) {
        appendLine("[L]${item.productName.take(20)}")
        item.modifiers.forEach { mod -> appendLine("[L]  + ${mod.take(18)}") }
        val priceStr = MoneyFormatter.format(item.unitPrice)
        val subStr   = MoneyFormatter.format(item.subtotal)
        appendLine("[L]  ${item.quantity} x $priceStr[R]$subStr")
    }

    appendLine("[C]================================")

    // ── Desglose de descuentos ────────────────────────────────────────────
    if (sale.discount > 0.0) {
        // sale.discount includes the reward discount, so the promo part is the difference.
        // Discount 50 with rewardDiscount 20 prints Descuento -30 and a Canje line of -20. When
        // the reward covers the whole discount, promoOnly is 0 and only the Canje line prints.
        val promoOnly = sale.discount - sale.rewardDiscount
        appendLine("[L]Subtotal:[R]${MoneyFormatter.format(sale.subtotal)}")
        if (promoOnly > 0.0) appendLine("[L]Descuento:[R]-${MoneyFormatter.format(promoOnly)}")
        // The reward line depends on hasReward, not on rewardDiscount being positive. It falls
        // back to "Recompensa" when the reward has no name.
        if (sale.hasReward)  appendLine("[L]Canje: ${(sale.rewardName ?: "Recompensa").take(18)}:[R]-${MoneyFormatter.format(sale.rewardDiscount)}")
    }

    // The pre-tax line is derived as total minus IVA: a total of 116 with IVA of 16 prints 100.
    // The 16% in the label is fixed text, and no rate is computed here.
    if (config.showTaxBreakdown && sale.iva > 0.0) {
        appendLine("[L]Subtotal s/IVA:[R]${MoneyFormatter.format(sale.total - sale.iva)}")
        appendLine("[L]IVA (16%):[R]${MoneyFormatter.format(sale.iva)}")
    }
    appendLine("[L]<b>TOTAL:[R]${MoneyFormatter.format(sale.total)}</b>")
    appendLine("[L]Pago:[R]${sale.paymentMethodName}")

    // ── Líneas de pago mixto + cambio ─────────────────────────────────────
    if (sale.paymentMethod == PaymentMethod.CASH || sale.paymentMethod == PaymentMethod.MIXED) {
        // Cash and change lines print only for CASH or MIXED payments, and null or zero amounts
        // are skipped. An exact-cash sale with change 0 shows no Cambio line.
        sale.cashReceived?.takeIf { it > 0.0 }?.let {
            appendLine("[L]Efectivo:[R]${MoneyFormatter.format(it)}")
        }
        sale.change?.takeIf { it > 0.0 }?.let {
            appendLine("[L]<b>Cambio:[R]${MoneyFormatter.format(it)}</b>")
        }
    }

    appendLine("[C]================================")
    config.receiptFooter.nullIfBlank()?.let { appendLine("[C]${it.take(32)}") }

    // listOfNotNull drops the missing handles and keeps the order IG, FB, TikTok, WA. The header
    // prints only if at least one handle is present.
    if (config.showSocialOnReceipt) {
        val socialLines = listOfNotNull(
            config.socialInstagram.nullIfBlank()?.let { "IG: $it" },
            config.socialFacebook.nullIfBlank()?.let { "FB: $it" },
            config.socialTiktok.nullIfBlank()?.let   { "TikTok: $it" },
            config.socialWhatsapp.nullIfBlank()?.let { "WA: $it" },
        )
        if (socialLines.isNotEmpty()) {
            appendLine("[C]--------------------------------")
            appendLine("[C]<b>Siguenos en redes</b>")
            socialLines.forEach { appendLine("[C]${it.take(32)}") }
        }
    }

    // The points block needs the flag, a customer and a plan that is one of these three codes; any
    // other plan value skips the whole block.
    val loyaltyPlans = setOf("pdv_pro", "lealtad", "servicios_pro")
    if (config.showLoyaltyQr && customer != null && config.plan in loyaltyPlans) {
        // The QR content is a URL that ends in the customer's loyalty token.
        val loyaltyUrl = "https://loyalty.example/puntos/${customer.loyaltyToken}"
        // Canjes de hoy
        val pointsRedeemed = sale.loyaltyPointsRedeemed
        // Saldo final = saldo actual - canjes + ganados
        val pointsAfter = customer.points - pointsRedeemed + loyaltyPointsEarned

        // Example: points 120, redeemed 50 and earned 10 print a total of 80. Each of the "hoy"
        // lines prints only when its count is positive, but the total always prints.
        appendLine("[C]================================")
        appendLine("[C]<b>Tus puntos Club+</b>")
        if (pointsRedeemed > 0) appendLine("[L]Canjeaste hoy:[R]-$pointsRedeemed pts")
        if (loyaltyPointsEarned > 0) appendLine("[L]Ganaste hoy:[R]+$loyaltyPointsEarned pts")
        appendLine("[L]Total acumulado:[R]$pointsAfter pts")
        // The QR code is printed from the URL built above, with size 20 passed in the tag.
        appendLine("[C]<qrcode size='20'>$loyaltyUrl</qrcode>")
        appendLine("[C]Escanea para ver tus recompensas")
    }
}

// ══════════════════════════════════════════════════════════════════════════
// CORTE DE CAJA
// ══════════════════════════════════════════════════════════════════════════
fun buildShiftCutTicket(shift: ShiftSummary, config: TenantConfig): String = buildString {
    appendLine("[C]<b>CORTE DE CAJA</b>")
    appendLine("[C]${config.name.take(32)}")
    appendLine("[C]--------------------------------")
    appendLine("[L]Empleado:[R]${shift.employeeName.take(16)}")
    appendLine("[L]Inicio:[R]${shift.startTime}")
    appendLine("[L]Fin:[R]${shift.endTime}")
    appendLine("[C]================================")
    appendLine("[C]<b>VENTAS POR METODO</b>")
    appendLine("[C]--------------------------------")

    // Mixto y Online solo se muestran con monto > 0
    appendLine("[L]Efectivo:[R]${shift.cashText}")
    appendLine("[L]Tarjeta:[R]${shift.cardText}")
    appendLine("[L]Transferencia:[R]${shift.transferText}")
    appendLine("[L]Terminal MP:[R]${shift.terminalText}")
    // The Mixto and Online rows test numeric fields, while every row prints the preformatted text
    // fields.
    if (shift.mixed > 0) appendLine("[L]Mixto:[R]${shift.mixedText}")
    if (shift.online > 0) appendLine("[L]Online:[R]${shift.onlineText}")

    appendLine("[C]--------------------------------")
    appendLine("[L]<b>TOTAL VENTAS:[R]${shift.totalText}</b>")
    appendLine("[L]Num. ventas:[R]${shift.saleCount}")
    appendLine("[L]Ticket promedio:[R]${shift.averageSaleText}")

    // ── Desglose de productos vendidos ────────────────────────────────────
    if (shift.productsSold.isNotEmpty()) {
        appendLine("[C]================================")
        appendLine("[C]<b>DESGLOSE POR PRODUCTO</b>")
        appendLine("[C]--------------------------------")
        shift.productsSold.forEach { p ->
            // Producto principal
            if (p.modifiers.isNotEmpty()) {
                // A product with modifiers takes two lines, with the total moved to the modifiers
                // line. Without modifiers, the name and total share one line.
                appendLine("[L]${p.quantity}x ${p.productName.take(22)}")
                // Modificadores con su total en la misma línea abajo
                appendLine("[L]   ${p.modifiers.take(18)}[R]${MoneyFormatter.format(p.total)}")
            } else {
                appendLine("[L]${p.quantity}x ${p.productName.take(22)}[R]${MoneyFormatter.format(p.total)}")
            }
        }
        appendLine("[C]--------------------------------")
    }

    appendLine("[C]================================")
    appendLine("[C]<b>ARQUEO DE CAJA</b>")
    appendLine("[C]--------------------------------")
    appendLine("[L]Fondo inicial:[R]${MoneyFormatter.format(shift.openingCash)}")
    appendLine("[L]Efectivo esperado:[R]${MoneyFormatter.format(shift.expectedCash)}")
    appendLine("[L]Efectivo contado:[R]${MoneyFormatter.format(shift.closingCash)}")
    appendLine("[C]--------------------------------")
    // A difference of zero counts as Sobrante. abs removes the sign because the label carries it,
    // so -25 prints as Faltante with 25 formatted.
    val diffLabel = if (shift.difference >= 0) "Sobrante" else "Faltante"
    appendLine("[L]<b>$diffLabel:[R]${MoneyFormatter.format(abs(shift.difference))}</b>")
    appendLine("[C]================================")
    // Four empty lines leave blank paper after the last separator.
    appendLine(); appendLine(); appendLine(); appendLine()
}

// ══════════════════════════════════════════════════════════════════════════
// TICKET DE PEDIDO ONLINE
// ══════════════════════════════════════════════════════════════════════════
fun buildOnlineOrderTicket(
    order: OnlineOrder,
    config: TenantConfig,
    folio: Int,
): String = buildString {
    appendLine("[C]<b>*** PEDIDO ONLINE ***</b>")
    appendLine("[C]<b>${config.name.take(32)}</b>")

    // Dirección del local
    config.address.nullIfBlank()?.lines()?.forEach { line ->
        wrapText(line.trim()).forEach { appendLine("[C]$it") }
    }
    config.phone.nullIfBlank()?.let { appendLine("[C]Tel: ${it.take(20)}") }

    // The next line pads the folio to six digits, so 42 prints as #000042. Folios longer than six
    // digits print in full.
    appendLine("[C]================================")

    // Datos del pedido
    appendLine("[L]Folio:[R]#${folio.toString().padStart(6, '0')}")
    appendLine("[L]Pedido:[R]#${order.shortId}")
    appendLine("[L]Cliente:[R]${order.customerName.take(16)}")
    appendLine("[L]Tel:[R]${order.customerPhone.take(16)}")
    appendLine("[C]================================")

    // Ítems
    order.items.forEach { item ->
        // Producto principal — nombre solo
        appendLine("[L]${item.productName.take(20)}")
        // Modifiers may be null on online items; null prints no modifier lines.
        item.modifiers?.forEach { mod ->
            appendLine("[L]  + ${mod.name.take(18)}")
        }
        // Línea de cantidad × precio unitario alineada
        val unitStr = MoneyFormatter.format(item.unitPrice)
        // Unlike the sale ticket, the line total is computed here as quantity times unit price.
        val totalStr = MoneyFormatter.format(item.quantity * item.unitPrice)
        appendLine("[L]  ${item.quantity} x $unitStr[R]$totalStr")
    }

    appendLine("[C]================================")

    // Totales con IVA desglosado si aplica
    if (order.iva > 0.0) {
        appendLine("[L]Subtotal s/IVA:[R]${MoneyFormatter.format(order.total - order.iva)}")
        appendLine("[L]IVA (16%):[R]${MoneyFormatter.format(order.iva)}")
    }
    appendLine("[L]<b>TOTAL:[R]${MoneyFormatter.format(order.total)}</b>")
    // The payment label is fixed for every online order.
    appendLine("[L]Pago:[R]Pago Online (MP)")

    // The tip prints after the total and only when it is positive.
    if (order.tipAmount > 0.0) {
        appendLine("[L]Propina:[R]${MoneyFormatter.format(order.tipAmount)}")
    }

    // Notas del pedido
    order.pickupNotes?.takeIf { it.isNotBlank() }?.let { notes ->
        appendLine("[C]--------------------------------")
        appendLine("[C]<b>NOTAS:</b>")
        // The notes are wrapped at 32 and each piece is centered.
        wrapText(notes, 32).forEach { appendLine("[C]$it") }
    }

    appendLine("[C]================================")
    appendLine("[C]<b>PEDIDO ONLINE - RECOGER</b>")

    // Hora estimada si está disponible
    order.estimatedReadyAt?.let { readyAt ->
        try {
            // readyAt must be an ISO-8601 instant. It is shown as HH:mm in the device's default
            // time zone, and any parse failure silently drops the line.
            val dt = Instant.parse(readyAt)
                .atZone(ZoneId.systemDefault())
            val formatter = DateTimeFormatter.ofPattern("HH:mm")
            appendLine("[C]Hora estimada: ${dt.format(formatter)}")
        } catch (e: Exception) {
            // Fecha no válida: se omite la hora estimada
        }
    }

    appendLine("[C]--------------------------------")
}

// ── Helpers ───────────────────────────────────────────────────────────────
// Vacío, en blanco o el texto "null" cuentan como ausentes
fun String?.nullIfBlank(): String? =
    if (this.isNullOrBlank() || this.equals("null", ignoreCase = true)) null else this

/**
 * Text that fits is returned as is, untrimmed. Longer text is broken at the last space at or
 * before index maxWidth, so no piece exceeds maxWidth. A 40-character run with no space comes out
 * as pieces of 32 and 8.
 */
fun wrapText(text: String, maxWidth: Int = 32): List<String> {
    if (text.length <= maxWidth) return listOf(text)
    val result = mutableListOf<String>()
    var remaining = text.trim()
    while (remaining.length > maxWidth) {
        // lastIndexOf searches backward from index maxWidth, so a space at exactly 32 still yields
        // a 32-character line. A result of 0 or -1 falls through to the hard cut below.
        val breakAt = remaining.lastIndexOf(' ', maxWidth)
        if (breakAt > 0) {
            result.add(remaining.substring(0, breakAt))
            // Trimming after each break keeps repeated spaces from starting the next piece.
            remaining = remaining.substring(breakAt + 1).trim()
        } else {
            result.add(remaining.substring(0, maxWidth))
            remaining = remaining.substring(maxWidth).trim()
        }
    }
    // Trailing text shorter than the limit becomes the last piece; an empty remainder is not
    // added.
    if (remaining.isNotEmpty()) result.add(remaining)
    return result
}
