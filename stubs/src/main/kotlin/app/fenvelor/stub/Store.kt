// Stand-in for the app's hosted backend database: in-memory tables seeded from seed.json, read and written PostgREST-style.
package app.fenvelor.stub

import kotlinx.serialization.json.*
import java.time.*
import java.time.temporal.ChronoUnit
import java.util.UUID

typealias Row = MutableMap<String, JsonElement>

class HttpError(val code: Int, val body: JsonObject) : Exception(body.toString())

fun fail(code: Int, message: String): Nothing = throw HttpError(code, obj("message" to message))

fun now(): String = Instant.now().truncatedTo(ChronoUnit.MILLIS).toString()
fun uuid(): String = UUID.randomUUID().toString()
fun money(x: Double): Double = Math.round(x * 100) / 100.0

fun js(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject(v.entries.associate { it.key.toString() to js(it.value) })
    is List<*> -> JsonArray(v.map { js(it) })
    else -> JsonPrimitive(v.toString())
}
fun obj(vararg p: Pair<String, Any?>): JsonObject = JsonObject(p.associate { it.first to js(it.second) })
fun row(vararg p: Pair<String, Any?>): Row = p.associateTo(LinkedHashMap()) { it.first to js(it.second) }

fun Map<String, JsonElement>.s(k: String): String? = (this[k] as? JsonPrimitive)?.contentOrNull
fun Map<String, JsonElement>.d(k: String): Double? = (this[k] as? JsonPrimitive)?.doubleOrNull
fun Map<String, JsonElement>.n(k: String): Int? = (this[k] as? JsonPrimitive)?.let { it.intOrNull ?: it.doubleOrNull?.toInt() }
fun Map<String, JsonElement>.b(k: String): Boolean? = (this[k] as? JsonPrimitive)?.booleanOrNull
fun Map<String, JsonElement>.arr(k: String): List<JsonObject> = (this[k] as? JsonArray)?.mapNotNull { it as? JsonObject }.orEmpty()
fun Map<String, JsonElement>.need(k: String): String = s(k)?.takeIf { it.isNotBlank() } ?: fail(400, "Falta el parámetro $k")

/** Parses an ISO date or timestamp (with Z, an offset, or none = UTC); null when the text is not one. */
fun instant(s: String): Instant? = if (s.length < 10 || s[4] != '-') null else
    runCatching { OffsetDateTime.parse(s).toInstant() }
        .recoverCatching { LocalDateTime.parse(s).toInstant(ZoneOffset.UTC) }
        .recoverCatching { LocalDate.parse(s).atStartOfDay(ZoneOffset.UTC).toInstant() }.getOrNull()

/** Compares as numbers, then as timestamps, then as text. */
fun cmp(a: String, b: String): Int {
    a.toDoubleOrNull()?.let { x -> b.toDoubleOrNull()?.let { return x.compareTo(it) } }
    instant(a)?.let { x -> instant(b)?.let { return x.compareTo(it) } }
    return a.compareTo(b)
}

object Store {
    val tables = HashMap<String, MutableList<Row>>()
    var update: Row = LinkedHashMap()
    /** Idempotency keys ("tenant/key") → the response first given. */
    val idem = HashMap<String, JsonObject>()
    private val relative = Regex("now(?:([+-])(\\d+)([mhd]))?")

    init { reset() }

    fun reset() {
        val text = Store::class.java.getResourceAsStream("/seed.json")!!.use { it.readBytes().decodeToString() }
        val seed = Json.parseToJsonElement(text).jsonObject
        tables.clear(); idem.clear()
        for ((name, value) in seed) when {
            name.startsWith("_") -> {}
            name == "update" -> update = LinkedHashMap(value.jsonObject)
            else -> tables[name] = value.jsonArray.mapTo(ArrayList()) { r -> r.jsonObject.mapValuesTo(LinkedHashMap()) { time(it.value) } }
        }
    }

    /** Seed values "now", "now-15m", "now+5m" (m, h, d) become timestamps relative to the load time. */
    private fun time(v: JsonElement): JsonElement {
        val m = (v as? JsonPrimitive)?.takeIf { it.isString }?.let { relative.matchEntire(it.content) } ?: return v
        val (sign, amount, unit) = m.destructured
        if (sign.isEmpty()) return JsonPrimitive(now())
        val mins = amount.toLong() * when (unit) { "h" -> 60L; "d" -> 1440L; else -> 1L } * (if (sign == "-") -1 else 1)
        return JsonPrimitive(Instant.now().plus(mins, ChronoUnit.MINUTES).truncatedTo(ChronoUnit.MILLIS).toString())
    }

    fun rows(table: String): MutableList<Row> = tables.getOrPut(table) { ArrayList() }
    fun find(table: String, tenant: String, id: String?): Row? = rows(table).firstOrNull { it.s("id") == id && it.s("tenant_id") == tenant }
    fun visible(table: String, r: Row, tenant: String) = (if (table == "tenants") r.s("id") else r.s("tenant_id")) == tenant

