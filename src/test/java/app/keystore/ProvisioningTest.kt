package app.keystore

import app.keystore.server.LocalKeystoreServer
import com.assaabloy.mobilekeys.api.MigrationException
import com.assaabloy.mobilekeys.api.MobileKeysCallback
import com.assaabloy.mobilekeys.api.MobileKeysException
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import com.assaabloy.mobilekeys.api.tsm.Environment
import java.util.LinkedList
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProvisioningTest {
    private class Recorder : SdkApi {
        val events = mutableListOf<ErrorKeys>()
        val paired = mutableListOf<String>()
        override fun trackEvent(event: ErrorKeys) {
            events += event
        }
        override fun pairEndpoint(endpointId: String, accessToken: String, invitationCode: String) {
            paired += invitationCode
        }
        override fun startSession() {}
        override fun stopSession() {}
        override fun selectEnvironment(environment: String) {}
        override fun reportEvent(eventType: ErrorKeys.EventType) {}
        override fun prepareKeys(environment: String, keyCount: Int) {}
    }

    private val context = RuntimeEnvironment.getApplication()
    private val server = LocalKeystoreServer(0)
    private val sdkApi = Recorder()
    private val deviceHelper = DeviceHelper(context, LoopbackHttp(), Environment("local", server.url(), "sha256/AAAA"), sdkApi)
    private val queue = LinkedList<SeosTsmPersistenceItem>()
    private val callback = object : MobileKeysCallback {
        override fun handleMobileKeysTransactionCompleted() {}
        override fun handleMobileKeysTransactionFailed(e: MobileKeysException) {}
    }

    private fun provision() = TsmTaskFactory(context, sdkApi).startProvisioning(
        callback, LoopbackHttp(), InformationHolderSet(deviceHelper, queue, sdkApi), deviceHelper, queue, emptyList()
    ).execute()

    @After
    fun stop() = server.stop()

    @Test
    fun setupWithAnInvitationQueuesTheEndpointsKeys() {
        server.invite("code-1", mapOf("k1" to byteArrayOf(1, 2, 3)))
        deviceHelper.register("code-1")

        assertTrue(provision() is CallbackResult)
        assertEquals(listOf("k1"), queue.map { it.keyId })
        assertArrayEquals(byteArrayOf(1, 2, 3), queue.first().data)
        assertEquals(listOf("code-1"), sdkApi.paired)
        assertTrue(sdkApi.events.any { it is KeyCountEvent })
    }

    @Test
    fun anUnknownInvitationLeavesNoEndpoint() {
        try {
            deviceHelper.register("wrong")
            throw AssertionError("registered")
        } catch (expected: ApiException) {
        }
        assertTrue(sdkApi.events.single() is HttpStatusException)
        assertNull(deviceHelper.getEndpoint())
        try {
            provision()
            throw AssertionError("provisioned")
        } catch (expected: MigrationException) {
        }
    }

    @Test
    fun unregisterTerminatesTheEndpointAtTheServer() {
        server.invite("code-2", mapOf("k1" to byteArrayOf(1)))
        deviceHelper.register("code-2")
        val endpointId = deviceHelper.getEndpoint()!!

        deviceHelper.unregister()

        assertTrue(server.isTerminated(endpointId))
        assertNull(deviceHelper.getEndpoint())
    }
}
