/*
 * Holds one chat-room message as its raw content text, which this class does not parse.
 */
package com.ixsario.kanghubao.model;

/**
 * 聊天室消息，content为JSON：iType、headimg、name、content
 */
public class MsgModel {
    public String content;

    public MsgModel(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
