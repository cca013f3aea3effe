// Stand-in for the app's hosted backend functions: the database RPCs (sales, online orders, tables) and the card-terminal payment functions.
package app.fenvelor.stub

import kotlinx.serialization.json.*
import java.time.Instant

object Rpcs {
    /** Loyalty rules: 1 point per $10 of the total, a welcome bonus on a customer's first purchase. */
    const val PESOS_PER_POINT = 10
    const val WELCOME_BONUS = 50
    /** An open terminal intent turns paid when checked this long after creation. */
    const val TERMINAL_AUTO_PAY_MS = 5_000L

    private val METHODS = mapOf("CASH" to "efectivo", "CARD" to "tarjeta", "TRANSFER" to "transferencia", "TERMINAL" to "terminal_mp",
        "MERCADOPAGO_ONLINE" to "mercadopago_online", "MIXED" to "mixto")
    private val ORDER_STEPS = listOf("paid", "accepted", "preparing", "ready", "picked_up")
    private val OPEN = setOf("abierta", "cobrando")

    fun call(fn: String, t: String, a: JsonObject): JsonElement = when (fn) {
        "process_sale_from_app" -> sale(t, a)
        "cancel_sale_from_app" -> cancel(t, a)
        "accept_online_order" -> accept(t, a)
        "reject_online_order" -> reject(t, a)
        "update_online_order_status" -> step(t, a)
        "open_table_order" -> openTable(t, a)
        "send_round_to_kds" -> sendRound(t, a)
        "close_table_order" -> closeTable(t, a)
        else -> fail(404, "Could not find the function public.$fn in the schema cache")
    }

    fun method(m: String?): String = (m ?: "efectivo").trim().let { METHODS[it.uppercase()] ?: it.lowercase() }

    private fun stock(t: String, items: List<JsonObject>, sign: Int) = items.forEach { i ->
        val p = Store.find("products", t, i.s("product_id")) ?: return@forEach
        val s = p.n("stock")
        if (p.b("track_inventory") != false && s != null) p["stock"] = js(maxOf(0, s + sign * (i.n("quantity") ?: 0)))
    }

