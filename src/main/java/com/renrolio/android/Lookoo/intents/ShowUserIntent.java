/*
 * Carries a user-config id under a private key. The constructor sets the action and stores the id,
 * and getUserConfigId returns it only when the intent's action equals ACTION; any other action
 * throws IllegalArgumentException.
 */
package com.renrolio.android.Lookoo.intents;

import android.content.Intent;

public class ShowUserIntent extends Intent
{
    public static final String ACTION = ShowUserIntent.class.getName() + "ACTION";
    private static final String DATA_USERCONFIGID = ShowUserIntent.class.getName() + "DATA_USERCONFIGID";

    // Konstruktor 
    public ShowUserIntent(final String userConfigId)
    {
        super(ACTION);
        putExtra(DATA_USERCONFIGID, userConfigId);
    }

    public static String getUserConfigId(final Intent intent)
    {
        if (!intent.getAction().equals(ACTION)) throw new IllegalArgumentException("Intent should be "
                + ShowUserIntent.class.getName() + " and not " + intent.getClass().getName());
        return intent.getStringExtra(DATA_USERCONFIGID);
    }
}
