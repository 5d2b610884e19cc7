package com.android.tv.torroza.wms.models.messageModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of WMS dongle-messages/get-messages: the unread messages of this dongle.
 */
public class MessageList {

    @SerializedName("messages")
    @Expose
    private List<Message> messages;

    /**
     * Never null: a reply without "messages" gives an empty list.
     */
    public List<Message> getMessages() {
        return messages != null ? messages : new ArrayList<>();
    }

    public int getMessagesCount() {
        return messages != null ? messages.size() : 0;
    }

    @Override
    public String toString() {
        return "MessageList{" +
                "messages=" + messages +
                '}';
    }
}
