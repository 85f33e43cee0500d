/*
 * Lists the IM user's conversations and opens ChatActivity for the one tapped. refreshUi asks
 * ConversationManagerKit for the conversations and fills ConversationAdapter, while emptyView
 * shows a message when the list is empty or the load fails. It runs once the view is created and
 * again each time the fragment is shown after being hidden. A tap builds a ChatInfo from that
 * row's type, id and title and passes it under ChatActivity.CHAT_INFO. The callbacks check getView
 * so nothing is touched after the view is gone.
 */
package com.belrimex.www.tim.tecent.conversation;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrimex.www.R;
import com.belrimex.www.tim.tecent.chat.ChatActivity;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The chat tab: the logged-in IM user's conversations, the latest first; a tap opens that chat.
 */
public class ConversationFragment extends Fragment {

    /**
     * newInstance stores the url in the arguments, which the system keeps when it recreates the
     * fragment; onCreate reads it back from there.
     */
    private static final String ARG_PAGE_URL = "pageUrl";

    /**
     * Stays null when the fragment was made without arguments.
     */
    public String pageUrl;

    private TextView emptyView;
    private ConversationAdapter adapter;

    public static ConversationFragment newInstance(String pageUrl) {
        ConversationFragment fragment = new ConversationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PAGE_URL, pageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pageUrl = getArguments().getString(ARG_PAGE_URL);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // emptyView and adapter are only set here, which is why refreshUi does nothing before a
        // view exists.
        View root = inflater.inflate(R.layout.fragment_conversation, container, false);
        emptyView = root.findViewById(R.id.conversation_empty);
        RecyclerView listView = root.findViewById(R.id.conversation_list);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        adapter = new ConversationAdapter();
        listView.setAdapter(adapter);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // First load, now that the adapter and emptyView exist.
        refreshUi();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads each time the fragment is shown again, so the list follows any change of login
        // or new messages made while it was hidden.
        if (!hidden) {
            refreshUi();
        }
    }

    /**
     * Reloads the list for whoever is logged in to IM now. Before the fragment has its view there is
     * nothing to fill: the list loads when the view is made.
     */
    public void refreshUi() {
        if (getView() == null) {
            return;
        }
        ConversationManagerKit.getInstance().loadConversation(new IUIKitCallBack() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(Object data) {
                // The callback may arrive after the view is destroyed, when adapter and emptyView
                // belong to a view no longer shown.
                if (getView() == null) {
                    return;
                }
                List<ConversationInfo> list = (List<ConversationInfo>) data;
                adapter.setData(list);
                // Passing null hides the empty text when there are conversations.
                showEmpty(list.isEmpty() ? getString(R.string.im_conversation_empty) : null);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                if (getView() == null) {
                    return;
                }
                // On error the list is cleared. Not being logged in gets a fixed text; any other
                // error shows the kit's errMsg as it is.
                adapter.setData(new ArrayList<ConversationInfo>());
                showEmpty(errCode == TUIKit.ERR_SDK_NOT_LOGGED_IN ? getString(R.string.im_conversation_not_login) : errMsg);
            }
        });
    }

    /**
     * Null hides the view; any other text, even an empty one, shows it.
     */
    private void showEmpty(String text) {
        if (text == null) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setText(text);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * ChatActivity shows the title as the chat name and falls back to the id if the title is
     * empty.
     */
    private void openChat(ConversationInfo conversation) {
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setType(conversation.getType());
        chatInfo.setId(conversation.getId());
        chatInfo.setChatName(conversation.getTitle());
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra(ChatActivity.CHAT_INFO, chatInfo);
        startActivity(intent);
    }

    private static String formatTime(long time) {
        // Today's messages show only hour:minute; a message from an earlier day shows month-day
        // instead.
        String pattern = DateUtils.isToday(time) ? "HH:mm" : "MM-dd";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * Not static, so a row's click can call the fragment's openChat.
     */
    private class ConversationAdapter extends RecyclerView.Adapter<ConversationHolder> {

        private final List<ConversationInfo> data = new ArrayList<>();

        void setData(List<ConversationInfo> list) {
            data.clear();
            data.addAll(list);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ConversationHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_conversation, parent, false);
            return new ConversationHolder(item);
        }

        @Override
        public void onBindViewHolder(@NonNull ConversationHolder holder, int position) {
            final ConversationInfo conversation = data.get(position);
            holder.title.setText(conversation.getTitle());
            MessageInfo last = conversation.getLastMessage();
            holder.message.setText(last == null || last.getExtra() == null ? "" : last.getExtra().toString());
            // A time of 0 or less shows blank instead of a date formatted from that value.
            holder.time.setText(conversation.getLastMessageTime() > 0 ? formatTime(conversation.getLastMessageTime()) : "");
            int unRead = conversation.getUnRead();
            if (unRead > 0) {
                // Counts above 99 are capped; for example, 150 unread shows "99".
                holder.unread.setText(String.valueOf(unRead > 99 ? 99 : unRead));
                holder.unread.setVisibility(View.VISIBLE);
            } else {
                holder.unread.setVisibility(View.GONE);
            }
            // Set again on each bind, so a recycled row opens the conversation now bound to it,
            // not the one it showed first.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openChat(conversation);
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    /**
     * Finds the four row views once for each inflated item.
     */
    private static class ConversationHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView message;
        final TextView time;
        final TextView unread;

        ConversationHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.conversation_item_title);
            message = itemView.findViewById(R.id.conversation_item_message);
            time = itemView.findViewById(R.id.conversation_item_time);
            unread = itemView.findViewById(R.id.conversation_item_unread);
        }
    }
}
