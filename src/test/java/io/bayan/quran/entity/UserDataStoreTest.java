/*
 * Signs in local user 8, bookmarks verse 6227 and saves a note on it. It then clears the caches so
 * the finders have to read again. The result is checked through the entity finders and through
 * read-only SQL on the user's own database file.
 */
package io.bayan.quran.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import io.bayan.common.cache.CacheManager;
import io.bayan.common.entity.Entity;
import io.bayan.quran.resource.ResourceLocator;
import io.bayan.quran.user.LocalSignIn;
import io.bayan.quran.user.User;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A bookmark and a note go into the signed-in user's own database and read back from it. */
@RunWith(RobolectricTestRunner.class)
public class UserDataStoreTest {

    @Test
    public void bookmarkAndNoteReadBackAfterTheCachesAreCleared() throws Exception {
        Session session = LocalSignIn.signIn(8L);
        // Verse 6227 is al-Falaq 2, which lies on page 2 of the test mushaf.
        Verse verse = Verse.findById(6227L);
        Bookmark.addVerseBookmark(verse);
        Note note = new Note();
        note.setSession(session);
        note.setVerse(verse);
        note.setText("Read again tomorrow");
        assertTrue(note.save(Entity.EMPTY));

        CacheManager.getInstance().clearAll();

        // The bookmark is looked up again after the caches were cleared.
        Bookmark bookmark = Bookmark.findVerseBookmark(verse.getId());
        assertEquals(session.getId(), bookmark.getSession().getId());
        // The bookmark records page 2, the page that holds the verse.
        assertEquals(2L, (long) bookmark.getPageNumber());
        assertTrue(Bookmark.isVerseBookmarked(verse));
        List<Note> notes = Note.findByVerse(verse.getId());
        assertEquals(1, notes.size());
        // The note read back is a new object, not the one still held from before the clear.
        assertNotSame(note, notes.get(0));
        assertEquals("Read again tomorrow", notes.get(0).getText());

        // Both rows are in userData/users/8/user.dbx.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(ResourceLocator.getUserDbFile(User.getCurrentUser()), null,
                SQLiteDatabase.OPEN_READONLY);
        try {
            // The session id is the bind argument for both queries, and each query takes the first
            // column of the first row.
            String[] args = {String.valueOf(session.getId())};
            assertEquals(6227L, DatabaseUtils.longForQuery(db, "SELECT verseId FROM Bookmark WHERE sessionId = ?", args));
            assertEquals("Read again tomorrow", DatabaseUtils.stringForQuery(db, "SELECT text FROM Note WHERE sessionId = ?", args));
        } finally {
            db.close();
        }
    }
}
