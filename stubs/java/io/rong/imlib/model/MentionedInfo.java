package io.rong.imlib.model;

/**
 * Stand-in for the RongCloud IM SDK (not served by any registry): the @ mention a message carries.
 */
public class MentionedInfo {
    public final int type;
    public final String mentionedContent;

    public MentionedInfo(int type, String mentionedContent) {
        this.type = type;
        this.mentionedContent = mentionedContent;
    }
}
