/*
 * Shows one one-to-one chat and sends text messages through the shared C2CChatManagerKit
 * singleton. onCreate checks the ChatInfo extra and builds the title, the message list and the
 * input. onResume makes this chat the kit's current chat and loads its messages into
 * MessageAdapter, and sendMessage sets the current chat again before sending and appends the sent
 * message when it succeeds. The kit's current chat is state that other chat screens also set, so
 * onDestroy tears it down only while it still points at this activity's ChatInfo. Every kit
 * callback checks isFinishing first, so a result that comes in while the screen is closing changes
 * nothing.
 */
package com.belrimex.www.tim.tecent.chat;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrimex.www.R;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.chat.C2CChatManagerKit;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A one-to-one chat with the user in the "chatInfo" extra: their name as title, the messages, and an input
 * that sends through the IM kit.
 */
public class ChatActivity extends AppCompatActivity {

    /**
     * Intent extra key for the ChatInfo; ConversationFragment puts its ChatInfo under this key.
     */
    public static final String CHAT_INFO = "chatInfo";

    /**
     * Stays null when onCreate finished early because the extra was bad; onResume and onDestroy
     * test for that case.
     */
    private ChatInfo chatInfo;
    private RecyclerView messageList;
    private EditText input;
    private MessageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Serializable extra = getIntent().getSerializableExtra(CHAT_INFO);
        // The extra must be a ChatInfo with a non-empty id. Otherwise the screen finishes before
        // setContentView, and the return keeps the rest of onCreate away from views that were
        // never set up.
        if (!(extra instanceof ChatInfo) || TextUtils.isEmpty(((ChatInfo) extra).getId())) {
            Toast.makeText(this, R.string.im_chat_info_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        chatInfo = (ChatInfo) extra;
        setContentView(R.layout.activity_chat);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Falls back to the id when the name is empty; for example, a name of "" and an id of
        // "u42" gives the title "u42".
        String name = TextUtils.isEmpty(chatInfo.getChatName()) ? chatInfo.getId() : chatInfo.getChatName();
        setTitle(name);
        TextView titleView = findViewById(R.id.chat_title);
        titleView.setText(name);
        findViewById(R.id.chat_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        messageList = findViewById(R.id.chat_message_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps a short conversation at the bottom, next to the input.
        layoutManager.setStackFromEnd(true);
        messageList.setLayoutManager(layoutManager);
        adapter = new MessageAdapter();
        messageList.setAdapter(adapter);

        input = findViewById(R.id.chat_input);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's send action sends. Returning false for other actions leaves
                // them to the editor.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendMessage();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (chatInfo == null) {
            return;
        }
        // Set on every resume because another chat screen may have made its own chat current in
        // between, and the load reads whichever chat is current.
        C2CChatManagerKit.getInstance().setCurrentChatInfo(chatInfo);
        loadMessages();
    }

    @Override
    protected void onDestroy() {
        // Compares references, so if a newer chat screen has made its own ChatInfo current,
        // closing this one does not destroy that chat.
        if (chatInfo != null && C2CChatManagerKit.getInstance().getCurrentChatInfo() == chatInfo) {
            C2CChatManagerKit.getInstance().destroyChat();
        }
        super.onDestroy();
    }

    private void loadMessages() {
        C2CChatManagerKit.getInstance().loadChatMessages(new IUIKitCallBack() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(Object data) {
                if (isFinishing()) {
                    return;
                }
                // Replaces the whole list with what the kit returned, then jumps to the newest
                // message.
                adapter.setData((List<MessageInfo>) data);
                scrollToLast();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                if (isFinishing()) {
                    return;
                }
                // A failed load empties the list so that messages from an earlier load do not stay
                // on screen.
                adapter.setData(new ArrayList<MessageInfo>());
                showError(errCode, errMsg);
            }
        });
    }

    /** Sends what is typed; blank input is not sent. */
    public void sendMessage() {
        final String text = input.getText().toString();
        if (TextUtils.isEmpty(text.trim())) {
            Toast.makeText(this, R.string.im_chat_empty_message, Toast.LENGTH_SHORT).show();
            return;
        }
        // Set again here because the kit's current chat may have changed since onResume.
        C2CChatManagerKit.getInstance().setCurrentChatInfo(chatInfo);
        C2CChatManagerKit.getInstance().sendMessage(MessageInfoUtil.buildTextMessage(text), new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                if (isFinishing()) {
                    return;
                }
                adapter.add((MessageInfo) data);
                scrollToLast();
                // Clears the input only if it still holds the sent text. If the user typed "hi"
                // and then changed it to "hi there" during the send, "hi there" is kept.
                if (text.equals(input.getText().toString())) {
                    input.setText("");
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                if (isFinishing()) {
                    return;
                }
                showError(errCode, errMsg);
            }
        });
    }

    private void showError(int errCode, String errMsg) {
        // A not-logged-in error gets its own message; any other error shows errMsg inside the
        // im_chat_failed text.
        String text = errCode == TUIKit.ERR_SDK_NOT_LOGGED_IN
                ? getString(R.string.im_chat_not_login)
                : getString(R.string.im_chat_failed, errMsg);
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    private void scrollToLast() {
        // An empty list would give position -1, so there is no scroll then.
        if (adapter.getItemCount() > 0) {
            messageList.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /**
     * Static, so it holds no reference to the activity; it keeps its own list of messages.
     */
    private static class MessageAdapter extends RecyclerView.Adapter<MessageHolder> {

        private final List<MessageInfo> data = new ArrayList<>();

        /**
         * Copies the given list instead of keeping it, so later changes to the caller's list do
         * not reach the adapter.
         */
        void setData(List<MessageInfo> list) {
            data.clear();
            data.addAll(list);
            notifyDataSetChanged();
        }

        void add(MessageInfo message) {
            data.add(message);
            // Notifies only the new last row instead of rebinding the whole list.
            notifyItemInserted(data.size() - 1);
        }

        @NonNull
        @Override
        public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_message, parent, false);
            return new MessageHolder(item);
        }

        @Override
        public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
            MessageInfo message = data.get(position);
            // Formats the message time as month-day hour:minute in the default locale.
            holder.time.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(message.getMsgTime())));
            // The shown text is the extra's toString; a message with a null extra shows as empty.
            holder.text.setText(message.getExtra() == null ? "" : message.getExtra().toString());
            boolean self = message.isSelf();
            ((LinearLayout) holder.itemView).setGravity(self ? Gravity.END : Gravity.START);
            holder.text.setBackgroundColor(self ? 0xFF9EEA6A : 0xFFFFFFFF);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    /**
     * Finds the time and text views once for each inflated row.
     */
    private static class MessageHolder extends RecyclerView.ViewHolder {
        final TextView time;
        final TextView text;

        MessageHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.chat_item_time);
            text = itemView.findViewById(R.id.chat_item_text);
        }
    }
}
