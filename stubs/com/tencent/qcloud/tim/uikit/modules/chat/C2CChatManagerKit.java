// Stands in for Tencent TUIKit's com.tencent.qcloud.tim.uikit.modules.chat.C2CChatManagerKit: the open
// one-to-one chat, its messages (those sent in this run, kept in memory) and sending a message.
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.text.TextUtils;

import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.BackgroundTasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class C2CChatManagerKit {

    private static final String TAG = "C2CChatManagerKit";

    private static final C2CChatManagerKit sInstance = new C2CChatManagerKit();

    /** The messages between two users, oldest first, under the pair's key. */
    private final Map<String, List<MessageInfo>> messages = new HashMap<>();
    private ChatInfo currentChatInfo;
    private long sequence;

    private C2CChatManagerKit() {
    }

    public static C2CChatManagerKit getInstance() {
        return sInstance;
    }

    /** Opens the chat with this user; its unread messages count as read. */
    public synchronized void setCurrentChatInfo(ChatInfo info) {
        currentChatInfo = info;
        if (info != null && TUIKit.isLoggedIn()) {
            ConversationManagerKit.getInstance().setReadMessage(info.getId());
        }
    }

    public synchronized ChatInfo getCurrentChatInfo() {
        return currentChatInfo;
    }

    /** Answers the open chat's messages (a List of MessageInfo), oldest first. */
    public void loadChatMessages(final IUIKitCallBack callBack) {
        final int errCode;
        final String errMsg;
        final List<MessageInfo> list = new ArrayList<>();
        synchronized (this) {
            String user = TUIKit.getLoginUser();
            if (user == null) {
                errCode = TUIKit.ERR_SDK_NOT_LOGGED_IN;
                errMsg = "not logged in";
            } else if (currentChatInfo == null || TextUtils.isEmpty(currentChatInfo.getId())) {
                errCode = TUIKit.ERR_INVALID_PARAMETERS;
                errMsg = "no chat open";
            } else {
                List<MessageInfo> stored = messages.get(key(user, currentChatInfo.getId()));
                if (stored != null) {
                    list.addAll(stored);
                }
                ConversationManagerKit.getInstance().setReadMessage(currentChatInfo.getId());
                errCode = 0;
                errMsg = null;
            }
        }
        answer(callBack, errCode, errMsg, list);
    }

    /** Sends a text message to the open chat's user; answers the message as sent. */
    public void sendMessage(final MessageInfo message, final IUIKitCallBack callBack) {
        final int errCode;
        final String errMsg;
        synchronized (this) {
            String user = TUIKit.getLoginUser();
            Object text = message == null ? null : message.getExtra();
            if (user == null) {
                errCode = TUIKit.ERR_SDK_NOT_LOGGED_IN;
                errMsg = "not logged in";
            } else if (currentChatInfo == null || TextUtils.isEmpty(currentChatInfo.getId())) {
                errCode = TUIKit.ERR_INVALID_PARAMETERS;
                errMsg = "no chat open";
            } else if (text == null || TextUtils.isEmpty(text.toString().trim())) {
                errCode = TUIKit.ERR_INVALID_PARAMETERS;
                errMsg = "empty message";
            } else {
                String peer = currentChatInfo.getId();
                message.setId(user + "-" + (++sequence));
                message.setFromUser(user);
                message.setToUser(peer);
                message.setMsgTime(System.currentTimeMillis());
                String pair = key(user, peer);
                List<MessageInfo> stored = messages.get(pair);
                if (stored == null) {
                    stored = new ArrayList<>();
                    messages.put(pair, stored);
                }
                stored.add(message);
                ConversationManagerKit.getInstance().onMessageSent(message, currentChatInfo.getChatName());
                errCode = 0;
                errMsg = null;
            }
        }
        answer(callBack, errCode, errMsg, message);
    }

    /** Closes the open chat. */
    public synchronized void destroyChat() {
        currentChatInfo = null;
    }

    private static String key(String a, String b) {
        return a.compareTo(b) <= 0 ? a + '\u0000' + b : b + '\u0000' + a;
    }

    private static void answer(final IUIKitCallBack callBack, final int errCode, final String errMsg, final Object data) {
        if (callBack == null) {
            return;
        }
        BackgroundTasks.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (errCode == 0) {
                    callBack.onSuccess(data);
                } else {
                    callBack.onError(TAG, errCode, errMsg);
                }
            }
        });
    }
}
