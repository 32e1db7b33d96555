/*
 * Receives Firebase push messages, logs the sender and the notification body when one is present,
 * then passes the message's data payload to NotificationHandler.
 */
package io.bayan.quran.service.notification;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.bayan.common.util.Logger;
import io.bayan.quran.service.notification2.NotificationHandler;

public class AppFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TOPIC_PREFIX = "/topics/";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();
        Logger.debug("Push notification message from: " + from + ", message: "
                + (remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null));
        // The message may be a topic message.
        if (from.startsWith(TOPIC_PREFIX))
            ;
        // The data payload is handed on for every message, whether it came from a topic or was
        // sent directly.
        NotificationHandler.getInstance().handle(remoteMessage.getData());
    }
}
