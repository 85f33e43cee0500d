// Stands in for Tencent TUIKit's com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil: builds a
// message to send.
package com.tencent.qcloud.tim.uikit.modules.message;

public final class MessageInfoUtil {

    private MessageInfoUtil() {
    }

    public static MessageInfo buildTextMessage(String text) {
        MessageInfo info = new MessageInfo();
        info.setExtra(text);
        info.setMsgTime(System.currentTimeMillis());
        return info;
    }
}
