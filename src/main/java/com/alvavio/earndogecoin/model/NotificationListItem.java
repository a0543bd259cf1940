/*
 * Holds a notification's title and topic text, set only in the constructor and read through
 * getters.
 */
package com.alvavio.earndogecoin.model;

public class NotificationListItem {
    private String title, topic;

    public NotificationListItem(String title, String topic) {
        this.title = title;
        this.topic = topic;
    }

    public String getTitle() {
        return title;
    }

    public String getTopic() {
        return topic;
    }
}
