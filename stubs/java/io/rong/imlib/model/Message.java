package io.rong.imlib.model;

/**
 * Stand-in for the RongCloud IM SDK (not served by any registry): a message received in a room.
 */
public class Message {
    private final MessageContent content;

    public Message(MessageContent content) {
        this.content = content;
    }

    public MessageContent getContent() {
        return content;
    }
}