    /**
     * Records a sale (args as process_sale_from_app's p_* names) and answers its RPC response. A repeated
     * idempotency key answers the first response. [fixedTotal] replaces the computed total (terminal, online,
     * table splits); [extra] adds columns to the stored row.
     */
    fun sale(t: String, a: Map<String, JsonElement>, fixedTotal: Double? = null, takeStock: Boolean = true,
             extra: Map<String, Any?> = emptyMap()): JsonObject {
        val key = a.s("p_idempotency_key")?.let { "$t/$it" }
        key?.let { k -> Store.idem[k]?.let { return it } }
        val input = a.arr("p_items")
        if (input.isEmpty()) fail(400, "La venta no tiene productos")
        val emp = a.s("p_employee_id")
        if (emp != null && Store.find("profiles", t, emp) == null) fail(400, "Empleado no encontrado: $emp")
        val items = input.map { i ->
            val qty = i.n("quantity") ?: 0
            if (qty <= 0) fail(400, "Cantidad inválida para ${i.s("product_name")}")
            val price = i.d("unit_price") ?: 0.0
            val extraPrice = i.d("modifier_extra") ?: 0.0
            val gross = qty * (price + extraPrice)
            obj("product_id" to i["product_id"], "product_name" to i.s("product_name").orEmpty(), "quantity" to qty, "unit_price" to price,
                "modifiers" to (i["modifiers"] as? JsonArray ?: JsonArray(emptyList())), "modifier_extra" to extraPrice,
                "subtotal" to money(gross - (i.d("discount_amount") ?: 0.0) - gross * (i.d("discount_percent") ?: 0.0) / 100))
        }
        val subtotal = money(items.sumOf { it.d("subtotal")!! })
        val customer = a.s("p_customer_id")?.let { Store.find("customers", t, it) ?: fail(400, "Cliente no encontrado") }
        val reward = a.s("p_reward_id")?.let { Store.find("rewards", t, it) ?: fail(400, "Recompensa no encontrada") }
        val redeemed = (a.n("p_points_redeemed") ?: 0).takeIf { it > 0 } ?: reward?.n("points_cost") ?: 0
        if (redeemed > 0 && customer == null) fail(400, "Se requiere un cliente para canjear puntos")
        if (customer != null && (customer.n("points") ?: 0) < redeemed) fail(400, "Puntos insuficientes")
        val rewardDiscount = reward?.d("discount_amount") ?: 0.0
        val discount = a.d("p_discount") ?: 0.0
        val iva = a.d("p_iva") ?: 0.0
        val total = fixedTotal?.let { money(it) } ?: money(maxOf(0.0, subtotal - discount - rewardDiscount + iva))
        val sales = Store.rows("sales")
        val earned = if (customer != null) (total / PESOS_PER_POINT).toInt() else 0
        val welcome = if (customer != null && sales.none { it.s("customer_id") == customer.s("id") }) WELCOME_BONUS else 0
        customer?.let { it["points"] = js((it.n("points") ?: 0) - redeemed + earned + welcome) }
        if (takeStock) stock(t, items, -1)
        val folio = (sales.filter { it.s("tenant_id") == t }.maxOfOrNull { it.n("folio") ?: 0 } ?: 0) + 1
        val details = a["p_payment_details"]?.let { d ->
            if (d is JsonPrimitive && d.isString) runCatching { Json.parseToJsonElement(d.content) }.getOrDefault(d) else d
        }
        val id = uuid()
        sales += row("id" to id, "tenant_id" to t, "folio" to folio, "total" to total, "subtotal" to subtotal, "iva" to iva,
            "discount" to money(discount + rewardDiscount), "reward_discount" to rewardDiscount, "payment_method" to method(a.s("p_payment_method")),
            "payment_details" to details, "created_at" to now(), "employee_id" to emp, "cash_received" to (a.d("p_cash_received") ?: 0.0),
            "change_amount" to (a.d("p_change_amount") ?: 0.0), "items" to items, "status" to "completada", "refund_reason" to null,
            "points_earned" to earned, "welcome_bonus_points" to welcome, "points_redeemed" to redeemed, "reward_id" to reward?.s("id"),
            "customer_id" to customer?.s("id"), "customer_name" to (a.s("p_customer_name") ?: customer?.s("name")),
            "shift_id" to (a.s("p_shift_id") ?: Store.rows("shifts").firstOrNull { it.s("tenant_id") == t && it.s("status") == "abierto" }?.s("id")),
            "idempotency_key" to a.s("p_idempotency_key")).apply { extra.forEach { (k, v) -> put(k, js(v)) } }
        val res = obj("sale_id" to id, "folio" to folio, "total" to total, "loyalty_points_earned" to earned,
            "loyalty_points_redeemed" to redeemed, "reward_discount" to rewardDiscount, "welcome_bonus_points" to welcome)
        key?.let { Store.idem[it] = res }
        return res
    }

    private fun cancel(t: String, a: JsonObject): JsonObject {
        val s = Store.find("sales", t, a.need("p_sale_id")) ?: fail(404, "Venta no encontrada")
        if (s.s("status") == "cancelada") fail(400, "La venta ya está cancelada")
        s["status"] = js("cancelada"); s["refund_reason"] = js(a.s("p_reason")?.ifBlank { null }); s["cancelled_at"] = js(now())
        stock(t, s.arr("items"), +1)
        Store.find("customers", t, s.s("customer_id"))?.let {
            it["points"] = js(maxOf(0, (it.n("points") ?: 0) + (s.n("points_redeemed") ?: 0) - (s.n("points_earned") ?: 0) - (s.n("welcome_bonus_points") ?: 0)))
        }
        return obj("success" to true, "folio" to s.n("folio"))
    }

    private fun order(t: String, a: JsonObject) = Store.find("online_orders", t, a.need("p_order_id")) ?: fail(404, "Pedido no encontrado")

    private fun accept(t: String, a: JsonObject): JsonObject {
        val o = order(t, a)
        if (o.s("status") != "paid") fail(400, "El pedido ya no está pendiente (${o.s("status")})")
        val items = o.arr("items").map { i ->
            // An online order's unit_price already holds its modifiers' prices.
            obj("product_id" to i["product_id"], "product_name" to i["product_name"], "quantity" to i["quantity"], "unit_price" to i["unit_price"],
                "modifiers" to i.arr("modifiers").map { it["name"] })
        }
        val res = sale(t, obj("p_items" to items, "p_payment_method" to "mercadopago_online", "p_employee_id" to a["p_employee_id"],
            "p_iva" to o["iva"], "p_customer_name" to o["customer_name"]), fixedTotal = o.d("total"), extra = mapOf("online_order_id" to o.s("id")))
        o["status"] = js("accepted"); o["accepted_at"] = js(now()); o["sale_id"] = res["sale_id"]!!; o["folio"] = res["folio"]!!
        return obj("sale_id" to res["sale_id"], "folio" to res["folio"])
    }

