// Stands in for Tencent TUIKit's com.tencent.qcloud.tim.uikit.modules.message.MessageInfo: one text message of
// a one-to-one chat, as kept in memory for this run.
package com.tencent.qcloud.tim.uikit.modules.message;

import com.tencent.qcloud.tim.uikit.TUIKit;

public class MessageInfo {

    private String id;
    private String fromUser;
    private String toUser;
    private long msgTime;
    private Object extra;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public String getToUser() {
        return toUser;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }

    /** When it was sent, in milliseconds. */
    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    /** The message's content: its text. */
    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    /** Whether the logged-in user sent it. */
    public boolean isSelf() {
        // Worked out from the logged-in user here, whereas TUIKit's MessageInfo keeps it as a
        // stored field.
        return fromUser != null && fromUser.equals(TUIKit.getLoginUser());
    }
}
