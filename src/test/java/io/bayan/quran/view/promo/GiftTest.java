/*
 * One Robolectric scenario takes a new guest through a paid gift, Home's Free Subscriptions card
 * and its invite, two free gifts, and Ali receiving one, against an ApiServer on port 8089 that
 * runs for each test. Every step taps views found by the text they show. Robolectric records a
 * started activity without launching it, so open() and the hand-built activities below read the
 * intent off the shadow and set up the next screen. The lambdas given to Ui.await return null
 * until their condition holds, hence the "? true : null" waits. Later steps rest on earlier ones:
 * the sent list counts the gifts made above.
 */
package io.bayan.quran.view.promo;

import static com.teldatec.quran.Ui.await;
import static com.teldatec.quran.Ui.find;
import static com.teldatec.quran.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teldatec.controllers.activities.FreeSubscriptionActivity;
import com.teldatec.controllers.activities.IhdaBoxActivity;
import com.teldatec.controllers.activities.IhdaMakerActivity;
import com.teldatec.controllers.activities.IhdaStartActivity;
import com.teldatec.controllers.activities.QuranActivity;
import com.teldatec.core.ui.UiUtils;
import com.teldatec.quran.R;
import com.teldatec.quran.Ui;

import io.bayan.quran.app.ServicesTestSupport;
import io.bayan.quran.entity.ShareStatus;
import io.bayan.quran.ihda.IhdaPurchaser;
import io.bayan.quran.ihda.IhdaStatus;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.user.User;
import io.bayan.quran.user.UserManager;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.ApiServer;

