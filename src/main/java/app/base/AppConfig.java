package app.base;

/** App-wide switches of optional parts of the screens. */
public class AppConfig {
    /** The note screen shows the reply count that the server counts for a note. */
    public static boolean commentCountEnabled = true;
    /** The note screen refreshes its screen-cast button on resume; off unless a build turns it on. */
    public static boolean screenCastRefreshEnabled = false;
}
