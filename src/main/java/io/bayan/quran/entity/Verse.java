package io.bayan.quran.entity;

import io.bayan.common.cache.CacheKeyed;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.entity.annotations.CacheOptions;
import io.bayan.common.range.LongRange;
import io.bayan.common.sql.QueryBuilder;
import io.bayan.common.util.ListUtils;
import io.bayan.quran.entity.base.VerseEntity;

import java.util.List;
import java.util.Locale;

@CacheOptions(size = 200)
public class Verse extends VerseEntity implements CacheKeyed {


  /**
   * Statically find a {@link Verse} by its surah and number.
   *
   * @param surahId the surah number
   * @param number  the verse number
   * @return a Verse entity if found, or null otherwise.
   */
  public static Verse findByNumber(long surahId, long number) {
    Verse result = null;
    QueryBuilder query = QueryBuilder.select()
        .from(Verse.class.getSimpleName())
        .where().equal("number", number)
        .and().equal("surahId", surahId);
    // Surah and number together pick one verse, so only the first row is kept; no match gives
    // null.
    result = ListUtils.first(EntityStore.getInstance().query(Verse.class, query));
    return result;
  }

  /**
   * Returns all verses for the given surah and range
   *
   * @param surah the surah
   * @param range a long range
   * @return all verses for the given surah and range.
   */
  public static List<Verse> findBySurah(Surah surah, LongRange range) {
    List<Verse> result;
    // Both range bounds are inclusive, e.g. range 1..3 returns verses 1, 2 and 3 of the surah.
    QueryBuilder query = QueryBuilder.select()
        .from(Verse.class.getSimpleName())
        .where().equal("surahId", surah.getNumber())
        .and().greaterThanOrEqual("number", range.getLowerBound())
        .and().lessThanOrEqual("number", range.getUpperBound())
        .orderBy("id");

    result = EntityStore.getInstance().query(Verse.class, query);

    return result;
  }

  /**
   * Gets the verse after this one.
   *
   * @return the next verse.
   */
  public final Verse getNext() {
    // Relies on verse ids being consecutive across surahs; past the last verse the lookup finds
    // nothing.
    return findById(this.getId() + 1);
  }

  /**
   * Gets the verse before this one.
   *
   * @return the previous verse.
   */
  public final Verse getPrevious() {
    return findById(this.getId() - 1);
  }

  /**
   * Checks the verse is after this one.
   *
   * @param verse the other verse to compare
   * @return true of the verse is after this instance
   */
  public final boolean isBefore(Verse verse) {
    // A null argument counts as lying after this verse, so the result is true.
    return verse == null || (this.getId() < verse.getId());
  }

  /**
   * Checks the verse is before this one.
   *
   * @param verse the other verse to compare
   * @return true of the verse is before this instance
   */
  public final boolean isAfter(Verse verse) {
    // A null argument also makes this true, so isBefore(null) and isAfter(null) are both true.
    return verse == null || (this.getId() > verse.getId());
  }

  private String text;

  /**
   * Returns the text for this verse.
   *
   * @return the verse text.
   */
  public final String getText() {
    // The text is cached once loaded, including the empty string when no content exists, so later
    // calls skip the query.
    if (this.text != null) {
      return this.text;
    }
    // Get the default verse book
    VerseBook book = VerseBook.findById(17L);
    List<VerseContent> contents = VerseContent.findByVerse(this, book);
    VerseContent content = ListUtils.first(contents);
    if (content == null) {
      this.text = "";
    } else {
      this.text = content.getContent();
    }
    return this.text;
  }

  /**
   * @param o a verse object
   * @return true if this object and o are references of the same entity
   */
  @Override
  public boolean equals(Object o) {
    if (o instanceof Verse) {
      Verse verse = (Verse) o;
      return verse != null && this.getId() == verse.getId();
    }
    return false;
  }

  /**
   * Returns the unique id for that's used on the in memory cache.
   *
   * @return <code>Verse</code> 1:2
   */
  @Override
  public final String getCacheKey() {
    // The key joins surah and verse numbers, e.g. "Verse-2:255"; Locale.US keeps the digits ASCII.
    return String.format(Locale.US, "Verse-%d:%d", this.getSurah().getNumber(), this.getNumber());
  }
}
