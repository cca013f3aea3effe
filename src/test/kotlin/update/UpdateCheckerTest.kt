/*
 * Tests UpdateChecker directly against BackendStub, without Robolectric. Setup makes sure the stub
 * is running and resets it. Each test sets what the stub publishes by POSTing to stub/ paths under
 * ServerConfig.baseUrl. With nothing newer, check() returns null; after versionCode 2 is
 * published, it returns that version with the APK URL under the same base.
 */
package update

import app.fenvelor.pos.core.network.ServerConfig
import app.fenvelor.stub.BackendStub
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test

class UpdateCheckerTest {
    /**
     * ignoreUnknownKeys lets the update response carry fields that the parsed type does not
     * declare.
     */
    private val checker = UpdateChecker(Json { ignoreUnknownKeys = true })

    /**
     * The POST has an empty body, and the response is closed at once because only the stub's side
     * effect matters.
     */
    private fun stub(path: String) = OkHttpClient().newCall(
        Request.Builder().url("${ServerConfig.baseUrl}stub/$path").post("".toRequestBody()).build()
    ).execute().close()

    @Before
    fun reset() {
        BackendStub.ensureRunning()
        stub("reset")
    }

    @Test
    fun nothingNewerGivesNull() = runBlocking {
        assertNull(checker.check())
    }

    @Test
    fun aNewerVersionIsReturned() = runBlocking {
        stub("update?versionCode=2&mandatory=true")
        val info = checker.check()!!
        assertEquals(2 to "1.1.0", info.versionCode to info.versionName)
        assertEquals(true, info.mandatory)
        assertEquals("${ServerConfig.baseUrl}update/app.apk", info.apkUrl)
    }
}
