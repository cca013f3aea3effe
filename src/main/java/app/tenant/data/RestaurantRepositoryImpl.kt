package app.tenant.data

import app.pos.model.OpenOrder
import app.pos.model.Round
import app.pos.model.RoundItem
import app.pos.model.RestaurantTable
import repository.CloseOrderResult
import repository.OrderRepository
import repository.RoundResult
import repository.SaleSummary
import app.fenvelor.pos.core.network.CloseTableOrderRequest
import app.fenvelor.pos.core.network.OpenOrderDto
import app.fenvelor.pos.core.network.OpenTableOrderRequest
import app.fenvelor.pos.core.network.RestaurantTableDto
import app.fenvelor.pos.core.network.RoundDto
import app.fenvelor.pos.core.network.SendRoundRequest
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import network.service.TableApi
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class RestaurantRepositoryImpl @Inject constructor(
    private val api: TableApi,
    private val json: Json,
) : OrderRepository {

    /**
     * Both calls are made before either status is checked, so when both fail the tables error is
     * the one reported.
     */
    override suspend fun getTables(): Result<List<RestaurantTable>> = runCatching {
        val tablesRes = api.getTables()
        val ordersRes = api.getOpenOrders()
        if (!tablesRes.isSuccessful) throw Exception("Error cargando mesas: ${tablesRes.code()}")
        if (!ordersRes.isSuccessful) throw Exception("Error cargando órdenes: ${ordersRes.code()}")

        // A null body counts as an empty list, so an empty but successful reply yields an empty
        // table list rather than a failure.
        val tables  = tablesRes.body().orEmpty()
        val orders  = ordersRes.body().orEmpty()

        // Órdenes abiertas indexadas por mesa
        val ordersByTable = orders.associateBy { it.tableId }

        // associateBy keeps the last order seen for each tableId, so if two open orders share a
        // table, only the later one in the list is attached. Tables with no match get a null
        // openOrder.
        tables.map { dto: RestaurantTableDto ->
            val orderDto = ordersByTable[dto.id]
            RestaurantTable(
                id              = dto.id,
                number          = dto.tableNumber,
                label           = dto.label,
                isActive        = dto.isActive,
                openOrder       = orderDto?.toDomain(dto.tableNumber),
            )
        }
    }

    override suspend fun getOpenOrderForTable(tableId: String): Result<OpenOrder?> = runCatching {
        // The table id is sent as a filter value; for example, tableId "t7" becomes "eq.t7". Only
        // the first returned order is used, and an empty list or a null body gives a successful
        // null.
        val response = api.getOpenOrderByTable("eq.$tableId")
        if (!response.isSuccessful) throw Exception("Error: ${response.code()}")
        val dto = response.body()?.firstOrNull() ?: return@runCatching null
        // This path never fetches the table number, so orders returned here always carry
        // tableNumber 0.
        dto.toDomain(tableNumber = 0)
    }

    override suspend fun openTable(tableId: String, guestCount: Int, employeeId: String): Result<String> =
        runCatching {
            val response = api.openTableOrder(
                OpenTableOrderRequest(
                    tableId    = tableId,
                    guestCount = guestCount,
                    employeeId = employeeId,
                )
            )
            if (!response.isSuccessful) throw Exception("Error abriendo mesa: ${response.code()}")
            // The id is taken as the primitive's text, so a numeric 42 comes back as "42". A null
            // body or a missing key throws and becomes a failed Result.
            response.body()!!.jsonObject["open_order_id"]!!.jsonPrimitive.content
        }

    override suspend fun sendRound(
        openOrderId: String,
        items: List<Map<String, Any>>,
        employeeId: String,
    ): Result<RoundResult> = runCatching {
        // Each item needs product_id and product_name as String, quantity as Int, and unit_price
        // and subtotal as any Number. A missing key or the wrong type throws and fails the whole
        // call. Prices are widened to Double, so an Int 45 is sent as 45.0, and modifier_extra is
        // optional with a default of 0.0.
        val itemsJson = buildJsonArray {
            items.forEach { item ->
                add(
                    buildJsonObject {
                        put("product_id",     item["product_id"] as String)
                        put("product_name",   item["product_name"] as String)
                        put("quantity",       item["quantity"] as Int)
                        put("unit_price",     (item["unit_price"] as Number).toDouble())
                        put("modifier_extra", (item["modifier_extra"] as? Number)?.toDouble() ?: 0.0)
                        put("subtotal",       (item["subtotal"] as Number).toDouble())
                        // A missing modifiers entry, or one that is not a List, is sent as an
                        // empty array.
                        val mods = (item["modifiers"] as? List<String>) ?: emptyList()
                        put("modifiers", buildJsonArray { mods.forEach { add(JsonPrimitive(it)) } })
                    }
                )
            }
        }

        val response = api.sendRoundToKds(
            SendRoundRequest(
                openOrderId = openOrderId,
                items       = itemsJson,
                employeeId  = employeeId,
            )
        )
        if (!response.isSuccessful) throw Exception("Error enviando ronda: ${response.code()}")
        // round_number must parse as an Int; a fractional or textual value throws and fails the
        // call.
        val body = response.body()!!.jsonObject
        RoundResult(
            roundId     = body["round_id"]!!.jsonPrimitive.content,
            roundNumber = body["round_number"]!!.jsonPrimitive.int,
        )
    }

    override suspend fun closeOrder(
        openOrderId:  String,
        splits:       Map<String, Any>,
        customerId:   String?,
        employeeId:   String,
        customerName: String?,
    ): Result<CloseOrderResult> = runCatching {
        // Construimos el JSON de splits a mano, según el tipo de cada valor.
        val splitsElement = buildJsonObject {
            // Int and Long are matched before the general Number branch so they stay integers.
            // Other numbers, such as a Float 1.5f, are sent as Double 1.5, and any unmatched type
            // is sent as its toString text.
            splits.forEach { (key, value) ->
                when (value) {
                    is String  -> put(key, value)
                    is Int     -> put(key, value)
                    is Long    -> put(key, value)
                    is Number  -> put(key, value.toDouble())
                    is Boolean -> put(key, value)
                    is JsonElement -> put(key, value)
                    else -> put(key, value.toString())
                }
            }
        }

        val response = api.closeTableOrder(
            body = CloseTableOrderRequest(
                openOrderId  = openOrderId,
                splits       = splitsElement,
                customerId   = customerId,
                employeeId   = employeeId,
                customerName = customerName,
            )
        )
        if (!response.isSuccessful) throw Exception("Error cerrando orden: ${response.code()}")

        val body = response.body()!!.jsonObject
        // The sales array and each entry's sale_id, folio and total are required; if any is
        // absent, the close result is a failure.
        val sales = body["sales"]!!.jsonArray.map { el ->
            val obj = el.jsonObject
            SaleSummary(
                saleId = obj["sale_id"]!!.jsonPrimitive.content,
                folio  = obj["folio"]!!.jsonPrimitive.int,
                total  = obj["total"]!!.jsonPrimitive.double,
            )
        }
        // total is required, while both loyalty fields are optional and default to 0 when absent.
        CloseOrderResult(
            sales               = sales,
            totalClosed         = body["total"]!!.jsonPrimitive.double,
            pointsEarned        = body["loyalty_points_earned"]?.jsonPrimitive?.int ?: 0,
            welcomeBonusAwarded = body["welcome_bonus_points"]?.jsonPrimitive?.int ?: 0,
        )
    }

    /**
     * Rounds are sorted ascending by roundNumber, whatever order the server sends them in.
     */
    fun OpenOrderDto.toDomain(tableNumber: Int): OpenOrder {
        val mappedRounds = rounds.map { r: RoundDto ->
            Round(
                id          = r.id,
                roundNumber = r.roundNumber,
                kdsStatus   = r.kdsStatus,
                employeeId  = r.employeeId,
                createdAt   = r.createdAt,
                items       = try {
                    // If items is not a JSON array, or any element is malformed (for example, a
                    // quantity of 2.5 cannot parse as Int), the whole round gets an empty item
                    // list, but the round itself is kept. Absent fields default to "", "?", 0 or
                    // an empty modifiers list.
                    r.items.jsonArray.map { el ->
                        val obj = el.jsonObject
                        RoundItem(
                            productId     = obj["product_id"]?.jsonPrimitive?.content ?: "",
                            productName   = obj["product_name"]?.jsonPrimitive?.content ?: "?",
                            quantity      = obj["quantity"]?.jsonPrimitive?.int ?: 0,
                            unitPrice     = obj["unit_price"]?.jsonPrimitive?.double ?: 0.0,
                            modifierExtra = obj["modifier_extra"]?.jsonPrimitive?.double ?: 0.0,
                            modifiers     = obj["modifiers"]?.jsonArray
                                ?.map { it.jsonPrimitive.content } ?: emptyList(),
                        )
                    }
                } catch (_: Exception) { emptyList() },
            )
        }.sortedBy { it.roundNumber }

        // tableNumber comes only from the caller, not from the order data.
        return OpenOrder(
            id         = id,
            tableId    = tableId,
            tableNumber = tableNumber,
            status     = status,
            guestCount = guestCount,
            openedAt   = openedAt,
            rounds     = mappedRounds,
        )
    }
}
