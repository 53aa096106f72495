/*
 * Runs endpoint registration and provisioning against an in-process keystore server. Recorder
 * stands in for the SDK API and keeps the tracked events and the paired invitation codes.
 * provision() builds a provisioning runner from TsmTaskFactory over the shared key queue and
 * DeviceHelper and executes it. Each test invites a code on the server and registers with it, or
 * misuses one. It then checks the queued keys, the recorded events, the endpoint state, or that
 * provisioning throws MigrationException. The server is stopped after each test.
 */
package app.keystore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.keystore.server.LocalKeystoreServer;
import com.assaabloy.mobilekeys.api.MigrationException;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.tsm.Environment;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProvisioningTest {
    /**
     * Only trackEvent and pairEndpoint keep anything; the other SDK calls do nothing here.
     */
    private static class Recorder implements SdkApi {
        final List<SdkEvent> events = new ArrayList<>();
        final List<String> paired = new ArrayList<>();

        @Override public void trackEvent(SdkEvent event) {
            events.add(event);
        }

        @Override public void pairEndpoint(String endpointId, String accessToken, String invitationCode) {
            paired.add(invitationCode);
        }

        @Override public void startSession() {}
        @Override public void stopSession() {}
        @Override public void selectEnvironment(String environment) {}
        @Override public void reportEvent(SdkEvent.EventType eventType) {}
        @Override public void prepareKeys(String environment, int keyCount) {}
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final LocalKeystoreServer server;
    private final Recorder sdkApi = new Recorder();
    private final DeviceHelper deviceHelper;
    /**
     * The same queue goes to the InformationHolderSet and to the runner, so keys the runner queues
     * can be read back with getFirst.
     */
    private final LinkedList<SeosTsmPersistenceItem> queue = new LinkedList<>();

    public ProvisioningTest() throws Exception {
        // DeviceHelper reaches this server because its url() is the address given to the
        // Environment below.
        server = new LocalKeystoreServer(0);
        deviceHelper = new DeviceHelper(context, new LoopbackHttp(),
            new Environment("local", server.url(), "sha256/AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA="), sdkApi);
    }

    @After
    public void stop() {
        server.stop();
    }

    private MigrationResult provision() {
        // The callback ignores both outcomes; provision reports only through its return value or a
        // thrown exception.
        MobileKeysCallback callback = new MobileKeysCallback() {
            @Override public void handleMobileKeysTransactionCompleted() {}
            @Override public void handleMobileKeysTransactionFailed(MobileKeysException e) {}
        };
        return new TsmTaskFactory(context, sdkApi).createProvisioningRunner(callback, new LoopbackHttp(),
            new InformationHolderSet(deviceHelper, queue, sdkApi), deviceHelper, queue, List.of()).execute();
    }

    @Test
    public void setupWithAnInvitationQueuesTheEndpointsKeys() {
        // The invitation maps key id k1 to the bytes 1, 2, 3, which the queued item must carry
        // unchanged.
        server.invite("code-1", Map.of("k1", new byte[] {1, 2, 3}));
        deviceHelper.register("code-1");

        assertTrue(provision() instanceof CallbackResult);
        assertEquals("k1", queue.getFirst().getKeyId());
        assertArrayEquals(new byte[] {1, 2, 3}, queue.getFirst().getData());
        assertEquals(List.of("code-1"), sdkApi.paired);
        assertTrue(sdkApi.events.stream().anyMatch(e -> e instanceof KeyCountEvent));
    }

    @Test
    public void anUnknownInvitationLeavesNoEndpoint() {
        // An unknown code makes register throw ApiException and record an HttpStatusEvent first.
        // It leaves no endpoint, so a later provisioning throws MigrationException.
        assertThrows(ApiException.class, () -> deviceHelper.register("wrong"));
        assertTrue(sdkApi.events.get(0) instanceof HttpStatusEvent);
        assertNull(deviceHelper.getEndpoint());
        assertThrows(MigrationException.class, this::provision);
    }

    @Test
    public void unregisterTerminatesTheEndpointAtTheServer() {
        server.invite("code-2", Map.of("k1", new byte[] {1}));
        deviceHelper.register("code-2");
        String endpointId = deviceHelper.getEndpoint();

        // Unregistering must both terminate the endpoint at the server and clear it locally.
        deviceHelper.unregister();

        assertTrue(server.isTerminated(endpointId));
        assertNull(deviceHelper.getEndpoint());
    }

    @Test
    public void anEndpointTheServerNoLongerKnowsIsDisabled() {
        server.invite("code-3", Map.of("k1", new byte[] {1}));
        deviceHelper.register("code-3");
        // The server forgets the endpoint while DeviceHelper still holds it. The next provisioning
        // must then throw, mark the helper disabled, and track a PollingStatusEvent.
        server.terminate(deviceHelper.getEndpoint());

        assertThrows(MigrationException.class, this::provision);
        assertTrue(deviceHelper.isDisabled());
        assertTrue(sdkApi.events.stream().anyMatch(e -> e instanceof PollingStatusEvent));
    }
}
