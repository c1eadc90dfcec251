package com.galromex.epioneercrm.Notifictions;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives the push messages sent to the notification id the dashboard registers, and shows each
 * one with NotificationUtils. Title and text come from the message's notification part when it
 * has one, otherwise from its data ("title", "body"); "message" and "custom_name" from its data.
 */
public class MessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        RemoteMessage.Notification shown = remoteMessage.getNotification();
        Notification notification = new Notification();
        notification.context = this;
        notification.message = data.get("message");
        notification.customName = data.get("custom_name");
        notification.messageTitle = shown != null ? shown.getTitle() : data.get("title");
        notification.messageBody = shown != null ? shown.getBody() : data.get("body");
        NotificationUtils.createNotification(notification);
    }
}
