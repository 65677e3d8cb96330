/*
 * Follows a comment from the details page to the server and back. The page's gotoBookReply bridge
 * call starts BookReplyActivity, which is built from that intent. Submitting with an empty field
 * does nothing. A real comment finishes the screen, makes the details web view load a RefreshReply
 * URL, and appears in the details HTML fetched straight from the StandIn server.
 */
package com.activity.bookInfo;

import android.content.Intent;
import android.widget.EditText;

import com.standin.server.Account;
import com.zenranex.shucheng.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;

import testsupport.StandIn;

import static com.activity.bookInfo.BookTestSupport.detailsIntent;
import static testsupport.StandIn.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookReplyActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Before
    public void forgetOtherTestsBooks() {
        BookTestSupport.forgetBooks();
    }

    @Test
    public void commentFromTheDetailsPageIsPostedAndThePageRefreshesReplies() throws Exception {
        standIn.login("13800000011");
        BookDescActivity details = Robolectric.buildActivity(BookDescActivity.class, detailsIntent("1001", "")).setup().get();
        details.webView.dispatchFromPage("gotoBookReply", "{\"bookid\":\"1001\"}", data -> { });
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(BookReplyActivity.class.getName(), intent.getComponent().getClassName());
        BookReplyActivity reply = Robolectric.buildActivity(BookReplyActivity.class, intent).setup().get();

        // With the field empty the submit area is ignored and the screen stays open.
        reply.findViewById(R.id.title_reply_layout).performClick();
        assertFalse(reply.isFinishing());

        ((EditText) reply.findViewById(R.id.write_reply_edit)).setText("  这个结局太好了  ");
        reply.findViewById(R.id.title_reply_layout).performClick();
        // Posting is asynchronous; the reply screen finishes only after the post completes.
        runUntil(reply::isFinishing);
        assertTrue(shadowOf(details.webView).getLastLoadedUrl().contains("RefreshReply"));
        // Reads the page over HTTP directly, bypassing the web view, to show the comment was
        // stored on the server.
        String page = new String(new URL("http://127.0.0.1:" + standIn.server().httpPort() + "/bookdetails?id=1001")
                .openStream().readAllBytes(), "UTF-8");
        assertTrue(page.contains("这个结局太好了"));
    }
}
