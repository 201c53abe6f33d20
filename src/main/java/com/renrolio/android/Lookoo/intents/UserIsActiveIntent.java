/*
 * Creates an intent that has only this class's ACTION set and carries no extras.
 */
package com.renrolio.android.Lookoo.intents;

import android.content.Intent;

public class UserIsActiveIntent extends Intent
{
    public static final String ACTION = UserIsActiveIntent.class.getName() + "ACTION";

    // Konstruktor 
    public UserIsActiveIntent()
    {
        super(ACTION);
    }
}
