// Stand-in for the phone's WMA API (javax.wireless.messaging, served by no registry): the
// members the game calls.
package javax.wireless.messaging;

public interface Message {
    void setAddress(String address);
}
