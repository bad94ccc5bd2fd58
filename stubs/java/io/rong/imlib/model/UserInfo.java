package io.rong.imlib.model;

/**
 * Stand-in for the RongCloud IM SDK (not served by any registry): the sender a message carries.
 */
public class UserInfo {
    public final String userId;
    public final String name;
    public final String portraitUri;

    public UserInfo(String userId, String name, String portraitUri) {
        this.userId = userId;
        this.name = name;
        this.portraitUri = portraitUri;
    }
}
