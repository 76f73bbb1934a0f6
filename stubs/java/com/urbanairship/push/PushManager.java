// Stand-in for Urban Airship 7.1 (not served by Maven Central): PushManager, keeping the push settings it is given.
package com.urbanairship.push;

import com.urbanairship.push.notifications.NotificationFactory;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushManager {

    /**
     * The real PushManager's channel ID stays null until registration with Urban Airship, while
     * this stub creates one at construction.
     */
    private final String channelId = UUID.randomUUID().toString();
    private boolean userNotificationsEnabled;
    private NotificationFactory notificationFactory;
    private String alias;
    private Set<String> tags = new HashSet<>();

    public void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }

    public boolean getUserNotificationsEnabled() {
        return userNotificationsEnabled;
    }

    public void setNotificationFactory(NotificationFactory factory) {
        notificationFactory = factory;
    }

    public NotificationFactory getNotificationFactory() {
        return notificationFactory;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }

    public synchronized Set<String> getTags() {
        return new HashSet<>(tags);
    }

    public synchronized void setTags(Set<String> tags) {
        this.tags = new HashSet<>(tags);
    }
}