    private fun reject(t: String, a: JsonObject): JsonObject {
        val o = order(t, a)
        if (o.s("status") !in ORDER_STEPS.take(3)) fail(400, "El pedido ya no se puede rechazar (${o.s("status")})")
        o.s("sale_id")?.let { cancel(t, obj("p_sale_id" to it, "p_reason" to "Pedido rechazado")) }
        o["status"] = js("rejected"); o["payment_status"] = js("refunded"); o["rejected_at"] = js(now())
        o["rejection_reason"] = js(a.s("p_reason")?.ifBlank { null } ?: "No disponible")
        return obj("success" to true)
    }

    private fun step(t: String, a: JsonObject): JsonObject {
        val o = order(t, a)
        val new = a.need("p_new_status"); val cur = o.s("status")
        if (ORDER_STEPS.indexOf(new) < 2 || ORDER_STEPS.indexOf(cur) < 1 || ORDER_STEPS.indexOf(new) <= ORDER_STEPS.indexOf(cur))
            fail(400, "Cambio de estado no permitido: $cur → $new")
        o["status"] = js(new); o["${new}_at"] = js(now())
        return obj("success" to true, "status" to new)
    }

    private fun openTable(t: String, a: JsonObject): JsonObject {
        val table = Store.find("restaurant_tables", t, a.need("p_table_id")) ?: fail(404, "Mesa no encontrada")
        if (table.b("is_active") == false) fail(400, "La mesa no está activa")
        if (Store.rows("open_orders").any { it.s("table_id") == table.s("id") && it.s("status") in OPEN }) fail(409, "La mesa ya tiene una orden abierta")
        val id = uuid()
        Store.rows("open_orders") += row("id" to id, "tenant_id" to t, "table_id" to table.s("id"), "status" to "abierta",
            "guest_count" to maxOf(1, a.n("p_guest_count") ?: 1), "opened_at" to now(), "opened_by" to a.s("p_employee_id"))
        return obj("open_order_id" to id)
    }

    private fun openOrder(t: String, a: JsonObject) = Store.find("open_orders", t, a.need("p_open_order_id"))
        ?.takeIf { it.s("status") in OPEN } ?: fail(404, "Orden abierta no encontrada")

    private fun sendRound(t: String, a: JsonObject): JsonObject {
        val o = openOrder(t, a)
        val items = a["p_items"] as? JsonArray
        if (items.isNullOrEmpty()) fail(400, "La ronda no tiene productos")
        val rounds = Store.rows("open_order_rounds")
        val number = rounds.count { it.s("open_order_id") == o.s("id") } + 1
        val id = uuid()
        rounds += row("id" to id, "tenant_id" to t, "open_order_id" to o.s("id"), "round_number" to number, "kds_status" to "new",
            "employee_id" to a.s("p_employee_id"), "created_at" to now(), "items" to items)
        return obj("round_id" to id, "round_number" to number)
    }

    /** p_splits: {"mode": "full|equal|by_items", "payments": [{"method", "amount", "cash_received", "items"?}]}; no payments = one sale for all. */
    private fun closeTable(t: String, a: JsonObject): JsonObject {
        val o = openOrder(t, a)
        val items = Store.rows("open_order_rounds").filter { it.s("open_order_id") == o.s("id") }.flatMap { it.arr("items") }
        if (items.isEmpty()) fail(400, "La orden no tiene productos")
        val due = money(items.sumOf { (it.n("quantity") ?: 0) * ((it.d("unit_price") ?: 0.0) + (it.d("modifier_extra") ?: 0.0)) })
        val splits = a["p_splits"] as? JsonObject ?: JsonObject(emptyMap())
        val pays = splits.arr("payments").ifEmpty {
            listOf(obj("method" to (splits.s("method") ?: splits.s("payment_method")), "amount" to due, "cash_received" to splits["cash_received"]))
        }
        val paid = pays.sumOf { it.d("amount") ?: 0.0 }
        if (paid + 0.005 < due) fail(400, "Pagos incompletos: faltan ${money(due - paid)}")
        val table = Store.find("restaurant_tables", t, o.s("table_id"))
        val label = table?.s("label") ?: "Mesa ${table?.n("table_number") ?: ""}"
        stock(t, items, -1)
        val sales = pays.mapIndexed { i, p ->
            val amount = p.d("amount") ?: due
            val cash = p.d("cash_received") ?: 0.0
            val lines = p["items"] as? JsonArray ?: if (pays.size == 1) items else
                listOf(obj("product_name" to "$label — parte ${i + 1} de ${pays.size}", "quantity" to 1, "unit_price" to amount))
            sale(t, obj("p_items" to lines, "p_payment_method" to (p.s("method") ?: p.s("payment_method")),
                "p_employee_id" to (a.s("p_employee_id") ?: o.s("opened_by")), "p_customer_id" to a["p_customer_id"],
                "p_customer_name" to a["p_customer_name"], "p_cash_received" to cash, "p_change_amount" to money(maxOf(0.0, cash - amount))),
                fixedTotal = amount, takeStock = false, extra = mapOf("open_order_id" to o.s("id"), "table_id" to o.s("table_id")))
        }
        o["status"] = js("cerrada"); o["closed_at"] = js(now()); o["total"] = js(due)
        return obj("sales" to sales.map { obj("sale_id" to it["sale_id"], "folio" to it["folio"], "total" to it["total"]) },
            "total" to money(sales.sumOf { it.d("total")!! }), "loyalty_points_earned" to sales.sumOf { it.n("loyalty_points_earned")!! },
            "welcome_bonus_points" to sales.sumOf { it.n("welcome_bonus_points")!! })
    }

