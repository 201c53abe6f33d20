package unnamed;

/** The current time. */
public class Clock {

    /** Returns the current time in milliseconds. */
    public static long now() {
        return System.currentTimeMillis();
    }
}
