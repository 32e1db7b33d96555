package com.teldatec.controllers.gift;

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
import android.widget.ListView;
import android.widget.TextView;

import com.teldatec.controllers.activities.FreeSubscriptionActivity;
import com.teldatec.controllers.activities.IhdaBoxActivity;
import com.teldatec.controllers.activities.IhdaMakerActivity;
import com.teldatec.controllers.activities.IhdaStartActivity;
import com.teldatec.controllers.activities.QuranActivity;
import com.teldatec.core.ui.UiUtils;
import com.teldatec.quran.Ui;

import io.bayan.quran.app.ServicesTestSupport;
import io.bayan.quran.entity.ShareStatus;
import io.bayan.quran.ihda.IhdaPurchaser;
import io.bayan.quran.ihda.IhdaStatus;
import io.bayan.quran.resource.Strings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

/** Gifts as a new guest makes, sends and receives them, through the controls the screens show. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GiftTest {
    private ApiServer server;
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

    @Test
    public void freeGiftsAreSentFromFreeSubscriptionsAndTheirReceiverAcceptsAndReportsOne() throws Exception {
        FreeSubscriptionActivity free = open(reader, FreeSubscriptionActivity.class, "More", "Free Subscriptions");

        IhdaMakerActivity maker = open(free, IhdaMakerActivity.class, Strings.Gift.SEND_FREE_GIFT.value());
        Ui.picture(maker, "gift-maker");
        TextView next = find(maker, TextView.class, String.valueOf(maker.getNextMenuItem().getTitle()));
        tap(maker, next);
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class,
                Strings.Gift.GIFT_TEXT_REQUIRED_MESSAGE.value()));
        ShadowDialog.getLatestDialog().dismiss();
        send(maker, next, "Ali@Example.com");
        maker.finish();
        IhdaMakerActivity second = open(free, IhdaMakerActivity.class, Strings.Gift.SEND_FREE_GIFT.value());
        send(second, find(second, TextView.class, String.valueOf(second.getNextMenuItem().getTitle())), "sara@example.com");

        IhdaBoxActivity box = open(second, IhdaBoxActivity.class, Strings.Gift.GIFTBOX.value());
        tap(box, find(box, TextView.class, Strings.Gift.SENT.value()));
        assertEquals(2, await(() -> find(box, ListView.class, null)).getCount());

        // Ali signs up on this device and finds the gift in his box, as the sent page's Gift Box opens it
        ServicesTestSupport.signIn("ali@example.com", true);
        UiUtils.openIhdaBox(reader);
        IhdaBoxActivity received = Robolectric.buildActivity(IhdaBoxActivity.class,
                shadowOf(reader).getNextStartedActivity()).setup().get();
        tap(received, await(() -> find(received, Button.class, Strings.Common.ACCEPT.value())));
        await(() -> find(received, Button.class, Strings.Common.ACCEPT.value()) == null ? true : null);
        ListView inbox = find(received, ListView.class, null);
        tap(received, inbox.getChildAt(0));
        WebView page = await(() -> find(received, WebView.class, null));
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/ihdas/" + IhdaPurchaser.getInbox().get(0).getIhda().getId()));
        tap(received, find(received, TextView.class, Strings.Common.REPORT.value()));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tap(dialog, find(dialog, TextView.class, Strings.Common.REPORT.value()));
        await(() -> IhdaPurchaser.getInbox().isEmpty() ? true : null);
    }

    @Test
    public void aPaidGiftFromTheGiftStartGoesToBillingWhichAnswersUnpaid() throws Exception {
        IhdaStartActivity start = open(reader, IhdaStartActivity.class, "More", Strings.Gift.GIFT.value());
        tap(start, await(() -> find(start, Button.class, Strings.Gift.SEND.value())));
        IhdaMakerActivity maker = open(start, IhdaMakerActivity.class);
        maker.firstPage.templateView.getEditTextTemplate().setText("Ramadan Mubarak");
        tap(maker, find(maker, TextView.class, String.valueOf(maker.getNextMenuItem().getTitle())));
        find(maker, AutoCompleteTextView.class, null).setText("Ali@Example.com");
        tap(maker, find(maker, Button.class, Strings.User.ADD.value()));
        await(() -> maker.draft.entries.get(0).state == IhdaStatus.VALID ? true : null);
        tap(maker, find(maker, Button.class, Strings.Gift.SEND.value()));
        // the purchase's progress gives way to the billing's answer
        Dialog answer = await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog ? null : ShadowDialog.getLatestDialog());
        assertTrue(answer.isShowing());
        assertEquals(ShareStatus.PURCHASING, maker.draft.ihda.getState());
        assertTrue(IhdaPurchaser.getOutbox().isEmpty());
    }

    /** The maker's text page, Next, one recipient by e-mail, Send, up to the page that tells it is sent. */
    private static void send(IhdaMakerActivity maker, TextView next, String email) throws InterruptedException {
        maker.firstPage.templateView.getEditTextTemplate().setText("Ramadan Mubarak");
        tap(maker, next);
        find(maker, AutoCompleteTextView.class, null).setText(email);
        tap(maker, find(maker, Button.class, Strings.User.ADD.value()));
        await(() -> maker.draft.entries.get(0).state == IhdaStatus.VALID ? true : null);
        tap(maker, find(maker, Button.class, Strings.Gift.SEND.value()));
        await(() -> maker.draft.ihda.getState() == ShareStatus.SENT ? true : null);
        await(() -> find(maker, TextView.class, Strings.Gift.GIFTBOX.value()));
    }

    /** Taps the controls that show these texts, one after the other, and starts the screen the last one opens. */
    private static <T extends Activity> T open(Activity from, Class<T> screen, String... controls) throws InterruptedException {
        for (String control : controls) {
            tap(from, await(() -> find(from, TextView.class, control)));
        }
        Intent opened = await(() -> shadowOf(from).getNextStartedActivity());
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(screen, opened).setup().get();
    }
}
