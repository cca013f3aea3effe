// Stand-in for the app's hosted backend (auth, REST tables, RPCs, payment functions) and its update server: the HTTP server on loopback.
package app.fenvelor.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.*
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URLDecoder
import java.time.Instant
import java.util.Base64
import java.util.concurrent.Executors

/** Starts the stand-in in the foreground: port from -Dstub.port (default 54321). */
fun main() {
    val port = System.getProperty("stub.port")?.toIntOrNull() ?: BackendStub.DEFAULT_PORT
    BackendStub.log = true
    BackendStub.start(port, daemon = false)
    println("Backend stand-in listening on http://127.0.0.1:$port")
}

object BackendStub {
    const val DEFAULT_PORT = 54321
    const val TOKEN_TTL_S = 3600L
    @Volatile var log = false

    private class Session(val userId: String, val expiresAt: Long)
    private val access = HashMap<String, Session>()
    private val refresh = HashMap<String, String>()

    /** Returns at once when something answers on [port]; otherwise starts the server on daemon threads. */
    @JvmStatic @JvmOverloads
    fun ensureRunning(port: Int = DEFAULT_PORT) {
        synchronized(this) {
            if (answers(port)) return
            try { start(port, daemon = true) } catch (e: IOException) { if (!answers(port)) throw e }
        }
    }

    private fun answers(port: Int) = try {
        Socket().use { it.connect(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 500); true }
    } catch (_: IOException) { false }

