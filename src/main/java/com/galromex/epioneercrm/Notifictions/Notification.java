/*
 * Plain data holder whose message, custom name, title, body and context are read by
 * NotificationUtils.createNotification to build and post a notification.
 */
package com.galromex.epioneercrm.Notifictions;

import android.content.Context;

public class Notification {
    public String message;
    public String customName;
    public Context context;

    public String messageTitle;
    public String messageBody;
}
