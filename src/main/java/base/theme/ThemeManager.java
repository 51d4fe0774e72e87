/*
 * Holds one status bar colour for the whole process in a single instance; 0 stands for no theme
 * colour, so a fully transparent black cannot be chosen as one.
 */
package base.theme;

/** The app's theme: the status bar colour a chosen theme gives the screens (0 for none). */
public class ThemeManager {
    private static final ThemeManager INSTANCE = new ThemeManager();
    private int statusBarColor;

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    public boolean hasCustomStatusBar() {
        return statusBarColor != 0;
    }

    public int getStatusBarColor() {
        return statusBarColor;
    }

    /** Chooses the theme's status bar colour; 0 goes back to the screens' own. */
    public void setStatusBarColor(int color) {
        statusBarColor = color;
    }
}
