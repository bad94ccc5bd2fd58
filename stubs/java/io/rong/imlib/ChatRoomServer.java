/*
 * Static maps shared by the whole process hold room members and the one client per user; send
 * checks membership and collects receivers under the class lock, then hands each receiver a
 * Message outside it.
 */
package io.rong.imlib;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for RongCloud's IM server (not here): in-process chat rooms with their members. A
 * message sent into a room reaches every connected client in it but the sender's.
 */
public class ChatRoomServer {
    private static final Map<String, Set<String>> rooms = new HashMap<>();
    private static final Map<String, RongIMClient> clients = new HashMap<>();

    public static synchronized void join(String roomId, String userId) {
        Set<String> members = rooms.get(roomId);
        if (members == null) {
            members = new LinkedHashSet<>();
            rooms.put(roomId, members);
        }
        members.add(userId);
    }

    public static synchronized void quit(String roomId, String userId) {
        Set<String> members = rooms.get(roomId);
        if (members != null) {
            members.remove(userId);
        }
    }

    public static synchronized int memberCount(String roomId) {
        Set<String> members = rooms.get(roomId);
        return members == null ? 0 : members.size();
    }

    public static synchronized boolean isMember(String roomId, String userId) {
        Set<String> members = rooms.get(roomId);
        return members != null && members.contains(userId);
    }

    static synchronized void online(String userId, RongIMClient client) {
        clients.put(userId, client);
    }

    /** Sends content into the room as userId, who must have joined it. */
    public static void send(String roomId, String userId, MessageContent content) {
        List<RongIMClient> receivers = new ArrayList<>();
        synchronized (ChatRoomServer.class) {
            if (!isMember(roomId, userId)) {
                throw new IllegalStateException(userId + " is not in chat room " + roomId);
            }
            for (String member : rooms.get(roomId)) {
                RongIMClient client = clients.get(member);
                if (!member.equals(userId) && client != null) {
                    receivers.add(client);
                }
            }
        }
        for (RongIMClient client : receivers) {
            client.receive(new Message(content));
        }
    }
}