/**
 * Gifts as a new guest makes, sends and receives them, and Home's Free Subscriptions card, through
 * the controls the screens show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GiftTest {
    /**
     * Started before and stopped after every test, so no test reuses another's server.
     */
    private ApiServer server;
    /**
     * The guest's reader screen; every path here begins from its More or Home tab, and it also
     * launches the received gift box.
     */
    private QuranActivity reader;

    @Before
    public void signIn() throws Exception {
        Ui.resetStatics();
        server = ApiServer.start(8089);
        reader = Ui.guestToReader("Daily");
    }

    @After
    public void tearDown() {
        server.stop();
        Ui.resetStatics();
    }







    /** One signed-in guest: a paid gift, Home's Free Subscriptions card and its invite, free gifts, and Ali who receives one. */
    @Test
    public void giftsAreMadeSentAndReceivedAndHomesFreeSubscriptionsCardOpensItsScreen() throws Exception {
        // More, then Gift, opens IhdaStartActivity; its Send button then starts the maker, so
        // open() is called with no controls to pick up that start.
        IhdaStartActivity start = open(reader, IhdaStartActivity.class, "More", Strings.Gift.GIFT.value());
        tap(start, await(() -> find(start, Button.class, Strings.Gift.SEND.value())));
        IhdaMakerActivity maker = open(start, IhdaMakerActivity.class);
        // The text is set before Next; without it, Next brings up the text-required dialog, as the
        // free maker shows further down.
        maker.firstPage.templateView.getEditTextTemplate().setText("Ramadan Mubarak");
        tap(maker, find(maker, TextView.class, String.valueOf(maker.getNextMenuItem().getTitle())));
        find(maker, AutoCompleteTextView.class, null).setText("Ali@Example.com");
        tap(maker, find(maker, Button.class, Strings.User.ADD.value()));
        // Entry 0 is the one recipient just added; Send must wait until it is VALID.
        await(() -> maker.draft.entries.get(0).state == IhdaStatus.VALID ? true : null);
        Ui.picture(maker, "gift-details");
        // the details page's views stand one under the other: the recipients below the sender's field
        assertTrue(find(maker, ListView.class, null).getTop() >= find(maker, EditText.class, Strings.Gift.SENDER_NAME_PLACEHOLDER.value()).getBottom());
        tap(maker, find(maker, Button.class, Strings.Gift.SEND.value()));
        // the purchase's progress gives way to the billing's answer
        Dialog billing = await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog ? null : ShadowDialog.getLatestDialog());
        assertTrue(billing.isShowing());
        // The paid gift stays PURCHASING with an empty outbox, because the in-app billing service
        // here never completes a purchase.
        assertEquals(ShareStatus.PURCHASING, maker.draft.ihda.getState());
        assertTrue(IhdaPurchaser.getOutbox().isEmpty());
        billing.dismiss();
        maker.finish();
        // turned, a maker holds its shown page once
        IhdaMakerActivity turned = Robolectric.buildActivity(IhdaMakerActivity.class, maker.getIntent()).setup().recreate().get();
        assertEquals(1, turned.getSupportFragmentManager().getFragments().size());
        turned.finish();

        tap(reader, find(reader, TextView.class, "Home"));
        // The card shows once Home has loaded, so it is awaited; the tap only records a start,
        // which is read from the shadow on the next line.
        TextView freeCard = await(() -> find(reader, TextView.class, Strings.Subscription.FREE_SUBSCRIPTIONS.value()));
        Ui.picture(reader, "home");
        tap(reader, freeCard);
        Intent card = await(() -> shadowOf(reader).getNextStartedActivity());
        assertEquals(FreeSubscriptionActivity.class.getName(), card.getComponent().getClassName());
        FreeSubscriptionActivity fromHome = Robolectric.buildActivity(FreeSubscriptionActivity.class, card).setup().get();
        assertNotNull(await(() -> find(fromHome, TextView.class, Strings.Gift.SEND_FREE_GIFT.value())));

        // Looked up inside tab_layout, so the tab is tapped rather than another view that shows
        // the same title.
        tap(fromHome, find(fromHome.findViewById(R.id.tab_layout), TextView.class, Strings.App.SHARE_APP_SHARE_WITH_FRIENDS_TITLE.value()));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the pager slides the share page in
        Ui.picture(fromHome, "free-subscriptions-share"); // drawn, as the screen is, before its promo takes taps
        tap(fromHome, find(fromHome, TextView.class, Strings.Common.SHARE.value()));
        Intent share = await(() -> shadowOf(fromHome).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must end in "/invite/" plus the signed-in guest's invite code.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/invite/" + User.getCurrentUser().getInviteCode()));

        // The same screen is reached a second way, from the More tab, and is used for the free
        // gifts.
        FreeSubscriptionActivity free = open(reader, FreeSubscriptionActivity.class, "More", "Free Subscriptions");

        IhdaMakerActivity freeMaker = open(free, IhdaMakerActivity.class, Strings.Gift.SEND_FREE_GIFT.value());
        Ui.picture(freeMaker, "gift-maker");
        TextView next = find(freeMaker, TextView.class, String.valueOf(freeMaker.getNextMenuItem().getTitle()));
        // Next with the template text still empty: the latest dialog must carry the text-required
        // message, and it is dismissed so the maker page can be used again.
        tap(freeMaker, next);
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class,
                Strings.Gift.GIFT_TEXT_REQUIRED_MESSAGE.value()));
        ShadowDialog.getLatestDialog().dismiss();
        // send() gets the same Next view, because this maker has not been rebuilt since the view
        // was found.
        send(freeMaker, next, "Ali@Example.com");
        freeMaker.finish();
        // A second free gift goes to a second address from a fresh maker; with the first, this
        // makes two sent gifts, while the paid gift never left PURCHASING.
        IhdaMakerActivity second = open(free, IhdaMakerActivity.class, Strings.Gift.SEND_FREE_GIFT.value());
        send(second, find(second, TextView.class, String.valueOf(second.getNextMenuItem().getTitle())), "sara@example.com");

        // Gift Box is the link on the page that send() waits for at its end.
        IhdaBoxActivity box = open(second, IhdaBoxActivity.class, Strings.Gift.GIFTBOX.value());
        tap(box, find(box, TextView.class, Strings.Gift.SENT.value()));
        // the sent page fills its list once the box is loaded
        assertEquals(2, await(() -> {
            ListView sent = find(box, ListView.class, null);
            return sent != null && sent.getCount() == 2 ? sent : null;
        }).getCount());

        // the guest signs out, Ali signs up on this device and finds the gift in his box, as the sent page's Gift Box opens it
        UserManager.getInstance().signOut();
        ServicesTestSupport.signIn("ali@example.com", true);
        // Only records a start on the reader; the next line turns it into the box screen.
        UiUtils.openIhdaBox(reader);
        IhdaBoxActivity received = Robolectric.buildActivity(IhdaBoxActivity.class,
                shadowOf(reader).getNextStartedActivity()).setup().get();
        // Accept is tapped once it shows, and the next wait holds until it is gone, so the inbox
        // is read only after the acceptance.
        tap(received, await(() -> find(received, Button.class, Strings.Common.ACCEPT.value())));
        await(() -> find(received, Button.class, Strings.Common.ACCEPT.value()) == null ? true : null);
        ListView inbox = find(received, ListView.class, null);
        // Row 0 is the received gift; its page opens in a WebView whose URL ends in /ihdas/ and
        // the id of inbox entry 0.
        tap(received, inbox.getChildAt(0));
        WebView page = await(() -> find(received, WebView.class, null));
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/ihdas/" + IhdaPurchaser.getInbox().get(0).getIhda().getId()));
        // Home's card for the gift opens its page too
        tap(reader, find(reader, TextView.class, "Home"));
        // View is the button on Home's card for the received gift, awaited while the card loads.
        tap(reader, await(() -> find(reader, Button.class, Strings.Common.VIEW.value())));
        IhdaBoxActivity fromCard = Robolectric.buildActivity(IhdaBoxActivity.class, shadowOf(reader).getNextStartedActivity()).setup().get();
        assertEquals(shadowOf(page).getLastLoadedUrl(), shadowOf(await(() -> find(fromCard, WebView.class, null))).getLastLoadedUrl());
        fromCard.finish();
        // Report asks again in a dialog whose own Report confirms it; the wait then holds until
        // the inbox is empty.
        tap(received, find(received, TextView.class, Strings.Common.REPORT.value()));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tap(dialog, find(dialog, TextView.class, Strings.Common.REPORT.value()));
        await(() -> IhdaPurchaser.getInbox().isEmpty() ? true : null);
    }

    /** The maker's text page, Next, one recipient by e-mail, Send, up to the page that tells it is sent. */
    private static void send(IhdaMakerActivity maker, TextView next, String email) throws InterruptedException {
        maker.firstPage.templateView.getEditTextTemplate().setText("Ramadan Mubarak");
        tap(maker, next);
        find(maker, AutoCompleteTextView.class, null).setText(email);
        tap(maker, find(maker, Button.class, Strings.User.ADD.value()));
        await(() -> maker.draft.entries.get(0).state == IhdaStatus.VALID ? true : null);
        tap(maker, find(maker, Button.class, Strings.Gift.SEND.value()));
        // A free gift must reach SENT, where the paid one stayed PURCHASING, and must then show
        // the page that holds the Gift Box link.
        await(() -> maker.draft.ihda.getState() == ShareStatus.SENT ? true : null);
        await(() -> find(maker, TextView.class, Strings.Gift.GIFTBOX.value()));
    }

    /** Taps the controls that show these texts, one after the other, and starts the screen the last one opens. */
    private static <T extends Activity> T open(Activity from, Class<T> screen, String... controls) throws InterruptedException {
        // With no controls the loop is skipped, and open() only takes a start already requested,
        // as with Send on the start screen.
        for (String control : controls) {
            tap(from, await(() -> find(from, TextView.class, control)));
        }
        // getNextStartedActivity gives null until a start is recorded, and it consumes the intent
        // it returns.
        Intent opened = await(() -> shadowOf(from).getNextStartedActivity());
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        // setup() takes the screen through create, start, resume and visible before it is
        // returned.
        return Robolectric.buildActivity(screen, opened).setup().get();
    }
}
