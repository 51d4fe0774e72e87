/*
 * Receives a content request's answer: result parts on success, an error message on failure.
 */
package lib;

/** The answer of a content request: its parts on success, or why it failed. */
public interface ContentCallback {
    void onSuccess(String... params);

    void onFailure(String errMsg);

    /** Whether the callback stays registered for later answers. */
    boolean keepCallback();
}
