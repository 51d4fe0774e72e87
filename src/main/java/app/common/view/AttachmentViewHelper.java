package app.common.view;

/** Helper for the attachment views of a note page. */
public class AttachmentViewHelper {
}
