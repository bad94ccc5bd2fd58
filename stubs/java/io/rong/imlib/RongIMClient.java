/*
 * Each call posts its work to the main looper, so callbacks arrive later on the main thread;
 * connect takes the token itself as the user id and registers this single instance with
 * ChatRoomServer, and the room calls act under that id.
 */
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.ChatRoomInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the RongCloud IM SDK (not served by any registry): one client per app, talking to
 * the in-process {@link ChatRoomServer}. The token names the user. Answers come on the main thread.
 */
public class RongIMClient {
    private static final RongIMClient INSTANCE = new RongIMClient();
    private static final Set<String> messageTypes = new HashSet<>();
    private static OnReceiveMessageListener receiveMessageListener;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String userId;

    public enum ConnectionErrorCode {
        RC_CONN_TOKEN_INCORRECT
    }

    public enum DatabaseOpenStatus {
        DATABASE_OPEN_SUCCESS
    }

    public enum ErrorCode {
        RC_NET_CHANNEL_INVALID, NOT_IN_CHATROOM
    }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode connectionErrorCode);

        public abstract void onDatabaseOpened(DatabaseOpenStatus databaseOpenStatus);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        messageTypes.add(type.getAnnotation(MessageTag.class).value());
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    public static void connect(final String token, final ConnectCallback callback) {
        INSTANCE.handler.post(new Runnable() {
            @Override
            public void run() {
                if (token == null || token.isEmpty()) {
                    callback.onError(ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT);
                    return;
                }
                INSTANCE.userId = token;
                ChatRoomServer.online(token, INSTANCE);
                callback.onSuccess(token);
            }
        });
    }

    /**
     * defMessageCount is ignored here; the SDK fetches that many recent room messages on joining.
     */
    public void joinChatRoom(final String chatRoomId, int defMessageCount, final OperationCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (userId == null) {
                    callback.onError(ErrorCode.RC_NET_CHANNEL_INVALID);
                    return;
                }
                ChatRoomServer.join(chatRoomId, userId);
                callback.onSuccess();
            }
        });
    }

    public void getChatRoomInfo(final String chatRoomId, int defMemberCount, ChatRoomInfo.ChatRoomMemberOrder order,
                                final ResultCallback<ChatRoomInfo> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!ChatRoomServer.isMember(chatRoomId, userId)) {
                    callback.onError(ErrorCode.NOT_IN_CHATROOM);
                    return;
                }
                callback.onSuccess(new ChatRoomInfo(ChatRoomServer.memberCount(chatRoomId)));
            }
        });
    }

    public void quitChatRoom(final String chatRoomId, final OperationCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!ChatRoomServer.isMember(chatRoomId, userId)) {
                    callback.onError(ErrorCode.NOT_IN_CHATROOM);
                    return;
                }
                ChatRoomServer.quit(chatRoomId, userId);
                callback.onSuccess();
            }
        });
    }

    void receive(final Message message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                MessageTag tag = message.getContent().getClass().getAnnotation(MessageTag.class);
                if (receiveMessageListener != null && tag != null
                        && (messageTypes.contains(tag.value()) || "RC:TxtMsg".equals(tag.value()))) {
                    // left is always 0 here; the SDK passes how many messages remain in the batch.
                    receiveMessageListener.onReceived(message, 0);
                }
            }
        });
    }
}
