/*
 * Checks token renewal and forced re-login, using CustomerRepositoryImpl's phone search as the
 * request that goes through the graph's REST client. Each test logs in once in setUp and then
 * plants tokens in the graph's TokenManager with saveTokens. After a search, it looks at
 * accessToken, isLoggedIn or the loginRequired flow.
 */
package session

import androidx.test.core.app.ApplicationProvider
import app.fenvelor.pos.core.network.LoginRequest
import app.tenant.data.CustomerRepositoryImpl
import app.tenant.data.StandInGraph
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import providers.CustomerApiProvider

/** Token renewal through AuthInterceptor and the forced re-login, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class TokenManagerTest {
    private lateinit var g: StandInGraph
    private lateinit var customers: CustomerRepositoryImpl

    @Before
    fun setUp() = runBlocking {
        StandInGraph.reset()
        g = StandInGraph(ApplicationProvider.getApplicationContext())
        g.authRepository.login("demo@tienda.mx", "demo1234").getOrThrow()
        customers = CustomerRepositoryImpl(CustomerApiProvider.provide(g.rest), g.authRepository)
    }

    /**
     * Logs in again directly through authApi and takes the response body. This yields a valid
     * refresh token to pair with whatever access token a test plants.
     */
    private suspend fun secondSession() = g.authApi.login(LoginRequest("demo@tienda.mx", "demo1234")).body()!!

    @Test
    fun aRejectedTokenIsRenewedAndTheRequestRepeated() = runBlocking {
        // The access token is one the server refuses, but expiry is an hour away and the refresh
        // token is valid. Renewal can therefore only come from the server's rejection, after which
        // the search is repeated.
        g.tokenManager.saveTokens("token-rechazado", secondSession().refreshToken, 3600)

        assertEquals("Ana López", customers.searchByPhone("5512345678").getOrThrow()?.name)
        assertNotEquals("token-rechazado", g.tokenManager.accessToken)
    }

    @Test
    fun anExpiredTokenIsRenewedBeforeTheRequest() = runBlocking {
        val session = secondSession()
        // expiresIn = 0 makes the valid token count as expired from the start, so renewal must
        // happen before the request goes out. The changed token shows that it did.
        g.tokenManager.saveTokens(session.accessToken, session.refreshToken, expiresIn = 0)

        assertTrue(customers.searchByPhone("5512345678").isSuccess)
        assertNotEquals(session.accessToken, g.tokenManager.accessToken)
    }

    @Test
    fun aRefusedRenewalAsksForLoginAgain() = runBlocking {
        // UNDISPATCHED runs the collector up to its first suspension immediately, so it is
        // subscribed before the revoke and the search. The 10 s timeout ends the wait with an
        // exception if no signal comes.
        val loginRequired = async(start = CoroutineStart.UNDISPATCHED) { withTimeout(10_000) { g.tokenManager.loginRequired().first() } }
        // After this control call the search fails, loginRequired emits, and the manager reports
        // it is logged out.
        StandInGraph.control("revoke")

        assertTrue(customers.searchByPhone("5512345678").isFailure)
        loginRequired.await()
        assertFalse(g.tokenManager.isLoggedIn)
    }
}
