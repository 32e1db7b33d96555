/*
 * Content about a word's root, taken from a chosen word book and rendered as HTML. getForWord
 * finds the first row whose rootId matches the root of the word's lemma in that book and stores
 * the book on the result. getText then builds markup in a layout picked by that book's id, and
 * getBook returns the same book. Caching is disabled for this entity.
 */
package io.bayan.quran.entity;

import io.bayan.common.entity.EntityStore;
import io.bayan.common.entity.annotations.CacheOptions;
import io.bayan.common.sql.Condition;
import io.bayan.common.sql.QueryBuilder;
import io.bayan.common.util.HtmlUtils;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.util.StringUtils;
import io.bayan.quran.book.Book;
import io.bayan.quran.book.BookedText;
import io.bayan.quran.entity.base.RootContentEntity;

import java.util.ArrayList;
import java.util.List;

@CacheOptions(enabled = false)
public class RootContent extends RootContentEntity implements BookedText
{
    public static RootContent getForWord(Word word, WordBook book)
    {
        // The book, the word, its lemma and the lemma's root must all be present; otherwise it
        // logs and returns null.
        if(book == null || word == null || word.getLemma() == null || word.getLemma().getRoot() == null) {
            Logger.error("Can't get root content, some parameters are null!");
            return null;
        }

        List<Condition> cc = new ArrayList<Condition>();
        cc.add(new Condition("rootId", QueryBuilder.ComparisonOperator.EQUAL, word.getLemma().getRoot().getId()));
        // The book is passed to the store along with the filter, and only the first match is kept.
        RootContent rc = ListUtils.first(EntityStore.getInstance().findByFilters(RootContent.class, cc, book));

        // getText reads this book, so content must come from getForWord before rendering.
        if(rc != null)
            rc.wordBook = book;

        return rc;
    }

    @Override
    public final String getText()
    {
        String html;
        // Book 23 adds a root line and the title in italics; book 25 uses a different label and no
        // title; any other book logs an error and uses the raw content.
        switch((int)wordBook.getId()) {
            case 23:
                Root root = getRoot();
                String key = getTitle();
                String content = getContent();
                // Without a root, the raw content is used as it is.
                if(root == null) {
                    html = content;
                } else {
                    html = "";
                    html += String.format("<span class='line_height'><font color='darkred'>Root: <b>%s</b></font></span>", root.getName());
                    // The title and content parts are each skipped when null or empty, so a root
                    // with neither yields only the root line and a break.
                    if(!StringUtils.isNullOrEmpty(key))
                        html += String.format(" (<i>%s</i>)", key);

                    if(!StringUtils.isNullOrEmpty(content))
                        html += String.format("<div class='text'>%s</div>", content);

                    html += "<br />";
                }
                break;
            case 25:
                root = getRoot();
                content = getContent();
                if(root == null) {
                    html = content;
                } else {
                    html = "";
                    html += String.format("<span class='line_height'><font color='darkred'>الجذر: <b>%s</b></font></span>", root.getName());

                    html += "<br />";

                    if(!StringUtils.isNullOrEmpty(content)) {
                        html += String.format("<div class='text'>%s</div>", content);

                        html += "<br />";
                    }
                }
                break;
            default:
                Logger.error("html content not supported for this content!");
                html = getContent();
        }

        // As the last step, newlines left in the markup are turned into HTML line breaks.
        return HtmlUtils.nl2br(html);
    }

    @Override
    public final Book getBook()
    {
        // Returns only the book that getForWord set.
        return wordBook;
    }
}
