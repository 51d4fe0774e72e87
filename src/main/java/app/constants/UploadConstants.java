/*
 * Holds the source tag that note uploads send. Changing the string changes what every note upload
 * sends.
 */
package app.constants;

/** Where an uploaded file belongs, sent with the upload. */
public class UploadConstants {
    public static final String SOURCE_NOTE = "note";
}
