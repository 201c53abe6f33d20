/*
 * Carries an event id under a private key. The constructor sets the action and stores the id, and
 * getEventId returns it only when the intent's action equals ACTION; any other action throws
 * IllegalArgumentException.
 */
package com.renrolio.android.Lookoo.intents;

import android.content.Intent;

public class ShowEventIntent extends Intent
{
    public static final String ACTION = ShowEventIntent.class.getName() + "ACTION";
    private static final String DATA_EVENTID = ShowEventIntent.class.getName() + "DATA_EVENTID";

    // Konstruktor 
    public ShowEventIntent(final String eventId)
    {
        super(ACTION);
        putExtra(DATA_EVENTID, eventId);
    }

    public static String getEventId(final Intent intent)
    {
        if (!intent.getAction().equals(ACTION)) throw new IllegalArgumentException("Intent should be "
                + ShowEventIntent.class.getName() + " and not " + intent.getClass().getName());
        return intent.getStringExtra(DATA_EVENTID);
    }
}
