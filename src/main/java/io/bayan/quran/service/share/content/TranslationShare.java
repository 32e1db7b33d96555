/*
 * Shares a translation chunk as verse-anchored content. The quote is the chunk's HTML turned into
 * plain, trimmed text. The title and language come from the chunk's book. The verse is the chunk's
 * start verse, looked up once and then cached.
 */
package io.bayan.quran.service.share.content;

import android.text.Html;
import android.text.Spanned;

import com.teldatec.userdata.VerseChunk;

import io.bayan.common.Language;
import io.bayan.quran.entity.Verse;

public class TranslationShare extends VerseShareContent
{
    public TranslationShare(VerseChunk translation)
    {
        this.translation = translation;
    }

    @Override
    protected final String getQuotedText()
    {
        // Parses the markup so tags are dropped, turning "<b>a</b>" into "a" before trimming.
        Spanned spanned = Html.fromHtml(translation.text);
        return spanned.toString().trim();
    }

    @Override
    protected final String getTitle()
    {
        return translation.getVerseBook().getName();
    }

    @Override
    protected final Language getLanguage()
    {
        return translation.getVerseBook().getLanguage();
    }

    @Override
    public final Verse getVerse()
    {
        // Looks up the start verse only on first use and reuses it afterwards.
        if (verse == null)
        {
            verse = translation.verseContent.getStartVerse();
        }

        return verse;
    }

    public VerseChunk translation;

    private Verse verse;
}
