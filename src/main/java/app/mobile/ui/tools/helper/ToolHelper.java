package app.mobile.ui.tools.helper;

/**
 * Helper for the note screen's tools.
 */
public class ToolHelper {
}
