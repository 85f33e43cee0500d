// Stands in for Tencent TUIKit's com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo: who a chat is with
// (id, shown name, kind), passed to the chat screen as a Serializable extra.
package com.tencent.qcloud.tim.uikit.modules.chat.base;

import com.tencent.imsdk.TIMConversationType;

import java.io.Serializable;

public class ChatInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String chatName;
    private TIMConversationType type = TIMConversationType.C2C;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public TIMConversationType getType() {
        return type;
    }

    public void setType(TIMConversationType type) {
        this.type = type;
    }
}
