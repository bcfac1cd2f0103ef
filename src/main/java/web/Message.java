package web;

import webcompat.MessagePort;

/**
 * A web message: text or bytes, whichever the other is null, and the ports sent with it.
 */
public final class Message {
    public final String text;
    public final byte[] bytes;
    public final MessagePort[] ports;

    public Message(String text, byte[] bytes, MessagePort[] ports) {
        this.text = text;
        this.bytes = bytes;
        this.ports = ports;
    }
}
