/*
 * Shares a word together with the booked text that explains it. The text slot holds the word's
 * Naskh text in guillemets followed by its verse reference. The quote is the source's text as
 * plain text, and the title and language come from the source's book. It extends ShareContent
 * directly, so no separate reference item is inserted.
 */
package io.bayan.quran.service.share.content;

import android.text.Html;
import android.text.Spanned;

import io.bayan.common.Language;
import io.bayan.common.util.StringUtils;
import io.bayan.quran.book.BookedText;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.entity.Word;

public class WordShare extends ShareContent
{
    public WordShare(BookedText source, Word word)
    {
        this.source = source;
        this.word = word;
    }

    public final BookedText getSource()
    {
        return source;
    }

    @Override
    protected final String getQuoteFormat()
    {
        // Adds a blank line after the word-and-reference line.
        return "%s\n\n";
    }

    @Override
    protected final String getQuotedText()
    {
        // Recomputes while the cache is null or empty. A null source text leaves it null, and text
        // that trims to empty is parsed again on every call.
        if (StringUtils.isNullOrEmpty(cachedText))
        {
            if (source.getText() != null)
            {
                cachedText = source.getText();

                Spanned spanned = Html.fromHtml(cachedText);
                cachedText = spanned.toString().trim();
            }
        }

        return cachedText;
    }

    @Override
    protected final String getVerseText()
    {
        Verse verse = word.getVerse();
        Surah surah = verse.getSurah();
        Language language = getLanguage();
        String number = language.localizeNumber(verse.getNumber());
        String en = surah.getLocalizedName();
        String name = language.isEnglish() ? surah.getNameIn(Language.ENGLISH) : en;
        name += ":" + number;
        // Uses the default "[%s]" reference format, so word "x" in "S:3" gives "«x» [S:3]".
        // createTextItem then wraps that in "%s\n\n".
        return String.format("«%s» " + getReferenceFormat(), word.getNaskhText(), name);
    }

    @Override
    protected final String getTitle()
    {
        return source.getBook().getName();
    }

    @Override
    protected final Language getLanguage()
    {
        return source.getBook().getLanguage();
    }

    protected BookedText source;
    public Word word;
    private String cachedText;
}
