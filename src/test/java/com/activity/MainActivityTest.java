/*
 * Robolectric tests of MainActivity: switching between the three bottom tabs, pressing back twice
 * to exit, and how pushed messages are stored, notified, receipted and acted on. Pushes are placed
 * with MainCommands.pushMessage for an account logged in through the standIn rule. A test then
 * waits until the account's "main.receipt" entry shows that the batch was fetched, and idles the
 * main looper so posted UI work runs before the assertions. fragment() finds a tab's fragment by
 * class, and assertTab checks a tab's selected icon and label color.
 */
package com.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.advertisement.AdvertisementActivity;
import com.activity.personal.MyMessageActivity;
import com.app.MyApplication;
import com.db.MessageSaveManager;
import com.quarevex.BookshelvesFragment;
import com.quarevex.MyFragment;
import com.quarevex.NewRankingFragment;
import com.standin.server.Account;
import com.standin.server.MainCommands;
import com.zenranex.shucheng.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The rule's login and per-account data are what the push tests drive and inspect.
     */
    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Returns the first attached fragment of the given class, or null, which makes the caller's
     * isVisible call throw and fail the test.
     */
    static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static void assertTab(MainActivity main, int icon, int drawable, int label) {
        ImageView image = (ImageView) main.findViewById(icon);
        // The icon's background must have been created from the selected drawable resource, and
        // the label must use the theme color.
        assertEquals(drawable, shadowOf(image.getBackground()).getCreatedFromResId());
        assertEquals(main.getResources().getColor(R.color.theme_color), ((TextView) main.findViewById(label)).getCurrentTextColor());
    }

    @Test
    public void tabBarSwitchesTabsAndBackClosesOnTheSecondPress() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Running the queued main-looper tasks lets fragment transactions commit before visibility
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment(main, NewRankingFragment.class).isVisible());
        // The recommendation tab is the one selected at start.
        assertTab(main, R.id.labelRecommendationImage, R.drawable.ic_tab_book_selected, R.id.labelRecommendation);

        main.findViewById(R.id.tabBookshelf).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment(main, BookshelvesFragment.class).isVisible());
        // Switching hides the previous fragment instead of removing it, so it is still found and
        // reports isHidden.
        assertTrue(fragment(main, NewRankingFragment.class).isHidden());
        assertTab(main, R.id.labelBookshelfImage, R.drawable.ic_tab_shelf_selected, R.id.labelBookshelf);

        main.findViewById(R.id.tabMine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment(main, MyFragment.class).isVisible());
        assertTrue(fragment(main, BookshelvesFragment.class).isHidden());
        assertTab(main, R.id.labelMineImage, R.drawable.ic_tab_me_selected, R.id.labelMine);
        // An unselected tab's label returns to the grey color.
        assertEquals(main.getResources().getColor(R.color.color66_66_66),
                ((TextView) main.findViewById(R.id.labelRecommendation)).getCurrentTextColor());

        // The first back press only shows the toast and keeps the activity; the second press
        // finishes it.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void pushMessageIsStoredNotifiedAndReceipted() {
        // Login comes before the activity is built, and the activity fetches this account's pushes
        // as it starts; the wait below depends on that order.
        Account account = standIn.login("13800000071");
        // Action 4 is a plain system message: it is stored, raises the badge and shows a
        // notification.
        long id = MainCommands.pushMessage(account, "{\"action\":4,\"title\":\"系统通知\",\"content\":\"欢迎来到书城\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The receipt holds the id of the acknowledged message, so waiting for it confirms that
        // the fetch completed.
        StandIn.waitFor(() -> Long.valueOf(id).equals(account.data.get("main.receipt")));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(MessageSaveManager.getInstance().contains(account.account, id));
        assertEquals(View.VISIBLE, main.badgeView.getVisibility());
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 0 is checked for its title, and its tap must open MyMessageActivity.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("系统通知", shadowOf(notification).getContentTitle());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MyMessageActivity.class.getName(), tap.getComponent().getClassName());

        // the same batch again: no second notification, the badge comes from what is stored
        manager.cancelAll();
        // Clearing the notifications and the receipt lets the next fetch be observed on its own.
        account.data.remove("main.receipt");
        main.requestPushMessages();
        StandIn.waitFor(() -> account.data.containsKey("main.receipt"));
        shadowOf(Looper.getMainLooper()).idle();
        // The repeated batch produced no new notification.
        assertEquals(0, shadowOf(manager).size());

        // opening the profile tab clears the badge
        main.findViewById(R.id.tabMine).performClick();
        // The tab bar's badge hides synchronously on the click, while the profile fragment's own
        // badge appears only after the looper runs.
        assertEquals(View.GONE, main.badgeView.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, fragment(main, MyFragment.class).messageBadge.getVisibility());
        // After the profile tab has been opened, the current account has no unclicked messages
        // left.
        assertFalse(MessageSaveManager.getInstance().hasUnclickedMessages(MyApplication.getInstance().getAccount()));
    }

    @Test
    public void bookPushOpensTheBookAndShelfPushSwitchesToTheShelf() {
        Account account = standIn.login("13800000072");
        // Action 14 announces a shelf update and switches the main screen to the shelf tab.
        MainCommands.pushMessage(account, "{\"action\":14,\"title\":\"书架更新\",\"content\":\"你收藏的书更新了\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.waitFor(() -> account.data.containsKey("main.receipt"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment(main, BookshelvesFragment.class).isVisible());
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent shelfTap = shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), shelfTap.getComponent().getClassName());
        // Its tap reopens MainActivity with open_type 1, the value the last step relies on to open
        // the shelf.
        assertEquals(1, shelfTap.getIntExtra("open_type", 0));

        // Action 13 with type 3 is a book push carrying the book's id, name, account, cryptoid and
        // compress values.
        long bookPush = MainCommands.pushMessage(account, "{\"action\":13,\"type\":3,\"title\":\"新书\",\"content\":\"快来读\",\"bookid\":\"1001\","
                + "\"bookname\":\"雨夜来信\",\"account\":\"20001\",\"cryptoid\":0,\"compress\":0}");
        main.requestPushMessages();
        // The wait requires exactly one notification with the new title, so the book push replaced
        // notification 0 instead of adding a second one.
        StandIn.waitFor(() -> shadowOf(manager).size() == 1 && "新书".equals(
                String.valueOf(shadowOf(shadowOf(manager).getNotification(0)).getContentTitle())));
        PendingIntent pending = shadowOf(manager).getNotification(0).contentIntent;
        // The PendingIntent must be immutable.
        assertTrue(shadowOf(pending).isImmutable());
        Intent tap = shadowOf(pending).getSavedIntent();
        assertEquals("com.activity.bookInfo.BookDescActivity", tap.getComponent().getClassName());
        // The book id travels as the String extra "book_id".
        assertEquals("1001", tap.getStringExtra("book_id"));
        assertEquals(View.GONE, main.badgeView.getVisibility());
        // A book push is only notified: it is not stored and raises no badge.
        assertFalse(MessageSaveManager.getInstance().contains(account.account, bookPush));

        // an ad (action 13, another type) opens the ad page
        MainCommands.pushMessage(account, "{\"action\":13,\"type\":2,\"title\":\"活动\",\"content\":\"限时\",\"url\":\"http://127.0.0.1/ad\"}");
        main.requestPushMessages();
        StandIn.waitFor(() -> "活动".equals(String.valueOf(shadowOf(shadowOf(manager).getNotification(0)).getContentTitle())));
        tap = shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent();
        // The ad's URL and push type travel as the adUrl and adType extras.
        assertEquals(AdvertisementActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("http://127.0.0.1/ad", tap.getStringExtra("adUrl"));
        assertEquals(2, tap.getIntExtra("adType", 0));

        // the shelf notification's tap opens the main screen on the shelf
        MainActivity tapped = Robolectric.buildActivity(MainActivity.class, shelfTap).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The activity started from the shelf notification's saved intent opens on the shelf tab.
        assertTrue(fragment(tapped, BookshelvesFragment.class).isVisible());
    }
}
