package io.rong.imlib.model;

/**
 * Stand-in for the RongCloud IM SDK (not served by any registry): a chat room's member count.
 */
public class ChatRoomInfo {
    private final int totalMemberCount;

    public enum ChatRoomMemberOrder {
        RC_CHAT_ROOM_MEMBER_ASC, RC_CHAT_ROOM_MEMBER_DESC
    }

    public ChatRoomInfo(int totalMemberCount) {
        this.totalMemberCount = totalMemberCount;
    }

    public int getTotalMemberCount() {
        return totalMemberCount;
    }
}
