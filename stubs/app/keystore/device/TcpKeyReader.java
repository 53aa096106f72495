// Stand-in for a network (IP) door reader that reads mobile keys (a device that can't be had here). It listens on
// the loopback address; when the phone connects it sends each command APDU as one write and reads the phone's answer
// (the SELECT of the credential applet, then GET DATA of key 0), and opens for the keys it was given.
package app.keystore.device;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** One reader on a free loopback port, serving one phone connection at a time on its own thread. */
public final class TcpKeyReader implements AutoCloseable {
    private static final byte[] SELECT = {0x00, (byte) 0xA4, 0x04, 0x00, 0x06,
            (byte) 0xF0, 0x00, 0x00, 0x00, 0x01, 0x01, 0x00};
    private static final byte[] GET_KEY_0 = {0x00, (byte) 0xCA, 0x00, 0x00, 0x00};

    /** What the reader saw, one line per step. */
    public final List<String> log = new CopyOnWriteArrayList<>();
    private final ServerSocket server;
    private final List<byte[]> accepted;

    public TcpKeyReader(List<byte[]> accepted, int answerTimeoutMillis) throws IOException {
        this.accepted = accepted;
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket phone = server.accept()) {
                    phone.setSoTimeout(answerTimeoutMillis);
                    serve(phone);
                } catch (IOException e) {
                    if (!server.isClosed()) log.add("reader: " + e);
                }
            }
        }, "TcpKeyReader");
        thread.setDaemon(true);
        thread.start();
    }

    /** The URI a phone opens this reader by. */
    public String uri() {
        return "tcp://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort();
    }

    private void serve(Socket phone) throws IOException {
        log.add("reader: phone connected");
        byte[] selected = exchange(phone, SELECT);
        if (selected == null) return;
        byte[] answer = exchange(phone, GET_KEY_0);
        if (answer == null) return;
        byte[] key = answer.length > 4 && answer[0] == 0x61 ? Arrays.copyOfRange(answer, 2, 2 + (answer[1] & 0x7F)) : new byte[0];
        boolean opens = accepted.stream().anyMatch(k -> Arrays.equals(k, key));
        log.add("reader: key " + Arrays.toString(key) + (opens ? ", door opens" : ", door stays shut"));
    }

    /** Sends a command and reads the answer; null (and a line) when none comes or it is not 9000. */
    private byte[] exchange(Socket phone, byte[] command) throws IOException {
        phone.getOutputStream().write(command);
        byte[] buffer = new byte[1024];
        InputStream in = phone.getInputStream();
        int n;
        try {
            n = in.read(buffer);
        } catch (java.net.SocketTimeoutException e) {
            log.add("reader: no answer");
            return null;
        }
        if (n < 2 || buffer[n - 2] != (byte) 0x90 || buffer[n - 1] != 0) {
            log.add("reader: answer " + (n < 0 ? "none, phone closed" : Arrays.toString(Arrays.copyOf(buffer, Math.max(n, 0)))));
            return null;
        }
        return Arrays.copyOf(buffer, n - 2);
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
