/*
 * Carries a bookmark from one install to another through the ApiServer. The first install
 * bookmarks verse 1:5 and syncs until its push queue is empty. A second install then signs in to
 * the same account, and its sync must pull that bookmark. Each startSync is ended with stopSync
 * before the next step.
 */
package io.bayan.quran.service.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.bayan.common.entity.EntityStore;
import io.bayan.common.service.sync.SyncPushQueueItem;
import io.bayan.common.service.sync.UserSyncScope;
import io.bayan.quran.app.ServicesTestSupport;
import io.bayan.quran.entity.Bookmark;
import io.bayan.quran.entity.Session;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.user.User;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class UserSyncManagerTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(8089);
        ServicesTestSupport.freshInstall();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aBookmarkMadeOnOneDeviceReachesTheOtherThroughSync() throws Exception {
        User first = ServicesTestSupport.signIn("reader@example.com", true);
        Session session = ServicesTestSupport.startReading();
        Verse verse = Verse.findByNumber(1, 5);
        // The bookmark is made before sync starts, so it is in the push queue when the first sync
        // runs.
        Bookmark.addVerseBookmark(verse);
        UserSyncManager.getInstance().startSync(first);
        // the first device's sync is over once every queued change has been pushed and let go
        ServicesTestSupport.await(() -> UserSyncScope.findByType("Bookmarks", first).getVersion() > 0
                && EntityStore.getInstance().findAll(SyncPushQueueItem.class, first).isEmpty() ? true : null);
        UserSyncManager.getInstance().stopSync(first);

        ServicesTestSupport.installOnAnotherDevice();
        User second = ServicesTestSupport.signIn("reader@example.com", false);
        // The same account on both installs, so the pulled bookmark belongs to the user who made
        // it.
        assertEquals(first.getId(), second.getId());
        // The second install gets the same mushaf as the first install's reading session.
        ServicesTestSupport.placeMushaf(session.getMushaf());
        // Nothing is stored before the sync, so a bookmark found after it can only come from the
        // pull.
        assertTrue(EntityStore.getInstance().findAll(Bookmark.class, second).isEmpty());
        UserSyncManager.getInstance().startSync(second);
        List<Bookmark> pulled = ServicesTestSupport.await(() -> {
            List<Bookmark> found = EntityStore.getInstance().findAll(Bookmark.class, second);
            // Null keeps await polling until at least one bookmark is stored.
            return found.isEmpty() ? null : found;
        });
        UserSyncManager.getInstance().stopSync(second);
        assertEquals(1, pulled.size());
        // Compared by id, since the pulled bookmark's verse is loaded on the second install.
        assertEquals(verse.getId(), pulled.get(0).getVerse().getId());
    }
}
