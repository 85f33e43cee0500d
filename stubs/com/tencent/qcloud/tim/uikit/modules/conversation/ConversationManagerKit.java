// Stands in for Tencent TUIKit's com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit: each
// user's conversation list, kept in memory for this run and fed by the messages sent through C2CChatManagerKit.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.text.TextUtils;

import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.BackgroundTasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConversationManagerKit {

    private static final String TAG = "ConversationManagerKit";

    private static final ConversationManagerKit sInstance = new ConversationManagerKit();

    /** owner's user id, then the other user's id, to the owner's row for that user. */
    private final Map<String, Map<String, ConversationInfo>> conversations = new HashMap<>();

    private ConversationManagerKit() {
    }

    public static ConversationManagerKit getInstance() {
        return sInstance;
    }

    /** Answers the logged-in user's conversations (a List of ConversationInfo), the latest first. */
    public void loadConversation(final IUIKitCallBack callBack) {
        // Rows live only in this process's memory and come only from onMessageSent, so the list
        // holds just messages sent in this run; the real kit loads conversations from the IM
        // service, so messages from other devices or earlier runs never appear here.
        final String user = TUIKit.getLoginUser();
        final List<ConversationInfo> list = new ArrayList<>();
        if (user != null) {
            synchronized (this) {
                Map<String, ConversationInfo> rows = conversations.get(user);
                if (rows != null) {
                    for (ConversationInfo row : rows.values()) {
                        list.add(copyOf(row));
                    }
                }
            }
            Collections.sort(list, new Comparator<ConversationInfo>() {
                @Override
                public int compare(ConversationInfo a, ConversationInfo b) {
                    return Long.compare(b.getLastMessageTime(), a.getLastMessageTime());
                }
            });
        }
        if (callBack == null) {
            return;
        }
        BackgroundTasks.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (user == null) {
                    callBack.onError(TAG, TUIKit.ERR_SDK_NOT_LOGGED_IN, "not logged in");
                } else {
                    callBack.onSuccess(list);
                }
            }
        });
    }

    /** Marks the logged-in user's conversation with peer as read. */
    public synchronized void setReadMessage(String peer) {
        String user = TUIKit.getLoginUser();
        Map<String, ConversationInfo> rows = user == null ? null : conversations.get(user);
        ConversationInfo row = rows == null ? null : rows.get(peer);
        if (row != null) {
            row.setUnRead(0);
        }
    }

    /**
     * Puts a sent message at the top of both users' lists: the sender's row is named peerName, the
     * receiver's row counts it unread.
     */
    public synchronized void onMessageSent(MessageInfo message, String peerName) {
        String from = message.getFromUser();
        String to = message.getToUser();
        update(from, to, peerName, message, false);
        if (!from.equals(to)) {
            update(to, from, null, message, true);
        }
    }

    private void update(String owner, String peer, String title, MessageInfo message, boolean incoming) {
        Map<String, ConversationInfo> rows = conversations.get(owner);
        if (rows == null) {
            rows = new LinkedHashMap<>();
            conversations.put(owner, rows);
        }
        ConversationInfo row = rows.get(peer);
        if (row == null) {
            row = new ConversationInfo();
            row.setId(peer);
            row.setTitle(peer);
            rows.put(peer, row);
        }
        if (!TextUtils.isEmpty(title)) {
            row.setTitle(title);
        }
        row.setLastMessage(message);
        row.setLastMessageTime(message.getMsgTime());
        if (incoming) {
            row.setUnRead(row.getUnRead() + 1);
        }
    }

    private static ConversationInfo copyOf(ConversationInfo row) {
        ConversationInfo copy = new ConversationInfo();
        copy.setId(row.getId());
        copy.setTitle(row.getTitle());
        copy.setType(row.getType());
        copy.setUnRead(row.getUnRead());
        copy.setLastMessage(row.getLastMessage());
        copy.setLastMessageTime(row.getLastMessageTime());
        return copy;
    }
}
