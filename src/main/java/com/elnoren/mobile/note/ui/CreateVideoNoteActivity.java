package com.elnoren.mobile.note.ui;

/**
 * The video note's editor: the note editor, opened for a note whose body is a video.
 */
public class CreateVideoNoteActivity extends CreateNoteActivity {
}
