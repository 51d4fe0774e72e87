/*
 * Checks that opening a voice attachment through AttachmentOpener toggles VoiceHelper playback.
 * The first open starts playing and the second stops it, and a registered listener sees each state
 * change exactly once, in order.
 */
package com.elnoren.mobile.attachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import app.core.mobile.voice.VoiceStateListener;
import app.note.detail.AttachmentOpener;

@RunWith(RobolectricTestRunner.class)
public class VoiceHelperTest {

    @Test
    public void openingAVoicePlaysItAndOpeningItAgainStopsIt() {
        // ShadowMediaPlayer rejects a data source that has no registered media info, so the path
        // is given a 3000 ms duration and no preparation delay before the player touches it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/voice/a.amr"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        Attachment voice = Attachment.getAttachmentsFromJson(
                "[{\"attachmentType\":26,\"cid\":\"a\",\"att_voice\":{\"local_Path\":\"/voice/a.amr\"}}]").get(0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // helper comes from getInstance, so the listener is removed once both opens are done and
        // does not outlive this test.
        VoiceHelper helper = VoiceHelper.getInstance();
        List<Integer> heard = new ArrayList<>();
        VoiceStateListener listener = new VoiceStateListener() {
            public void onStateChanged() {
                heard.add(helper.getState());
            }

            public void onProgress(int max, int progress) {
            }
        };
        helper.addListener(listener);

        AttachmentOpener.open(activity, voice);
        assertEquals(VoiceHelper.STATE_PLAYING, helper.getState());
        AttachmentOpener.open(activity, voice);
        helper.removeListener(listener);

        assertEquals(VoiceHelper.STATE_STOPPED, helper.getState());
        // Stopping keeps the same attachment as the current one rather than clearing it.
        assertSame(voice, helper.getCurrentAttachment());
        assertEquals(List.of(VoiceHelper.STATE_PLAYING, VoiceHelper.STATE_STOPPED), heard);
    }
}
