/*
 * Covers opening a network reader over TCP to a TcpKeyReader that logs what it sees. The first
 * test goes through the SDK's ReaderControllerImpl and expects an SQLiteException before any
 * connection, leaving the reader's log empty. The second test builds a MobileKeysAdapter with
 * NfcRelayTest's TestSdk and listens for NetworkConnectionEvent on the broadcaster. It then calls
 * runSession over a SocketResource directly, expecting a ClassNotFoundException yet also OPENED
 * and CLOSED events and two log lines from the reader.
 */
package app.keystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.database.sqlite.SQLiteException;
import android.net.Uri;

import app.keystore.device.TcpKeyReader;

import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.network.NetworkConnectionEvent;
import com.assaabloy.mobilekeys.api.network.NetworkParameters;
import com.callavex.HostExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Opening a network reader: the session's start, the socket to the reader, its events, and where each stops. */
@RunWith(RobolectricTestRunner.class)
public class NetworkReaderTest {
    private final EventBroadcaster broadcaster = EventBroadcaster.getInstance(RuntimeEnvironment.getApplication());

    @Test
    public void theSessionStopsAtTheSdksEventSinkBeforeTheReaderIsConnected() throws Exception {
        new HostExample().call("AssaAbloySDK", "initSDK");
        // The cast reaches ReaderControllerImpl's getNetworkReaderController, which the controller
        // interface does not offer.
        ReaderControllerImpl controller = (ReaderControllerImpl) MobileKeysApi.getInstance().getReaderConnectionController();
        // try-with-resources closes the reader at the end of the test, even when an assertion
        // fails.
        try (TcpKeyReader reader = new TcpKeyReader(List.of(new byte[] {1, 2, 3}), 200)) {
            // the session's timing starts in the SDK's own event store, whose SQL is hidden
            assertThrows(SQLiteException.class,
                () -> controller.getNetworkReaderController().openNetworkReaderSynchronous(Uri.parse(reader.uri())));
            // An empty log shows the failure came before any connection to the reader.
            assertEquals(List.of(), reader.log);
        }
    }

    @Test
    public void withAnotherSinkTheReaderIsConnectedAndTheRelayStopsAtTheReflectiveSocketRead() throws Exception {
        MobileKeysAdapter keys = new MobileKeysAdapter(RuntimeEnvironment.getApplication(), "app",
            NfcRelayTest.TestSdk::new, environment -> new LoopbackHttp());
        List<Object> events = new CopyOnWriteArrayList<>();
        // Registering for NetworkConnectionEvent alone keeps other event types out of events.
        broadcaster.register(events::add, NetworkConnectionEvent.class);
        try (TcpKeyReader reader = new TcpKeyReader(List.of(new byte[] {1, 2, 3}), 200)) {
            Uri uri = Uri.parse(reader.uri());
            SocketResource socket = new SocketResource(new NetworkParameters.Builder().build(), uri, 1024);
            // the socket's streams are looked up by hidden class and method names
            assertThrows(ClassNotFoundException.class, () -> ApduSessionRunnerKt.runSession(keys,
                new ConnectionEventFactory("reader", broadcaster), socket, ChannelType.DEFAULT));
            // Connection events are delivered through the main looper, so idling it is needed
            // before events holds anything.
            ShadowLooper.idleMainLooper();
            // The comparison uses events' toString, so both the event order and the "reader" name
            // passed to ConnectionEventFactory are checked. CLOSED follows OPENED even though
            // runSession threw.
            assertEquals("[NetworkConnectionEvent(OPENED, reader), NetworkConnectionEvent(CLOSED, reader)]", events.toString());
            // The reader writes its log on its own schedule, so the test waits up to 100 times 20
            // ms, about two seconds, for both lines.
            for (int i = 0; i < 100 && reader.log.size() < 2; i++) {
                Thread.sleep(20);
            }
            assertEquals(List.of("reader: phone connected", "reader: no answer"), reader.log);
        }
    }
}
