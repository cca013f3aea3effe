/*
 * Runs SyncWorker directly, without WorkManager, against an in-memory Room database and the
 * BackendStub HTTP server. logIn resets the stub and returns a bearer token from its password
 * grant. saleApi puts that token on a Retrofit client, and worker builds WorkerParameters by hand
 * and hands the test's DAO and SaleApi to the worker. Each test inserts PendingSaleEntity rows,
 * calls doWork, and then checks the returned Result and the rows left queued. For the sale that is
 * sent, it also checks what the stub stored.
 */
package app.fenvelor.pos.core.sync

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.work.Data
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker
import androidx.work.ProgressUpdater
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.fenvelor.pos.core.network.ServerConfig
import app.fenvelor.pos.data.local.AppDatabase
import app.fenvelor.pos.data.local.entity.PendingSaleEntity
import app.fenvelor.pos.domain.model.Cart
import app.fenvelor.pos.domain.model.CartItem
import app.fenvelor.stub.BackendStub
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import network.service.SaleApi
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

@RunWith(RobolectricTestRunner::class)
class SyncWorkerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * A fresh in-memory database is created per test instance and closed after each test.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
    /**
     * ignoreUnknownKeys lets decoded JSON carry fields the target classes lack. The same instance
     * serves Retrofit's converter and the worker.
     */
    private val json = Json { ignoreUnknownKeys = true }
    /**
     * This client sends no Authorization header and is used only for the reset and the login.
     */
    private val plain = OkHttpClient()

    @After
    fun close() = db.close()

    /**
     * Posts JSON, an empty object by default, synchronously and returns the body text. use closes
     * the response, and a missing body throws on !!.
     */
    private fun post(url: String, body: String = "{}") = plain.newCall(
        Request.Builder().url(url).post(body.toRequestBody("application/json".toMediaType())).build()
    ).execute().use { it.body!!.string() }

    private fun saleApi(baseUrl: String, token: String): SaleApi {
        val authed = OkHttpClient.Builder()
            .addInterceptor { it.proceed(it.request().newBuilder().header("Authorization", "Bearer $token").build()) }.build()
        return Retrofit.Builder().baseUrl("${baseUrl}rest/v1/").client(authed)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType())).build()
            .create(SaleApi::class.java)
    }

    private fun logIn(): String {
        // The stub is started if needed and reset before the password grant, so every test queues
        // its rows after the reset and uses a token taken after it.
        BackendStub.ensureRunning()
        post("${ServerConfig.baseUrl}stub/reset")
        // A grant response without access_token throws on !!.
        return json.parseToJsonElement(
            post("${ServerConfig.baseUrl}auth/v1/token?grant_type=password", """{"email":"demo@tienda.mx","password":"demo1234"}""")
        ).jsonObject["access_token"]!!.jsonPrimitive.content
    }

    private fun worker(saleApi: SaleApi): SyncWorker {
        // One single-thread executor serves as both the background executor and the task executor.
        val executor = Executors.newSingleThreadExecutor()
        // The parameters use a random id, empty input, no tags, and 0 for the run attempt and the
        // generation. Each worker below starts from these same values, so the attempts counted
        // across runs live in the row.
        val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
            executor, Dispatchers.Default, WorkManagerTaskExecutor(executor),
            object : WorkerFactory() { override fun createWorker(c: Context, n: String, p: WorkerParameters) = null },
            ProgressUpdater { _, _, _ -> throw UnsupportedOperationException() },
            ForegroundUpdater { _, _, _ -> throw UnsupportedOperationException() })
        return SyncWorker(context, params, db.pendingSaleDao(), saleApi, json)
    }

    /**
     * Two lattes at 45.0 make cart.total 90.0, the total asserted on the stored sale.
     */
    private val cart = Cart(items = listOf(CartItem(productId = "p-latte", productName = "Café latte", unitPrice = 45.0, quantity = 2)))

    @Test
    fun sendsAQueuedSaleOnceAndDeletesTheRow() = runBlocking {
        val token = logIn()
        // The row is queued as "MIXED", with a 50/40 split, 100.0 cash received and a shift id.
        db.pendingSaleDao().insert(PendingSaleEntity("venta-1", "t-tienda", "e-laura", "Laura Martínez",
            json.encodeToString(cart), cart.total, "MIXED", cashReceived = 100.0, shiftId = "s-turno-1",
            paymentDetails = """{"methods":[{"method":"efectivo","amount":50.0},{"method":"tarjeta","amount":40.0}]}"""))

        // success together with an empty pending list means the row was sent and then deleted.
        assertEquals(ListenableWorker.Result.success(), worker(saleApi(ServerConfig.baseUrl, token)).doWork())
        assertEquals(emptyList<PendingSaleEntity>(), db.pendingSaleDao().getAllPending())
        val authed = OkHttpClient.Builder()
            .addInterceptor { it.proceed(it.request().newBuilder().header("Authorization", "Bearer $token").build()) }.build()
        // The sale is looked up by its idempotency key, and exactly one stored row shows it was
        // sent once.
        val sales = authed.newCall(Request.Builder().url("${ServerConfig.baseUrl}rest/v1/sales?idempotency_key=eq.venta-1").build())
            .execute().use { json.parseToJsonElement(it.body!!.string()).jsonArray }
        assertEquals(1, sales.size)
        // The queued "MIXED" is stored as "mixto", together with the row's shift and its two-part
        // split.
        assertEquals("mixto", sales[0].jsonObject["payment_method"]!!.jsonPrimitive.content)
        assertEquals("s-turno-1", sales[0].jsonObject["shift_id"]!!.jsonPrimitive.content)
        assertEquals(2, sales[0].jsonObject["payment_details"]!!.jsonObject["methods"]!!.jsonArray.size)
        // 90.0 = 2 × 45.0, taken from cart.total.
        assertEquals(90.0, sales[0].jsonObject["total"]!!.jsonPrimitive.content.toDouble(), 0.001)
    }

    @Test
    fun aSaleThatFailsStaysPendingUntilItsFifthAttempt() = runBlocking {
        val token = logIn()
        val dao = db.pendingSaleDao()
        // The server refuses it (unknown customer).
        dao.insert(PendingSaleEntity("venta-2", "t-tienda", "e-laura", "Laura Martínez",
            json.encodeToString(cart), cart.total, "CASH", customerId = "cu-nadie"))
        // An unreachable server counts one attempt and keeps it pending.
        assertEquals(ListenableWorker.Result.retry(), worker(saleApi("http://127.0.0.1:9/", token)).doWork())
        assertEquals(1, dao.getAllPending().single().attempts)
        // Three runs against the reachable stub that still refuses the sale each answer retry and
        // take attempts from 1 to 4.
        repeat(3) { assertEquals(ListenableWorker.Result.retry(), worker(saleApi(ServerConfig.baseUrl, token)).doWork()) }
        assertEquals(4, dao.getAllPending().single().attempts)

        // The fifth failure marks it failed: out of the queue, still counted as unsent.
        assertEquals(ListenableWorker.Result.success(), worker(saleApi(ServerConfig.baseUrl, token)).doWork())
        assertEquals(emptyList<PendingSaleEntity>(), dao.getAllPending())
        assertEquals(1, dao.observeCount().first())
    }
}