    /** PostgREST filter "op.value" on one column: eq, neq, gt, gte, lt, lte, in.(a,b), is.null|true|false, not.<op>; other parameters are ignored. */
    fun matches(r: Map<String, JsonElement>, col: String, expr: String): Boolean {
        val op = expr.substringBefore('.')
        val v = expr.substringAfter('.', "")
        if (op == "not") return !matches(r, col, v)
        val cell = (r[col] as? JsonPrimitive)?.contentOrNull
        // An unknown operator lets every row through here, where PostgREST answers 400 for a
        // filter it cannot parse.
        return when (op) {
            "is" -> cell == (if (v == "null") null else v)
            "in" -> cell != null && v.trim('(', ')').split(',').any { cmp(cell, it.trim().trim('"')) == 0 }
            "eq", "neq", "gt", "gte", "lt", "lte" -> cell != null && cmp(cell, v).let {
                when (op) { "eq" -> it == 0; "neq" -> it != 0; "gt" -> it > 0; "gte" -> it >= 0; "lt" -> it < 0; else -> it <= 0 }
            }
            else -> true // not a filter (an unknown parameter): ignored
        }
    }

    /** Rows of the tenant's table matching every filter (repeated columns AND), then order, offset, limit. */
    fun query(table: String, tenant: String, filters: List<Pair<String, String>>, order: String?, limit: Int?, offset: Int?): List<Row> {
        var list = rows(table).filter { r -> visible(table, r, tenant) && filters.all { (c, e) -> matches(r, c, e) } }
        order?.split(',')?.reversed()?.forEach { spec ->
            val parts = spec.trim().split('.')
            val desc = "desc" in parts
            val c = Comparator<Row> { x, y ->
                val a = x.s(parts[0]); val b = y.s(parts[0])
                // Nulls always sort last here, even under desc, and nullsfirst or nullslast are
                // ignored; PostgreSQL puts nulls first by default for a descending order.
                if (a == null || b == null) compareValues(a == null, b == null) else cmp(a, b).let { if (desc) -it else it }
            }
            list = list.sortedWith(c)
        }
        return list.drop(offset ?: 0).let { if (limit != null) it.take(limit) else it }
    }

    /** Splits a select list at top-level commas. */
    private fun splitTop(s: String): List<String> {
        val out = ArrayList<String>(); var depth = 0; var start = 0
        s.forEachIndexed { i, ch ->
            when (ch) { '(' -> depth++; ')' -> depth--; ',' -> if (depth == 0) { out += s.substring(start, i); start = i + 1 } }
        }
        return (out + s.substring(start)).map { it.trim() }.filter { it.isNotEmpty() }
    }

    /**
     * Projects a row through a select list: "*", columns, and embeds "name(cols)" / "name!fk_column(cols)".
     * An embed whose foreign key column (fk_column, or "<name minus s>_id") is on the row gives one object or null;
     * otherwise it gives the array of rows pointing back at this one ("<table minus s>_id"). Columns starting
     * with "_" are internal and never shown.
     */
    fun project(table: String, r: Row, select: String?, tenant: String): JsonObject = buildJsonObject {
        for (item in splitTop(select ?: "*")) {
            val paren = item.indexOf('(')
            when {
                item == "*" -> r.forEach { (k, v) -> if (!k.startsWith("_")) put(k, v) }
                paren < 0 -> r[item]?.let { put(item, it) }
                else -> {
                    val head = item.substring(0, paren)
                    val inner = item.substring(paren + 1, item.lastIndexOf(')'))
                    val name = head.substringBefore('!')
                    val fk = head.substringAfter('!', "").ifEmpty { name.removeSuffix("s") + "_id" }
                    val target = rows(name).filter { visible(name, it, tenant) }
                    // The embed is chosen by column names alone, where PostgREST follows declared
                    // foreign keys and rejects an embed with no matching relationship.
                    put(name, if (r.containsKey(fk)) {
                        target.firstOrNull { it.s("id") == r.s(fk) }?.let { project(name, it, inner, tenant) } ?: JsonNull
                    } else {
                        val back = table.removeSuffix("s") + "_id"
                        JsonArray(target.filter { it.s(back) == r.s("id") }.map { project(name, it, inner, tenant) })
                    })
                }
            }
        }
    }

    /** Fills what the database would on insert, and enforces its unique rules. */
    fun beforeInsert(table: String, r: Row, tenant: String) {
        if (r.s("tenant_id").let { it != null && it != tenant }) fail(403, "new row violates row-level security policy for table \"$table\"")
        r.putIfAbsent("id", js(uuid()))
        r["tenant_id"] = js(tenant)
        r.putIfAbsent("created_at", js(now()))
        when (table) {
            "customers" -> {
                val phone = r.s("phone").orEmpty().filter { it.isDigit() }.takeLast(10)
                if (phone.length != 10) fail(400, "El teléfono debe tener 10 dígitos")
                if (r.s("name").isNullOrBlank()) fail(400, "El nombre es obligatorio")
                if (rows(table).any { it.s("tenant_id") == tenant && it.s("phone") == phone })
                    throw HttpError(409, obj("code" to "23505", "message" to "Ya existe un cliente con el teléfono $phone"))
                r["phone"] = js(phone); r["points"] = js(0)
                r.putIfAbsent("loyalty_token", js("lt-" + uuid().take(12)))
            }
            "shifts" -> {
                if (r.d("opening_cash") == null) fail(400, "Falta opening_cash")
                if (rows(table).any { it.s("tenant_id") == tenant && it.s("status") == "abierto" }) fail(409, "Ya hay un turno abierto")
                r.putIfAbsent("status", js("abierto")); r["opened_at"] = js(now())
                for (k in listOf("employee_id", "location_id", "closing_cash", "expected_cash", "difference", "closed_at")) r.putIfAbsent(k, JsonNull)
            }
        }
    }
}
