package app.base;

/** App-wide switches of optional parts of the screens. */
public class AppConfig {
    /** The note screen shows the reply count that the server counts for a note. */
    public static boolean commentCountEnabled = true;
    /** The note screen applies its optional feature on resume; off unless a build turns it on. */
    public static boolean featureEnabled = false;
}
