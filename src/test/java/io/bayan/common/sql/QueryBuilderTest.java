/*
 * Checks that QueryBuilder keeps its SQL text and its args list in step. Each where() condition is
 * wrapped in parentheses and joined with AND, and each value is appended to args in the order its
 * placeholder appears.
 */
package io.bayan.common.sql;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class QueryBuilderTest {

    @Test
    public void conditionsBindTheirValuesInPlaceholderOrder() {
        // The in with two values yields "(?, ?)" and two args, and orderBy with no direction
        // renders as ASC.
        QueryBuilder query = QueryBuilder.selectFrom("verse")
                .where().equal("surahId", 2)
                .where().in("pageId", 3L, 4L)
                .where().like("text", "%a%")
                .orderBy("number");

        assertEquals("SELECT verse.* FROM verse WHERE (surahId = ?) AND (pageId IN (?, ?))"
                + " AND (text LIKE ?) ORDER BY number ASC", query.sql.toString());
        assertEquals(Arrays.<Object>asList(2, 3L, 4L, "%a%"), query.args);
    }

    @Test
    public void subqueryKeepsItsPlaceholdersAndItsArgumentsFollowInOrder() {
        QueryBuilder bookmarked = QueryBuilder.select("verseId").from("Bookmark")
                .where().equal("sessionId", 5L);
        // The subquery's own argument, 5L, lands between the outer values 2 and 7, matching where
        // its placeholder sits in the text.
        QueryBuilder query = QueryBuilder.selectFrom("Verse")
                .where().equal("surahId", 2)
                .where().in("id", bookmarked)
                .where().equal("number", 7);

        assertEquals("SELECT Verse.* FROM Verse WHERE (surahId = ?)"
                + " AND (id IN ((SELECT verseId FROM Bookmark WHERE (sessionId = ?))))"
                + " AND (number = ?)", query.sql.toString());
        assertEquals(Arrays.<Object>asList(2, 5L, 7), query.args);
    }
}
