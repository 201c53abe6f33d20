/*
 * Carries a search keyword under a private key. The constructor sets the action and stores the
 * keyword, and getKeyword returns it only when the intent's action equals ACTION; any other action
 * throws IllegalArgumentException.
 */
package com.renrolio.android.Lookoo.intents;

import android.content.Intent;

public class SystemSearchKeywordIntent extends Intent
{
    public static final String ACTION = SystemSearchKeywordIntent.class.getName() + "ACTION";
    private static final String DATA_KEYWORD = SystemSearchKeywordIntent.class.getName() + "DATA_KEYWORD";

    // Konstruktor 
    public SystemSearchKeywordIntent(final String keyword)
    {
        super(ACTION);
        putExtra(DATA_KEYWORD, keyword);
    }

    public static String getKeyword(final Intent intent)
    {
        if (!intent.getAction().equals(ACTION)) throw new IllegalArgumentException("Intent should be "
                + SystemSearchKeywordIntent.class.getName() + " and not " + intent.getClass().getName());
        return intent.getStringExtra(DATA_KEYWORD);
    }
}
