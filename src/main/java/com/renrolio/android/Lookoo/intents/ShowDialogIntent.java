/*
 * Carries a user id under a private key. The constructor sets the action and stores the id, and
 * getUserId returns it only when the intent's action equals ACTION; any other action throws
 * IllegalArgumentException.
 */
package com.renrolio.android.Lookoo.intents;

import android.content.Intent;

public class ShowDialogIntent extends Intent
{
    public static final String ACTION = ShowDialogIntent.class.getName() + "ACTION";
    private static final String DATA_USERID = ShowDialogIntent.class.getName() + "DATA_USERID";

    // Konstruktor 
    public ShowDialogIntent(final String userId)
    {
        super(ACTION);
        putExtra(DATA_USERID, userId);
    }

    public static String getUserId(final Intent intent)
    {
        if (!intent.getAction().equals(ACTION)) throw new IllegalArgumentException("Intent should be "
                + ShowDialogIntent.class.getName() + " and not " + intent.getClass().getName());
        return intent.getStringExtra(DATA_USERID);
    }
}