    fun start(port: Int, daemon: Boolean): HttpServer {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "backend-stub").also { it.isDaemon = daemon } }
        server.createContext("/") { handle(it) }
        // The dispatcher thread takes the daemon flag of the thread that starts it.
        if (daemon) Thread { server.start() }.apply { isDaemon = true; start(); join() } else server.start()
        return server
    }

    private class Reply(val code: Int, val bytes: ByteArray = ByteArray(0), val type: String = "application/json")
    private fun json(code: Int, e: JsonElement) = Reply(code, e.toString().encodeToByteArray())

    private fun handle(ex: HttpExchange) {
        val reply = try {
            synchronized(Store) { route(ex) }
        } catch (e: HttpError) {
            json(e.code, e.body)
        } catch (e: Exception) {
            json(if (e is IllegalArgumentException || e is IllegalStateException) 400 else 500, obj("message" to (e.message ?: e.toString())))
        }
        if (log) println("${ex.requestMethod} ${ex.requestURI} -> ${reply.code}")
        ex.responseHeaders.set("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.code, if (reply.bytes.isEmpty()) -1 else reply.bytes.size.toLong())
        if (reply.bytes.isNotEmpty()) ex.responseBody.use { it.write(reply.bytes) }
        ex.close()
    }

    private fun route(ex: HttpExchange): Reply {
        val path = ex.requestURI.rawPath
        val method = ex.requestMethod
        // '+' stays literal (timestamp offsets); percent escapes are decoded.
        val params = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.map {
            fun dec(s: String) = URLDecoder.decode(s.replace("+", "%2B"), Charsets.UTF_8)
            dec(it.substringBefore('=')) to dec(it.substringAfter('=', ""))
        }
        fun q(name: String) = params.firstOrNull { it.first == name }?.second
        val text = ex.requestBody.readBytes().decodeToString()
        val body = if (text.isBlank()) null else runCatching { Json.parseToJsonElement(text) }.getOrElse { fail(400, "JSON inválido") }
        val args = body as? JsonObject ?: JsonObject(emptyMap())
        fun tenant(): String {
            val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
            val s = access[token] ?: throw HttpError(401, obj("code" to "PGRST301", "message" to "Invalid JWT"))
            if (s.expiresAt < Instant.now().epochSecond) throw HttpError(401, obj("code" to "PGRST301", "message" to "JWT expired"))
            return user(s.userId)?.get("app_metadata")?.jsonObject?.s("tenant_id") ?: fail(401, "Invalid JWT")
        }
        return when {
            path == "/auth/v1/token" && method == "POST" -> json(200, token(q("grant_type"), args))
            path.startsWith("/rest/v1/rpc/") && method == "POST" -> json(200, Rpcs.call(path.substringAfterLast('/'), tenant(), args))
            path.startsWith("/rest/v1/") -> rest(path.removePrefix("/rest/v1/").trimEnd('/'), method, params, body, tenant(),
                ex.requestHeaders.getFirst("Prefer").orEmpty().contains("return=representation"))
            path.startsWith("/functions/v1/") -> json(200, Rpcs.function(path.removePrefix("/functions/v1/").trimEnd('/'), tenant(), args, q("intent_id")))
            path == "/update/latest.json" -> Store.update.let { u ->
                val host = ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:${ex.localAddress.port}"
                json(200, obj("versionCode" to u.n("versionCode"), "versionName" to u.s("versionName"), "apkUrl" to "http://$host/update/app.apk",
                    "mandatory" to (u.b("mandatory") ?: false), "releaseNotes" to u.s("releaseNotes")))
            }
            path == "/update/app.apk" -> Reply(200, "stand-in update file, versionCode ${Store.update.n("versionCode")}\n".encodeToByteArray(),
                "application/vnd.android.package-archive")
            path.startsWith("/stub/") && method == "POST" -> json(200, control(path.removePrefix("/stub/"), ::q))
            else -> fail(404, "No encontrado: $method $path")
        }
    }

    private fun user(id: String) = Store.rows("users").firstOrNull { it.s("id") == id }

    /** GoTrue-style token grant: password or refresh_token (the refresh token rotates; an unknown one gives 400). */
    private fun token(grant: String?, a: JsonObject): JsonObject {
        fun bad(desc: String): Nothing = throw HttpError(400, obj("error" to "invalid_grant", "error_description" to desc))
        val u = when (grant) {
            "password" -> Store.rows("users").firstOrNull { it.s("email").equals(a.s("email")?.trim(), true) && it.s("password") == a.s("password") }
                ?: bad("Invalid login credentials")
            "refresh_token" -> refresh.remove(a.s("refresh_token").orEmpty())?.let { user(it) } ?: bad("Invalid Refresh Token: Refresh Token Not Found")
            else -> throw HttpError(400, obj("error" to "unsupported_grant_type", "error_description" to "grant_type must be password or refresh_token"))
        }
        val id = u.s("id")!!
        val exp = Instant.now().epochSecond + TOKEN_TTL_S
        val b64 = Base64.getUrlEncoder().withoutPadding()
        val claims = obj("sub" to id, "email" to u.s("email"), "role" to "authenticated", "exp" to exp, "app_metadata" to u["app_metadata"])
        // The third segment is a random UUID, not an HS256 signature as in GoTrue's tokens. So
        // tenant() accepts a token only while it is in the in-memory access map, which a restart
        // of this process or /stub/revoke empties.
        val at = listOf(obj("alg" to "HS256", "typ" to "JWT").toString(), claims.toString(), uuid())
            .joinToString(".") { b64.encodeToString(it.encodeToByteArray()) }
        val rt = uuid().replace("-", "")
        access[at] = Session(id, exp); refresh[rt] = id
        return obj("access_token" to at, "token_type" to "bearer", "expires_in" to TOKEN_TTL_S, "expires_at" to exp, "refresh_token" to rt,
            "user" to obj("id" to id, "email" to u.s("email"), "aud" to "authenticated", "role" to "authenticated",
                "app_metadata" to u["app_metadata"], "user_metadata" to obj()))
    }

    /**
     * Because on_conflict is dropped with the other reserved names, a POST here always appends new
     * rows, even when a row with the same id exists. Unlike PostgREST, it never upserts and never
     * answers a conflict, whatever on_conflict and the Prefer header say.
     */
    private val RESERVED = setOf("select", "order", "limit", "offset", "columns", "on_conflict", "apikey")
    /** Filters the app leaves to the server: active rows only, online orders in progress, tables' open orders. */
    private val DEFAULTS = mapOf("products" to ("is_active" to "eq.true"), "discounts" to ("is_active" to "eq.true"),
        "rewards" to ("is_active" to "eq.true"), "online_orders" to ("status" to "in.(paid,accepted,preparing,ready)"),
        "open_orders" to ("status" to "in.(abierta,cobrando)"))

    /** PostgREST-style table access: GET (filters, select, order, limit), POST and PATCH (Prefer: return=representation). */
    private fun rest(table: String, method: String, params: List<Pair<String, String>>, body: JsonElement?, t: String, represent: Boolean): Reply {
        if (table == "users" || table !in Store.tables) throw HttpError(404, obj("code" to "42P01", "message" to "relation \"public.$table\" does not exist"))
        fun q(name: String) = params.firstOrNull { it.first == name }?.second
        val filters = params.filter { it.first !in RESERVED }
        val select = q("select")
        fun out(code: Int, rows: List<Row>) = if (represent || method == "GET") json(code, JsonArray(rows.map { Store.project(table, it, select, t) })) else Reply(if (code == 201) 201 else 204)
        return when (method) {
            "GET" -> {
                // PostgREST applies only the filters a request names. Here, a GET with no filter
                // on the default's column also gets the default filter, so inactive rows and other
                // statuses stay hidden unless the request filters that column itself.
                val all = filters + listOfNotNull(DEFAULTS[table]?.takeIf { d -> filters.none { it.first == d.first } })
                out(200, Store.query(table, t, all, q("order"), q("limit")?.toIntOrNull(), q("offset")?.toIntOrNull()))
            }
            "POST" -> {
                val input = (body as? JsonArray)?.map { it.jsonObject } ?: listOf(body as? JsonObject ?: fail(400, "Se esperaba un objeto JSON"))
                out(201, input.map { o -> LinkedHashMap<String, JsonElement>(o).also { Store.beforeInsert(table, it, t); Store.rows(table) += it } })
            }
            "PATCH" -> {
                if (filters.isEmpty()) fail(400, "UPDATE requires a WHERE clause")
                // id and tenant_id are removed from the patch, so they never change here, while
                // PostgREST itself writes any column given in the body.
                val patch = (body as? JsonObject ?: fail(400, "Se esperaba un objeto JSON")) - "id" - "tenant_id"
                out(200, Store.query(table, t, filters, null, null, null).onEach { it.putAll(patch) })
            }
            else -> fail(405, "Método no permitido: $method")
        }
    }

    /** Test controls: reset, terminal, update, revoke. */
    private fun control(name: String, q: (String) -> String?): JsonObject = when (name) {
        "reset" -> { Store.reset(); obj("success" to true) }
        "terminal" -> {
            val status = q("status")?.takeIf { it in setOf("paid", "cancelled", "rejected", "error", "expired") }
                ?: fail(400, "status debe ser paid, cancelled, rejected, error o expired")
            val o = Rpcs.intent(q("intent_id") ?: fail(400, "Falta intent_id"), null) ?: fail(404, "Intento de pago no encontrado")
            if (o.s("status") != "open") fail(409, "El intento ya está ${o.s("status")}")
            Rpcs.settle(o, status)
            Rpcs.intentStatus(o)
        }
        "update" -> {
            val code = q("versionCode")?.toIntOrNull() ?: fail(400, "Falta versionCode")
            Store.update["versionCode"] = js(code)
            Store.update["versionName"] = js(q("versionName") ?: "1.${code - 1}.0")
            q("mandatory")?.let { Store.update["mandatory"] = js(it.toBoolean()) }
            obj("success" to true, "versionCode" to code)
        }
        "revoke" -> { access.clear(); refresh.clear(); obj("success" to true) }
        else -> fail(404, "No encontrado: /stub/$name")
    }
}
