/*
 * Drives MobileKeysAdapter's transactions (startup, endpoint setup, update and unregister) against
 * a LocalKeystoreServer. LoopbackHttp serves as the client for every environment, and the SdkApi
 * sink only records tracked events. Each transaction reports to an Outcome that the test thread
 * polls while idling the main looper; the tests then check for completion or for the failure
 * cause's type. The adapter's reader-session lock and SessionHandle scheduling are covered too,
 * with time advanced by ShadowSystemClock. Before each test, the constructor writes the server's
 * URL into the app's manifest metadata.
 */
package app.keystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.assaabloy.mobilekeys.api.MigrationException;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.EndpointSetupConfiguration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.security.GeneralSecurityException;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.keystore.server.LocalKeystoreServer;

/**
 * The MobileKeys transactions past the point where the SDK's own HTTP client and event sink stop (their hidden
 * strings): here they get a plain HTTP client and a recording sink, against the keystore server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileKeysAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The test thread reads this list while the sink's trackEvent may add to it from elsewhere; a
     * copy-on-write list allows both without locking.
     */
    private final List<SdkEvent> tracked = new CopyOnWriteArrayList<>();
    private final SdkApi sink = new SdkApi() {
        @Override public void startSession() { }
        @Override public void stopSession() { }
        @Override public void selectEnvironment(String environment) { }
        @Override public void reportEvent(SdkEvent.EventType eventType) { }
        @Override public void prepareKeys(String environment, int keyCount) { }
        @Override public void pairEndpoint(String endpointId, String accessToken, String invitationCode) { }
        @Override public void trackEvent(SdkEvent event) { tracked.add(event); }
    };
    /**
     * Every environment gets a fresh LoopbackHttp, and every sink lookup returns the recording
     * sink above.
     */
    private final MobileKeysAdapter keys = new MobileKeysAdapter(context, "app", () -> sink, environment -> new LoopbackHttp());
    private final LocalKeystoreServer server;

    public MobileKeysAdapterTest() throws Exception {
        server = new LocalKeystoreServer(0);
        // the manifest's setting, pointed at the stand-in
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putString("app.keystore.ENDPOINT_URL", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The transaction's outcome: "completed", or the failure's cause. */
    private static final class Outcome implements MobileKeysCallback {
        /**
         * volatile makes a value written by a callback on another thread visible to the polling
         * loop in await.
         */
        volatile Object value;

        @Override public void handleMobileKeysTransactionCompleted() { value = "completed"; }

        /**
         * Only the cause is kept, so tests check the underlying exception's type. A failure
         * without a cause leaves value null, and await then runs until it gives up.
         */
        @Override public void handleMobileKeysTransactionFailed(MobileKeysException e) { value = e.getCause(); }

        /**
         * Polls up to 500 times with a 20 ms sleep each, about 10 seconds in all, and idles the
         * main looper every time so that callbacks posted there can run. Returns null if nothing
         * arrived.
         */
        Object await() throws InterruptedException {
            for (int i = 0; i < 500 && value == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            return value;
        }
    }

    private Object setUp(String invitationCode) throws InterruptedException {
        Outcome outcome = new Outcome();
        // The default EndpointSetupConfiguration is used, so only the invitation code varies
        // between tests.
        keys.endpointSetup(outcome, invitationCode, new EndpointSetupConfiguration.Builder().build());
        return outcome.await();
    }

    @Test
    public void startupRunsTheMigrations() throws Exception {
        Outcome outcome = new Outcome();
        keys.applicationStartup(outcome);
        assertEquals("completed", outcome.await());
    }

    @Test
    public void setupRegistersTheEndpointAndFetchesItsKeysUntilTheKeyFileStops() throws Exception {
        // The invitation "CODE" is given one key, named key-1.
        server.invite("CODE", Map.of("key-1", new byte[] {1, 2, 3}));
        Object outcome = setUp("CODE");
        assertTrue(keys.isEndpointSetupComplete());
        // Even though the transaction ends in failure, the endpoint counts as set up and a key
        // count has been tracked, so both happen before the failing step.
        assertTrue(tracked.stream().anyMatch(e -> e instanceof KeyCountEvent));
        // the key file goes into the encrypted store, whose cipher names are hidden
        assertTrue(String.valueOf(outcome), outcome instanceof GeneralSecurityException);
    }

    @Test
    public void anUnknownInvitationFailsTheSetup() throws Exception {
        // The cause is the SDK's ApiException, and no endpoint is left set up.
        assertTrue(setUp("NONE") instanceof com.assaabloy.mobilekeys.api.internal.util.ApiException);
        assertFalse(keys.isEndpointSetupComplete());
    }

    @Test
    public void anUpdateWithoutEndpointFailsInTheRunner() throws Exception {
        Outcome outcome = new Outcome();
        keys.endpointUpdate(outcome);
        // With no endpoint set up, the update fails with a MigrationException as its cause.
        assertTrue(outcome.await() instanceof MigrationException);
    }

    @Test
    public void unregisteringTerminatesTheEndpoint() throws Exception {
        server.invite("CODE", Map.of("key-1", new byte[] {1}));
        setUp("CODE");
        // The endpoint id is read before unregistering so that the server's record of it can be
        // checked afterwards.
        DeviceHelper helper = new DeviceHelper(context, new LoopbackHttp(), new com.assaabloy.mobilekeys.api.tsm.Environment("", "", null), null);
        String endpointId = helper.getEndpoint();
        Outcome outcome = new Outcome();
        keys.unregisterEndpoint(outcome);
        // the key file is then cleared in the encrypted store, which stops at its hidden cipher names
        assertTrue(String.valueOf(outcome.await()), outcome.value instanceof GeneralSecurityException);
        // Along with the server marking the endpoint terminated, the adapter no longer reports
        // setup as complete.
        assertTrue(server.isTerminated(endpointId));
        assertFalse(keys.isEndpointSetupComplete());
    }

    @Test
    public void theSdksOwnSinkAndClientStopAtTheirHiddenStrings() throws Exception {
        // The two-argument constructor uses the adapter's own sink and HTTP client instead of the
        // recording sink and LoopbackHttp.
        MobileKeysAdapter own = new MobileKeysAdapter(context, "app");
        Outcome startup = new Outcome();
        own.applicationStartup(startup);
        // the event sink's queue runs hidden SQL
        assertTrue(String.valueOf(startup.await()), startup.value instanceof SQLiteException);
        Outcome setup = new Outcome();
        own.endpointSetup(setup, "CODE", new EndpointSetupConfiguration.Builder().build());
        // EndpointHttpClient's class set-up names a hidden charset
        assertTrue(String.valueOf(setup.await()), setup.value instanceof LinkageError);
    }

    @Test
    public void oneOwnerHoldsTheReaderSessionAtATime() {
        Object ble = new Object();
        Object nfc = new Object();
        // Acquiring through getSession() and through the adapter affects the same lock. The holder
        // may acquire it again, but another owner is refused.
        assertTrue(keys.getSession().tryAcquire(ble));
        assertTrue(keys.tryAcquire(ble));
        assertFalse(keys.tryAcquire(nfc));
        // A release by an owner that does not hold the lock leaves the current holder in place.
        keys.release(nfc);
        assertTrue(keys.isHeldBy(ble));
        keys.release(ble);
        assertTrue(keys.tryAcquire(nfc));
    }

    @Test
    public void theNfcSessionPausesAfterEachTransaction() {
        Object service = new Object();
        // A zero delay is refused and leaves the owner pending, while a fresh handle still reports
        // it ready. A 1000 ms delay is accepted, marks the owner not ready and clears pending
        // until the clock passes those 1000 ms.
        MobileKeysAdapter.SessionHandle handle = keys.createSessionHandle();
        assertFalse(handle.schedule(service, 0));
        assertTrue(handle.hasPending(service));
        assertTrue(keys.createSessionHandle().isReady(service));
        assertTrue(handle.schedule(service, 1000));
        assertFalse(handle.isReady(service));
        assertFalse(handle.hasPending(service));
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        assertTrue(handle.hasPending(service));
    }
}
