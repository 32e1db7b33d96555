/*
 * Shares a note as verse-anchored content. The quote is the note's trimmed text, the title and
 * language come from the app language, and the verse comes from the note, so VerseShareContent
 * supplies the verse text and the reference.
 */
package io.bayan.quran.service.share.content;

import io.bayan.common.Language;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.entity.Note;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.resource.Strings;

public class NoteShare extends VerseShareContent
{
    public NoteShare(Note note)
    {
        this.note = note;
    }

    @Override
    protected final String getQuotedText()
    {
        // Trims surrounding whitespace from the note text before it is wrapped in quotes.
        return note.getText().trim();
    }

    @Override
    protected final String getTitle()
    {
        return Strings.Note.NOTES.value(AppBootstrap.getAppLanguage());
    }

    @Override
    protected final Language getLanguage()
    {
        return AppBootstrap.getAppLanguage();
    }

    @Override
    public final Verse getVerse()
    {
        return note.getVerse();
    }

    public Note note;
}
