/*
 * A Serializable note for the rich-text editor, carrying its id, title, content and note content
 * between screens.
 */
package com.elnoren.mobile.editor.bean;

import java.io.Serializable;

/**
 * The rich-text editor's copy of a note.
 */
public class EditorData implements Serializable {
    private String id;
    private String title;
    private String content;
    /**
     * Only settable here; it travels with the object whenever it is serialized.
     */
    private String noteContent;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setNoteContent(String noteContent) {
        this.noteContent = noteContent;
    }
}
