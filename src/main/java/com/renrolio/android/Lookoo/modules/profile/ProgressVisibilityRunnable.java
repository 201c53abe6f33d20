package com.renrolio.android.Lookoo.modules.profile;

/**
 * Shows or hides the indeterminate progress indicator.
 */
class ProgressVisibilityRunnable implements Runnable {
    boolean visible;
    ActivityProfileEdit activity;

    /**
     * Changes the window's progress indicator, so it has to run on the UI thread.
     */
    @Override
    public void run() {
        activity.setProgressBarIndeterminateVisibility(visible);
    }
}
