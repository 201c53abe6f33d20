/*
 * Builds an intent whose action is this class's ACTION, with the online flag passed in stored as a
 * boolean extra under DATA_ONLINE.
 */
package com.renrolio.android.Lookoo.intents;

import android.content.Intent;

public class NetworkIsActiveIntent extends Intent
{
    public static final String ACTION = NetworkIsActiveIntent.class.getName() + "ACTION";
    public static final String DATA_ONLINE = NetworkIsActiveIntent.class.getName() + "DATA_ONLINE";

    // Konstruktor 
    public NetworkIsActiveIntent(final boolean online)
    {
        super(ACTION);
        putExtra(DATA_ONLINE, online);
    }
}
