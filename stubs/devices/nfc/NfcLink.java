// Stand-in for the NFC link between a door reader (a device) and the phone: it plays the NFC stack's side of
// HostApduService's message protocol (command, response, deactivation). The reader stand-ins speak over it.
package devices.nfc;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IMessenger;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/** Sends command APDUs to the service; each answer comes back to {@link #onAnswer} on the main looper. */
public abstract class NfcLink {
    private static final int MSG_COMMAND_APDU = 0;
    private static final int MSG_RESPONSE_APDU = 1;
    private static final int MSG_DEACTIVATED = 2;

    /** One line per finished tap. */
    public final List<String> log = new ArrayList<>();
    /** The line of the tap in progress; null once it has ended. */
    protected StringBuilder line;
    private final Messenger service;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** Like the NFC stack's binder in another process: takes the answer out of the message, then handles it. */
    private final Messenger replies = new Messenger(new IMessenger.Stub() {
        @Override
        public void send(Message message) {
            // Other replies, such as HostApduService's MSG_UNHANDLED, are dropped here.
            if (message.what == MSG_RESPONSE_APDU) {
                byte[] answer = message.getData().getByteArray("data");
                main.post(() -> onAnswer(answer));
            }
        }
    });

    /** service: what the HostApduService's onBind returns. */
    protected NfcLink(IBinder service) {
        this.service = new Messenger(service);
    }

    protected abstract void onAnswer(byte[] answer);

    protected void send(byte[] apdu) {
        Message message = Message.obtain(null, MSG_COMMAND_APDU);
        Bundle data = new Bundle();
        data.putByteArray("data", apdu);
        message.setData(data);
        message.replyTo = replies;
        post(message);
    }

    /** Ends the tap: logs its line and deactivates the link. */
    protected void end(String text) {
        log.add(line.append(text).toString());
        line = null;
        System.out.println(log.get(log.size() - 1));
        // Arg1 0 reaches onDeactivated as HostApduService.DEACTIVATION_LINK_LOSS;
        // DEACTIVATION_DESELECTED is never sent.
        post(Message.obtain(null, MSG_DEACTIVATED, 0, 0));
    }

    private void post(Message message) {
        try {
            service.send(message);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
}
