/*
 * Prints log lines to standard output or standard error, gated by a debug level, and passes
 * warnings and errors to the subclass's recordError. The level and the time it was set are static,
 * so every Logger shares them, and a level set through setDebugLevel falls back to the default
 * after ten minutes.
 */
package unnamed;

@SuppressWarnings({"WeakerAccess"})
public abstract class Logger implements XmlEventHandler {

    // Time the level was last set to a new positive value; zero means no expiry is pending.
    private static long levelSetAt = 0;
    private static int debugLevel = 999;

    // Called from onText only. If a level set more than 10 * 60 * 1000 ms ago is still active, it
    // returns to 999; a level set at time t is reset by a call at t plus 601 seconds.
    private static void resetExpiredLevel() {
        if (levelSetAt > 0 && System.currentTimeMillis() - levelSetAt > 10 * 60 * 1000)
            debugLevel = 999;
    }

    // Zero or below turns debug lines off with no expiry. A new positive level restarts the
    // ten-minute window, while setting the current level again leaves the timer alone.
    public void setDebugLevel(int newLevel) {
        if (newLevel <= 0) {
            System.out.println("Debug off.");
            debugLevel = 0;
            levelSetAt = 0;
        } else if (Logger.debugLevel != newLevel) {
            System.out.println("Debug on.");
            debugLevel = newLevel;
            levelSetAt = System.currentTimeMillis();
        }
    }

    protected abstract void recordError(String text);

    public void printVerbose(String text) {
        // Verbose lines need a level above 100, which the default 999 meets; no expiry check runs
        // here.
        if (debugLevel > 100) {
            System.out.println(text);
        }
    }

    @Override
    public void onText(String text) {
        resetExpiredLevel();
        if (debugLevel > 0) System.out.println(text);
    }

    @Override
    public void onComment(String text) {
        System.out.println(text);
    }

    @Override
    public void onDoctype(String id) {
        System.err.println(id);
        recordError(id);
    }

    @Override
    public void onEntity(String id) {
        System.err.println(id);
        recordError(id);
    }

    // Debug lines follow the level, info always prints, warnings and errors are also recorded.
    public void printDebug(String text) { onText(text); }

    public void printInfo(String text) { onComment(text); }

    public void printWarning(String text) { onDoctype(text); }

    public void printError(String text) { onEntity(text); }

    public void debug(String text) { onText(text); }

    public void log(String text) { onText(text); }

    public void info(String text) { onComment(text); }

    public void logScreen(String screen) { onComment("Screen " + screen); }

    public void warn(String text) { onDoctype(text); }

    public void error(String text) { onEntity(text); }

}
