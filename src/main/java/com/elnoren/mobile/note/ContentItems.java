/*
 * Turns a note's HTML into alternating text and image blocks and reads the text or the images back
 * out; each setContentText call rebuilds the whole list, so the getters reflect the content set
 * last.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The blocks of a note's content, in order: a NoteText, then for each image a NoteImage followed
 * by the NoteText after it. Text blocks may be empty, so image k always stands at index 2k + 1.
 * The content is the editor's HTML: an img tag is an image, the rest is text with its tags
 * dropped.
 */
public class ContentItems extends ArrayList<Parcelable> {
    /**
     * Matches a whole img tag, in any case, up to its first '>'; the \b keeps "<image" from
     * matching.
     */
    private static final Pattern IMG = Pattern.compile("<img\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    /**
     * Captures a quoted src value; an unquoted src finds nothing, and the image then gets an empty
     * path.
     */
    private static final Pattern SRC = Pattern.compile("\\bsrc\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE);

    public ContentItems(Context context) {
    }

    public void setContentText(Note note) {
        setContentText(note.getContent());
    }

    public void setContentText(String content) {
        clear();
        content = content == null ? "" : content;
        Matcher img = IMG.matcher(content);
        int start = 0;
        while (img.find()) {
            // Text before each tag is added even when empty, which keeps image k at index 2k + 1:
            // "a<img src='/x'>b" gives text "a", image /x, text "b", and a lone tag gives empty
            // text, image, empty text.
            add(new NoteText(toText(content.substring(start, img.start()))));
            add(toImage(img.group()));
            start = img.end();
        }
        // The closing text block is always added, so n images give 2n + 1 blocks, and null or
        // empty content gives one empty block.
        add(new NoteText(toText(content.substring(start))));
    }

    /** The text of all blocks, without the images. */
    public String getTxtContentText() {
        StringBuilder text = new StringBuilder();
        for (Parcelable item : this) {
            if (item instanceof NoteText) {
                text.append(((NoteText) item).getText());
            }
        }
        return text.toString().trim();
    }

    public List<NoteImage> getNoteImages() {
        List<NoteImage> images = new ArrayList<>();
        for (Parcelable item : this) {
            if (item instanceof NoteImage) {
                images.add((NoteImage) item);
            }
        }
        return images;
    }

    // A file path (or file:// uri) is a local image; anything else is a URL, its own thumbnail.
    private static NoteImage toImage(String tag) {
        NoteImage image = new NoteImage();
        Matcher src = SRC.matcher(tag);
        String path = src.find() ? src.group(1) : "";
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        if (path.startsWith("/")) {
            image.setLocalPath(path);
        } else {
            image.setImgUrl(path);
            image.setLitimg(path);
        }
        return image;
    }

    private static String toText(String html) {
        // Line-break tags and closing p and div tags become newlines before all other tags are
        // removed, and &amp; is decoded last, so "&amp;lt;" ends as "&lt;" and not "<".
        return html.replaceAll("(?i)<br\\s*/?>|</p>|</div>", "\n").replaceAll("<[^>]*>", "")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }
}
