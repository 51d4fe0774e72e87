/*
 * Finds the note to edit, lays out a title field, a text field and a save button in code, and
 * returns the edited note as the activity result. If only the backend has the note, the fields are
 * filled again when its load answers. save writes the fields back into that same note object, and
 * into its editor data when there is any.
 */
package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.note.Note;

import app.cache.TempDataCache;
import app.mobile.ui.note.loader.NoteDetailLoader;
import app.note.data.NoteRepository;

/**
 * The note editor: edits the title and text of the note handed over in TempDataCache under
 * "note" (else the note "noteId" as the note store holds it, else as the backend gives it) and on
 * save hands the edited note back as "note".
 */
public class CreateNoteActivity extends AppCompatActivity {
    private Note note;
    private EditText titleView;
    private EditText contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cached note is checked first, so it wins over the noteId extra.
        note = TempDataCache.getInstance().take("note");
        String noteId = getIntent().getStringExtra("noteId");
        if (note == null && noteId != null) {
            note = NoteRepository.getInstance(this).getNote(noteId);
        }
        if (note == null) {
            note = new Note();
            // A blank note still carries the id, so a save made before the backend answers returns
            // a note with that id.
            note.setCid(noteId);
            if (noteId != null) {
                // On success the loaded note replaces the blank one, and its text overwrites
                // anything typed in the meantime.
                NoteDetailLoader.load(this, 1080, noteId, result -> {
                    if (result.isSuccess() && result.data.getResult() == 1) {
                        note = result.data.getData();
                        titleView.setText(note.getNoteTitle(this));
                        contentView.setText(textOf(note));
                    }
                });
            }
        }
        if (getIntent().getStringExtra("editorName") != null) {
            setTitle(getIntent().getStringExtra("editorName"));
        }
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        titleView = field(page, R.string.note_editor_title_hint, note.getNoteTitle(this));
        contentView = field(page, R.string.note_editor_content_hint, textOf(note));
        Button save = new Button(this);
        save.setText(R.string.note_editor_save);
        save.setOnClickListener(v -> save());
        page.addView(save);
        setContentView(page);
    }

    /** The text the editor edits: an editor note's editor content, else the note's content. */
    private static String textOf(Note note) {
        EditorData data = note.getEditorData();
        // Editor data wins whenever it is present, even if its content is null or empty.
        return data != null ? data.getContent() : note.getContent();
    }

    private EditText field(LinearLayout page, int hint, String text) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setText(text);
        page.addView(field);
        return field;
    }

    private void save() {
        String title = titleView.getText().toString();
        String content = contentView.getText().toString();
        note.setTitle(title);
        note.setContent(content);
        // Keeps the editor data in step; otherwise textOf would show its old content the next time
        // this note is opened.
        if (note.getEditorData() != null) {
            note.getEditorData().setTitle(title);
            note.getEditorData().setContent(content);
        }
        // The cast selects the Parcelable overload of putExtra for a note that is also
        // Serializable.
        setResult(RESULT_OK, new Intent().putExtra("note", (Parcelable) note));
        finish();
    }
}
