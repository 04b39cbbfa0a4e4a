/*
 * Runs PointClient.getInstance under Robolectric against a MockWebServer, whose URL the
 * pointsdk.baseUrl property supplies so that each GraphQL call lands on the server. login enqueues
 * one response, sets the user token and waits up to a second for a request, so a null result means
 * no login event was sent. Several tests build more than one client over the same application
 * context and expect the token stored by one to decide whether the next client's token counts as a
 * login. Log checks read the lines Robolectric captures from android.util.Log.
 */
package co.valrenia.pointsdk

import co.valrenia.pointsdk.core.logger.LogLevel
import h.FitbitManagerImpl
import h.OuraManagerImpl
import h.PointRepositoryImpl
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PointClientTest {
    private val server = MockWebServer()
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun pointAtServer() {
        // This must be set before a client is built; PointEnvironment reads the property on each
        // baseUrl access.
        System.setProperty("pointsdk.baseUrl", server.url("/").toString())
    }

    @After
    fun stopServer() = server.shutdown()

    private fun client(level: LogLevel = LogLevel.INFO) = PointClient.getInstance(context, "the-id", "the-secret", logLevel = level)

    // The login event sent, or null after a second.
    private fun login(client: PointClient, token: String, code: Int = 200) = server.run {
        // The response is queued before setUserToken because setting the token triggers the send;
        // {"data":{}} gives the mutation an empty, error-free result.
        enqueue(MockResponse().setResponseCode(code).setBody("{\"data\":{}}"))
        client.setUserToken(token)
        takeRequest(1, TimeUnit.SECONDS)
    }

    private fun logged(text: String) = ShadowLog.getLogs().any { text in it.msg }

    @Test
    @Suppress("DEPRECATION")
    fun getInstanceBuildsEveryPart() {
        val client = client()
        assertTrue(client.repository is PointRepositoryImpl)
        assertSame(client.fitbitIntegrationManager as FitbitManagerImpl, client.setupFitbitIntegration(context, "f"))
        assertSame(client.ouraIntegrationManager as OuraManagerImpl, client.setupOuraIntegration(context, "o"))
    }

    @Test
    fun firstTokenSendsOneLoginEventAndIsStoredEncrypted() {
        val request = login(client(), "token-a")!!
        assertEquals("/graphql", request.path)
        assertTrue("\"variables\":{\"clientId\":\"the-id\"}" in request.body.readUtf8())
        // A fresh client over the same context finds token-a already stored, so token-b sends
        // nothing and takeRequest times out.
        assertNull(login(client(), "token-b"))
        // Both key names and values are encrypted, so the plain text "token" is absent from the
        // stored entries.
        assertFalse("token" in context.getSharedPreferences("secret_shared_prefs", 0).all.toString())
    }

    @Test
    fun logoutMakesTheNextTokenALoginAgain() {
        val client = client()
        login(client, "token-a")
        client.logout()
        assertEquals("Bearer token-c", login(client, "token-c")!!.getHeader("Authorization"))
    }

    @Test
    fun loginEventCarriesEveryHeader() {
        val headers = login(client(), "token-a")!!.headers
        // values(name) must be a list of exactly one value, so a header added twice fails the
        // test.
        listOf("client-id" to "the-id", "client-secret" to "the-secret", "Content-Type" to "application/json",
            "Authorization" to "Bearer token-a", "platform" to "Android", "os-version" to "Version 35 (15)")
            .forEach { (name, value) -> assertEquals(name, listOf(value), headers.values(name)) }
        // Only presence is checked, since the device id is not fixed.
        assertNotNull(headers["device-id"])
    }

    @Test
    fun operationIsLoggedOnlyAtOrAboveTheLevel() {
        login(client(LogLevel.ERROR), "token-a")
        assertFalse(logged("TrackLogin"))
        // logout clears token-a left by the ERROR client, so token-b is a login again and its INFO
        // line gets logged.
        login(client().apply { logout() }, "token-b")
        assertTrue(logged("TrackLogin"))
    }

    @Test
    fun failedLoginEventIsLoggedNotThrown() {
        val client = client()
        login(client, "token-a", 500)!!
        // The 500 does not undo the stored token-a, so token-b is not a login and no second
        // request is sent.
        assertNull(login(client, "token-b"))
        assertTrue(logged("Login event failed"))
    }
}
