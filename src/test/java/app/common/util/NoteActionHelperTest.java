/*
 * Feeds NoteActionHelper.dispatch JSON messages and, through a proxy Callback, records every
 * method it calls with that method's arguments, then checks what was reached.
 */
package app.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnoren.mobile.attachment.Attachment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoteActionHelperTest {
    private final List<Object> calls = new ArrayList<>();
    private final NoteActionHelper.Callback callback = (NoteActionHelper.Callback) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{NoteActionHelper.Callback.class}, (proxy, method, args) -> {
                // Each call appends its method name and then its arguments, so calls is one flat
                // list: name, args, next name.
                calls.add(method.getName());
                calls.addAll(Arrays.asList(args));
                return null;
            });

    @Test
    public void eachActionReachesItsCallbackWithItsValues() {
        assertTrue(NoteActionHelper.dispatch("{action:'range',pageSize:20,percent:35}", callback));
        assertTrue(NoteActionHelper.dispatch("{action:'list',images:['a.png','b.png'],clickIndex:1}", callback));
        assertTrue(NoteActionHelper.dispatch("{action:'flag',flag:true}", callback));
        assertTrue(NoteActionHelper.dispatch("{action:'attachment',attachment:{cid:'c1'},linkUrl:'u'}", callback));
        // The numbers must arrive as Integer values for these list comparisons to hold; only the
        // first nine entries are compared here.
        assertEquals(Arrays.asList("onRangeAction", 20, 35, "onListAction", Arrays.asList("a.png", "b.png"), 1,
                "onFlagAction", true, "onAttachmentAction"), calls.subList(0, 9));
        // Index 9 is the Attachment built from the attachment object; entries after it are not
        // checked.
        assertEquals("c1", ((Attachment) calls.get(9)).getCid());
    }

    @Test
    public void unknownOrMalformedMessagesCallNothing() {
        // An unknown action, text that is not JSON and null must each return false without
        // reaching the callback.
        assertFalse(NoteActionHelper.dispatch("{action:'dance'}", callback));
        assertFalse(NoteActionHelper.dispatch("not json", callback));
        assertFalse(NoteActionHelper.dispatch(null, callback));
        assertTrue(calls.isEmpty());
    }
}
