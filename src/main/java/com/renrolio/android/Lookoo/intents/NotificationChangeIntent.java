/*
 * Declares the action string and the public text and sound extra keys for notification-change
 * intents; senders fill these extras themselves.
 */
package com.renrolio.android.Lookoo.intents;

import android.content.Intent;

public class NotificationChangeIntent extends Intent
{
    public static final String ACTION = NotificationChangeIntent.class.getName() + "ACTION";
    public static final String DATA_TEXT = NotificationChangeIntent.class.getName() + "DATA_TEXT";
    public static final String DATA_SOUND = NotificationChangeIntent.class.getName() + "DATA_SOUND";
}
