// Stand-in for the phone's WMA API (javax.wireless.messaging, served by no registry): the
// members the game calls. Connector.open("sms://...") finds no SMS gateway on this host, so
// no MessageConnection is ever made and every send fails.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    Message newMessage(String type);

    void send(Message message) throws IOException;
}
