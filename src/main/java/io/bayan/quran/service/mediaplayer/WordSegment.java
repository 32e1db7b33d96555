/*
 * Loads the timing segments of a batch of words for one recitation in a single filtered query. It
 * attaches the caller's Word objects and the recitation to each result and scales raw times by 10.
 * The static block enables caching of the recitation and word references. The time getters are not
 * final, so WordSegmentGroup can span several segments.
 */
package io.bayan.quran.service.mediaplayer;

import io.bayan.common.entity.EntityStore;
import io.bayan.common.sql.Condition;
import io.bayan.common.sql.QueryBuilder;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.quran.entity.Word;
import io.bayan.quran.entity.base.WordSegmentEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class WordSegment extends WordSegmentEntity implements Sized {
	
	
	@Override
	public final long getSize() {
		// Each word segment counts as one unit of size.
		return 1;
	}
	
	/**
	 * Returns null when the recitation is null or the word list is empty. Ids are sorted and
	 * deduplicated. Consecutive ids such as 10, 11, 12 pass 12 - 10 = 3 - 1 and are queried as a
	 * range. Ids such as 10, 12 fail the check and use IN. Despite the name mSylById, the map
	 * holds words.
	 */
	public static List<WordSegment> loadForWords(Recitation recitation, List<Word> words) {
		List<WordSegment> wordSegments;
		
		if (recitation == null || ListUtils.isEmpty(words)) {
			Logger.error("Can't get word segments, some parameters are null!");
			return null;
		}
		
		Set<Long> wordIds = new TreeSet<Long>();
		Map<Long, Word> mSylById = new HashMap<Long, Word>();
		
		for (Word word : words) {
			Long wordId = word.getId();
			wordIds.add(wordId);
			mSylById.put(wordId, word);
		}
		
		List<Condition> conditions = new ArrayList<Condition>();
		List<Long> sortedIds = new ArrayList<Long>(wordIds);
		// consecutive ids can be queried as a range instead of an IN list
		if ( (ListUtils.last(sortedIds) - ListUtils.first(sortedIds)) == (sortedIds.size() - 1)) {
			Condition greaterThan = new Condition("wordId", QueryBuilder.ComparisonOperator.GREATER_THAN_OR_EQUAL, ListUtils.first(sortedIds));
			Condition lessThan = new Condition("wordId", QueryBuilder.ComparisonOperator.LESS_THAN_OR_EQUAL, ListUtils.last(sortedIds));
			conditions.add(greaterThan);
			conditions.add(lessThan);
		}
		else {
			Condition syllableIdIn = new Condition("wordId", QueryBuilder.ComparisonOperator.IN, sortedIds.toArray());
			conditions.add(syllableIdIn);
		}
		Condition recitationIdEquals = new Condition("recitationId", QueryBuilder.ComparisonOperator.EQUAL, recitation.getId());
		conditions.add(recitationIdEquals);
		
		wordSegments = EntityStore.getInstance().findByFilters(WordSegment.class, conditions);
		
		// Unknown word ids are logged, and the segment is left with a null word.
		for (WordSegment segment : wordSegments) {
			Word word = mSylById.get(segment.getLong("wordId", 0L));
			if (word == null) {
				Logger.error("Invalid word id, can't find Word of WordSegment");
			}
			segment.setWord(word);
			segment.setRecitation(recitation);
		}
		return wordSegments;
	}
	
	/**
	 * Raw time times 10. A raw value of 250 gives 2500.
	 */
	public long getStartTime() {
		return getRawStartTime() * 10;
	}
	
	public long getEndTime() {
		return getRawEndTime() * 10;
	}
	
	static {
		WordSegment.recitationCacheEnabled = true;
		WordSegment.wordCacheEnabled = true;
	}
}
