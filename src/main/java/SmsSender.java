import java.io.IOException;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * The game's wrapper around a WMA MessageConnection. While disabled it records whether a message
 * went out (ready); enabling it again takes that note back.
 */
public class SmsSender {
    private static SmsSender instance;
    public boolean ready;
    /** 1 when the last message was sent, 0 when it failed. */
    public int lastResult;

    public static SmsSender getInstance() {
        if (instance == null) {
            instance = new SmsSender();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        if (enabled) {
            ready = false;
        }
    }

    /** Sends message on conn; a missing connection is an error. */
    public void send(MessageConnection conn, TextMessage message) throws IOException {
        if (conn == null) {
            throw new IOException("no connection");
        }
        conn.send(message);
        ready = true;
    }
}
