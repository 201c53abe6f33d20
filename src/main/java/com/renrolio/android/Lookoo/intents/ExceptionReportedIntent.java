/*
 * Declares only the action string and the exception extra key for an exception-report intent; it
 * has no constructor and no readers.
 */
package com.renrolio.android.Lookoo.intents;

import android.content.Intent;

public class ExceptionReportedIntent extends Intent
{
    public static final String ACTION = ExceptionReportedIntent.class.getName() + "ACTION";
    public static final String DATA_EXCEPTION = ExceptionReportedIntent.class.getName() + "DATA_EXCEPTION";
}
