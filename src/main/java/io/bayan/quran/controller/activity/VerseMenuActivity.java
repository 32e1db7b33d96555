/*
 * Builds a horizontal menu of actions for the verse given by "verseId". Play and phonics first
 * make sure a recitation is ready through the audio player, then play the verse in the matching
 * player mode. Bookmark, share and video act on the verse right away. Note opens the note popover
 * at the anchor taken from the "viewX", "viewY", "viewWidth" and "viewHeight" extras. Every action
 * except note ends by finishing the menu.
 */
package io.bayan.quran.controller.activity;

import android.os.Bundle;

import com.teldatec.components.popover.BasePopoverActivity;
import com.teldatec.controllers.activities.QuranActivity;
import com.teldatec.core.ui.UiUtils;
import com.teldatec.core.userdata.BookmarkStore;
import com.teldatec.intents.ShareIntentHelper;

import io.bayan.common.callback.ValueCallback;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.util.Logger;
import io.bayan.libraries.view.menu.HorizontalMenu;
import io.bayan.libraries.view.menu.MenuItem2;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.popover.PopoverLauncher;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.share.content.VerseShare;
import io.bayan.quran.view.PlayerView;
import io.bayan.quran.view.navigation.QuranViewFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The verse menu: play the verse, toggle its bookmark, open its note, share it, open its video,
 * and, where phonics are available ("phonics_enabled"), play it in phonics mode.
 */
public class VerseMenuActivity extends BasePopoverActivity {

    public static final int REQUEST_CODE = 2203;

    private Verse verse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        verse = Verse.findById(data.getInt("verseId"));
        if (verse == null) {
            finish();
            return;
        }

        final MenuItem2 play = new MenuItem2(Strings.Player.PLAY.value());
        final MenuItem2 bookmark = new MenuItem2(Strings.Bookmark.BOOKMARK.value());
        final MenuItem2 note = new MenuItem2(Strings.Note.NOTE.value());
        final MenuItem2 share = new MenuItem2(Strings.Common.SHARE.value());
        final MenuItem2 video = new MenuItem2(Strings.Video.VIDEO.value());
        final MenuItem2 phonics = new MenuItem2(Strings.Phonics.PHONICS.value());
        List<MenuItem2> items = new ArrayList<>();
        items.add(play);
        items.add(bookmark);
        items.add(note);
        items.add(share);
        items.add(video);
        // Phonics is offered only when the caller passes "phonics_enabled" as true.
        if (data.getBoolean("phonics_enabled", false)) {
            items.add(phonics);
        }

        // The menu is limited to "maxWidth", or to the full screen width when that extra is
        // absent.
        HorizontalMenu menu = new HorizontalMenu(this, data.getInt("maxWidth", getResources().getDisplayMetrics().widthPixels));
        menu.setMenuItems(items);
        menu.setOnClickListener(new MenuItem2.MenuItemClickListener() {
            @Override
            public void onItemClick(MenuItem2 item) {
                // Items are compared by identity with the instances created above.
                if (item == play || item == phonics) {
                    // The mode is captured before the asynchronous call, so the callback plays in
                    // the mode that was tapped.
                    final int mode = item == play ? PlayerView.PlayerMode.AUDIO_PLAYER : PlayerView.PlayerMode.PHONICS_PLAYER;
                    // A recitation is chosen first, if none is yet.
                    QuranViewFactory.getInstance().getAudioPlayer().prepareRecitation(new ValueCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean ready) {
                            // A false result means no recitation is ready, so nothing plays.
                            if (ready) {
                                UiUtils.playVerse(verse, true, mode);
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            Logger.errorException(e);
                        }
                    });
                } else if (item == bookmark) {
                    BookmarkStore.toggleBookmark(verse);
                } else if (item == note) {
                    Bounds anchor = new Bounds(data.getInt("viewX"), data.getInt("viewY"), data.getInt("viewWidth"), data.getInt("viewHeight"));
                    // showNote closes this menu itself.
                    PopoverLauncher.showNote(QuranActivity.getInstance(), verse, null, anchor);
                    return;
                } else if (item == share) {
                    ShareIntentHelper.getInstance().shareContent(QuranActivity.getInstance(), new VerseShare(verse));
                } else if (item == video) {
                    UiUtils.openVideoForVerse(QuranActivity.getInstance(), verse);
                }
                // Reached for play, phonics, bookmark, share and video; the play request keeps
                // going in its callback after the menu closes.
                finish();
            }
        });
        // The views are built from the items before the menu becomes the content.
        menu.updateViews();
        setContentView(menu);
    }
}
