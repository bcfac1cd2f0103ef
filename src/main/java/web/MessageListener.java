/*
 * Receives a Message together with the port it arrived on.
 */
package web;

import webcompat.MessagePort;

public interface MessageListener {
    void onMessage(MessagePort port, Message message);
}
