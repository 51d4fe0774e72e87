/*
 * Checks the note data classes without a screen: a Note converted to NoteInfo, attachments read
 * from a JSON array, note HTML split into alternating text and image items, and NoteInfo and
 * TopicReply kept whole through a Parcel. JSON goes through the app's shared JsonSerializer, which
 * accepts the unquoted names and single quotes used here.
 */
package com.elnoren.mobile.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.TopicReply;
import com.google.gson.JsonParseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import lib.common.json.JsonSerializer;

@RunWith(RobolectricTestRunner.class)
public class NoteDataTest {
    private static final JsonSerializer JSON = JsonSerializer.getInstance();
    /**
     * NOTE leaves its object open so that a test can close it with "}" or append more fields
     * first; tempAttachment_str holds an attachment as a JSON string inside the note.
     */
    private static final String NOTE = "{cid:'n1',title:'T',content:'<p>hi</p>',notebookCid:'b1',editStatus:3,"
            + "category:1,userId:'u1',createTime:5,editorData:{id:'e1',content:'c'},"
            + "attachment:[{attachmentType:26,att_voice:{local_Path:'/v.amr',fileLength:9}}],"
            + "tempAttachment_str:'{attachmentType:29,cid:\"t1\"}'";

    @Test
    public void convertFromNoteKeepsTheNotesFields() {
        // The Note is parsed first and then converted, so the check covers the parsed fields being
        // carried over.
        NoteInfo info = NoteInfo.convertFromNote(JSON.fromJson(NOTE + "}", Note.class));
        assertEquals("n1", info.getCid());
        // getNoteTitle is passed null here and still returns the stored title.
        assertEquals("T", info.getNoteTitle(null));
        assertEquals("<p>hi</p>", info.getContent());
        assertEquals("b1", info.getNotebookCid());
        assertEquals(3, info.getEditStatus());
        assertEquals(1, info.getCategory());
        assertEquals("u1", info.getUserId());
        assertEquals(5, info.getCreateTime());
        assertEquals("e1", info.getEditorData().getId());
        assertEquals("/v.amr", info.getAttachment().get(0).getAtt_voice().getLocal_Path());
        // the attachment being added is read from its stored JSON
        assertEquals("t1", info.getTempAttachment().getCid());
    }

    @Test
    public void attachmentsFromJsonFillTheTypedPartOfEach() {
        // Each entry names an attachmentType and has one typed part; the parts for other types
        // stay null.
        List<Attachment> list = Attachment.getAttachmentsFromJson("[{attachmentType:15,att_chat_course:{atype:41,aid:12}},"
                + "{attachmentType:29,att_video:{fileLength:300}}]");
        assertEquals(2, list.size());
        assertEquals(41, list.get(0).getAtt_chat_course().getAtype());
        assertEquals(12, list.get(0).getAtt_chat_course().getAid());
        assertEquals(300, list.get(1).getAtt_video().getFileLength());
        // The second entry has only att_video, so its chat-course part is null.
        assertNull(list.get(1).getAtt_chat_course());
        // the callers catch the error of a malformed list
        assertThrows(JsonParseException.class, () -> Attachment.getAttachmentsFromJson("[{attachmentType:"));
    }

    @Test
    public void contentItemsAlternateTextAndImagesOfTheNoteContent() {
        // The content has a paragraph with an escaped entity, a remote image, a local file image
        // right after it, and trailing text ended by a line break.
        Note note = new Note();
        note.setContent("<p>Tom &amp; Ann</p><img src=\"http://h/a.jpg\"><img class='x' src='file:///sd/b.png'/>end<br>");
        ContentItems items = new ContentItems(null);
        // ContentItems is built with null and filled by setContentText from the note's HTML.
        items.setContentText(note);

        // There are five items: text, image, empty text, image, text. An empty text item sits
        // between the two adjacent images, so texts and images alternate.
        assertEquals(5, items.size());
        // The &amp; entity is decoded, and the paragraph end becomes a line break.
        assertEquals("Tom & Ann\n", ((NoteText) items.get(0)).getText());
        NoteImage remote = (NoteImage) items.get(1);
        assertEquals("http://h/a.jpg", remote.getImgUrl());
        // A remote image uses its src as both the full and the small image URL.
        assertEquals("http://h/a.jpg", remote.getLitimg());
        assertEquals("", ((NoteText) items.get(2)).getText());
        NoteImage local = (NoteImage) items.get(3);
        assertEquals("/sd/b.png", local.getLocalPath());
        assertNull(local.getImgUrl());
        assertEquals("end\n", ((NoteText) items.get(4)).getText());
        assertEquals(Arrays.asList(remote, local), items.getNoteImages());
        // The plain text joins the text items without the final line break: "Tom & Ann\n" + "" +
        // "end\n" gives "Tom & Ann\nend".
        assertEquals("Tom & Ann\nend", items.getTxtContentText());

        // Null content resets the list to a single empty text item, and calling setContentText
        // again replaces the earlier items rather than adding to them.
        note.setContent(null);
        items.setContentText(note);
        assertEquals(1, items.size());
        assertEquals("", ((NoteText) items.get(0)).getText());
    }

    @Test
    public void noteInfoAndTopicReplyKeepEveryFieldThroughAParcel() {
        // The extra fields add nested objects and lists that the parcel code has to write and read
        // back.
        NoteInfo info = JSON.fromJson(NOTE + ",createrName:'Ann',openedState:2,praise_count:1,"
                + "praise_users:[{uid:7,uname:'Bo'}],userAuth:{operationAuth:{delete:1}},"
                + "imgs:[{litimg:'s.jpg',imgUrl:'a.jpg',config:{edit:1}}]}", NoteInfo.class);
        NoteInfo infoBack = roundTrip(info);
        assertNotSame(info, infoBack);
        // Comparing the JSON of both objects catches any field the parcel drops, without relying
        // on equals.
        assertEquals(JSON.toJson(info), JSON.toJson(infoBack));

        TopicReply reply = JSON.fromJson("{id:1,uuid:'r1',creater_name:'Ann',attachment:[{attachmentType:26}],"
                + "second_data:[{id:2,parent_id:1,replyTo:{replyToUid:3,replyToName:'Bo'},"
                + "img_data:[{imgUrl:'a.jpg',uploadOriginal:true}]}]}", TopicReply.class);
        TopicReply replyBack = roundTrip(reply);
        // The nested second-level reply, with its replyTo and images, survives too.
        assertEquals(2, replyBack.getSecond_data().get(0).getId());
        assertEquals(JSON.toJson(reply), JSON.toJson(replyBack));
    }

    /**
     * Writes the value with its class name, rewinds to position 0 before reading, reads a new
     * instance with the value's class loader, and recycles the parcel.
     */
    private static <T extends Parcelable> T roundTrip(T value) {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(value, 0);
        parcel.setDataPosition(0);
        T back = parcel.readParcelable(value.getClass().getClassLoader());
        parcel.recycle();
        return back;
    }
}
