/*
 * Looks up a lemma's content for a word within a given word book and renders it as HTML.
 * findForWord filters contents by the word's lemma id within that book and stores the book on the
 * result. getText then chooses its format from that book's id. Caching is switched off for this
 * entity.
 */
package io.bayan.quran.entity;

import io.bayan.common.entity.EntityStore;
import io.bayan.common.entity.annotations.CacheOptions;
import io.bayan.common.util.HtmlUtils;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.util.StringUtils;
import io.bayan.common.sql.Condition;
import io.bayan.common.sql.QueryBuilder;
import io.bayan.quran.book.Book;
import io.bayan.quran.book.BookedText;
import io.bayan.quran.entity.base.LemmaContentEntity;

import java.util.ArrayList;
import java.util.List;

@CacheOptions(
        enabled = false
)
public class LemmaContent extends LemmaContentEntity implements BookedText {

    /**
     * Returns null when any argument or the word's lemma is null, or when no content matches. A
     * found entry has the book attached so getText can use it.
     */
    public static LemmaContent findForWord(Word word, WordBook wordBook) {
        LemmaContent lemmaContent = null;
        if (wordBook == null || word == null || word.getLemma() == null) {
            Logger.error("Can't get lemma content, some parameters are null!");
        } else {
            List<Condition> conditions = new ArrayList<>();
            Lemma lemma = word.getLemma();
            conditions.add(new Condition("lemmaId", QueryBuilder.ComparisonOperator.EQUAL, lemma.getId()));

            List<LemmaContent> lemmaContents = EntityStore.getInstance().findByFilters(LemmaContent.class, conditions, wordBook);
            // Only the first match is used when several rows share the lemma id.
            lemmaContent = ListUtils.first(lemmaContents);
            if (lemmaContent != null) {
                // getText and getBook read this field, so an entry not obtained here must have it
                // set before getText is called, or wordBook.getId() throws.
                lemmaContent.wordBook = wordBook;
            }
        }
        return lemmaContent;
    }


    @Override
    public final String getText() {
        String result = null;
        // Book id 12 gets the formatted lemma block; any other book logs an error and returns the
        // raw content.
        switch ((int) wordBook.getId()) {
            case 12:
                Lemma lemma = getLemma();
                if (lemma == null) {
                    // Without a lemma, the raw content is returned unformatted, though it still
                    // goes through nl2br.
                    result = getContent();
                    break;
                }
                // Example: lemma name "k-t-b", title "to write" and content "x" give the span with
                // the name, then " (<i>to write</i>)", the description div and a trailing <br />.
                // An empty title or content part is left out.
                result = "";
                result += String.format("<span class='line_height' class='line_height'><font color='darkblue'>Lemma: <b>%s</b></font></span>", lemma.getName());
                if (!StringUtils.isNullOrEmpty(getTitle())) {
                    result += String.format(" (<i>%s</i>)", getTitle());
                }
                if (!StringUtils.isNullOrEmpty(getContent())) {
                    result += String.format("<div class='description'>%s</div>", getContent());
                }

                if (!StringUtils.isNullOrEmpty(result)) {
                    result += "<br />";
                }
                break;
            default:
                Logger.error("html content not supported for this content!");
                result = getContent();
        }
        // nl2br runs on every branch, so newlines in the content become line breaks.
        result = HtmlUtils.nl2br(result);
        return result;
    }

    @Override
    public final Book getBook() {
        return wordBook;
    }

}
