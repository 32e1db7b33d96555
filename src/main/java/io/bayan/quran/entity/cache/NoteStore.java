/*
 * Groups a page's notes by verse: loadItems, which runs inside the base constructor, fetches the
 * page's notes and collects them into one list per verse in the inherited map.
 */
package io.bayan.quran.entity.cache;

import io.bayan.common.util.ListUtils;
import io.bayan.quran.entity.Note;
import io.bayan.quran.entity.Page;
import io.bayan.quran.entity.Verse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A verse-based cache for notes.
 */
public final class NoteStore extends VerseCache<List<Note>> {

    /**
     * Constructs a new note cache.
     *
     * @param page A page.
     */
    public NoteStore(Page page) {
        super(page);
    }

    @Override
    public final void loadItems(Page page) {
        itemsByVerse = new HashMap<>();
        List<Note> notes = Note.findByPage(page);

        if (!ListUtils.isEmpty(notes)) {
            Verse key;
            List<Note> value;
            for (Note note : notes) {
                key = note.getVerse();
                // The map is read while it is being filled, so a verse seen before gets its
                // existing list back. For notes A then B on one verse, A starts the list [A] and B
                // is appended to make [A, B].
                if (!containsVerse(key)) {
                    value = new ArrayList<>();
                    value.add(note);
                } else {
                    value = getByVerse(key);
                    // This covers a verse that is present but mapped to null, which would
                    // otherwise fail on the add.
                    if (value == null) {
                        value = new ArrayList<>();
                    }

                    value.add(note);
                }

                itemsByVerse.put(key, value);
            }
        }
    }
}