    // ── Card terminal (payment functions) ──────────────────────────────────────

    fun function(name: String, t: String, a: JsonObject, intentParam: String?): JsonElement = when (name) {
        "mp-create-order" -> {
            val ref = a.need("external_reference")
            if ((a.d("total") ?: 0.0) <= 0.0) fail(400, "El total debe ser mayor a cero")
            if (a.arr("items").isEmpty()) fail(400, "La orden no tiene productos")
            val orders = Store.rows("mp_orders")
            val o = orders.firstOrNull { it.s("tenant_id") == t && it.s("external_reference") == ref }
                ?: row("id" to uuid(), "tenant_id" to t, "external_reference" to ref, "status" to "open", "sale_id" to null,
                    "total" to a.d("total"), "created_at" to now(), "_payload" to a).also { orders += it }
            obj("external_reference" to ref, "qr_data" to "terminal://cobro/${o.s("id")}", "mp_order_id" to o.s("id"))
        }
        "mp-check-intent" -> {
            val o = intent(intentParam ?: a.need("intent_id"), t) ?: fail(404, "Intento de pago no encontrado")
            val created = o.s("created_at")?.let { instant(it) } ?: Instant.now()
            // Unlike a real card terminal, which reports paid only once the customer pays, any
            // intent still open at this check is settled as paid by time alone. The outcomes
            // cancelled, rejected, error and expired come only from /stub/terminal.
            if (o.s("status") == "open" && Instant.now().toEpochMilli() - created.toEpochMilli() >= TERMINAL_AUTO_PAY_MS) settle(o, "paid")
            intentStatus(o)
        }
        else -> fail(404, "Function not found: $name")
    }

    /** An intent by its id or its external reference; any tenant when [t] is null. */
    fun intent(id: String, t: String?): Row? = Store.rows("mp_orders")
        .firstOrNull { (it.s("id") == id || it.s("external_reference") == id) && (t == null || it.s("tenant_id") == t) }

    /** The terminal's answer: paid records the sale (as process_sale_from_app, method terminal_mp); other states just stick. */
    fun settle(o: Row, status: String) {
        if (status != "paid") { o["status"] = js(status); return }
        val p = o["_payload"]!!.jsonObject
        try {
            val res = sale(o.s("tenant_id")!!, obj("p_items" to p["items"], "p_payment_method" to "terminal_mp", "p_employee_id" to p["employee_id"],
                "p_customer_id" to p["customer_id"], "p_customer_name" to p["customer_name"], "p_discount" to p["discount"], "p_iva" to p["iva"],
                "p_idempotency_key" to (p.s("idempotency_key") ?: o.s("external_reference"))), fixedTotal = p.d("total"))
            o["status"] = js("paid"); o["sale_id"] = res["sale_id"]!!; o["_result"] = res
        } catch (e: HttpError) {
            o["status"] = js("error"); o["_error"] = js(e.body.s("message"))
        }
    }

    fun intentStatus(o: Row): JsonObject {
        val res = o["_result"] as? JsonObject
        return obj("status" to o.s("status"), "sale_id" to o["sale_id"], "folio" to res?.get("folio"), "error" to o["_error"],
            "loyalty_points_earned" to (res?.n("loyalty_points_earned") ?: 0), "welcome_bonus_points" to (res?.n("welcome_bonus_points") ?: 0))
    }
}
