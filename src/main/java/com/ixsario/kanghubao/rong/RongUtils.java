/*
 * Static helpers around RongIMClient for chat rooms. connect chains into joinChatRoom, whose
 * success chains into getChatRoomInfo, whose total member count is posted on EventBus under
 * SUBSCRIBERCONFIG_RONG_CHATROOM_COUNT for any subscriber. Calls are fire-and-forget: errors from
 * join, info and quit are ignored, and nothing is returned to the caller.
 */
package com.ixsario.kanghubao.rong;

import com.ixsario.kanghubao.utils.StringUtils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.ChatRoomInfo;

import org.simple.eventbus.EventBus;

public class RongUtils {

    /**
     * 连接融云
     * @param token
     * @param chatroomId
     */
    public static void connect(String token,final  String chatroomId)
    {
        // Each of the three callbacks, the error one included, joins the room when an id is given,
        // so one connect can start more than one join.
        RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String s) {
                if(!StringUtils.isEmpty(chatroomId))
                    joinChatRoom(chatroomId);
            }

            @Override
            public void onError(RongIMClient.ConnectionErrorCode connectionErrorCode) {
                if(!StringUtils.isEmpty(chatroomId))
                    joinChatRoom(chatroomId);
            }

            @Override
            public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus databaseOpenStatus) {
                if(!StringUtils.isEmpty(chatroomId))
                    joinChatRoom(chatroomId);
            }
        });
    }

    /**
     * 加入聊天室
     * @param chatroomId
     */
    public static void joinChatRoom(final String chatroomId)
    {
        RongIMClient.getInstance().joinChatRoom(chatroomId, -1, new RongIMClient.OperationCallback()
        {
            @Override
            public void onSuccess() {
                // Asks for zero member entries, since only the total count is used afterwards.
                getChatRoomInfo(chatroomId,0);
            }
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    /**
     * 获取聊天室人数
     * @param chatroomId
     */
    public static void getChatRoomInfo(String chatroomId,int count)
    {
        RongIMClient.getInstance().getChatRoomInfo(chatroomId, count, ChatRoomInfo.ChatRoomMemberOrder.RC_CHAT_ROOM_MEMBER_ASC, new RongIMClient.ResultCallback<ChatRoomInfo>() {
            @Override
            public void onSuccess(ChatRoomInfo chatRoomInfo) {
                // The count is posted autoboxed as an Integer, so subscribers to this tag must
                // accept that type.
                int iTotal=chatRoomInfo.getTotalMemberCount();
                EventBus.getDefault().post(iTotal,"SUBSCRIBERCONFIG_RONG_CHATROOM_COUNT");
            }
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    /**
     * 退出聊天室
     * @param chatroomId
     */
    public static void quitChatRoom(String chatroomId)
    {
        // Leaving the room reports nothing back; both outcomes are ignored.
        RongIMClient.getInstance().quitChatRoom(chatroomId, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {

            }
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

}
