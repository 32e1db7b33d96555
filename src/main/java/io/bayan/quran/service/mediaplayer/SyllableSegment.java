/*
 * Loads the timing segments of a batch of syllables for one recitation in a single filtered query.
 * It then attaches the caller's Syllable objects and the recitation to each result, so no further
 * lookups are needed. Raw times are multiplied by 10. The static block turns on caching of the
 * recitation and syllable references for this entity.
 */
package io.bayan.quran.service.mediaplayer;

import io.bayan.common.entity.EntityStore;
import io.bayan.common.sql.Condition;
import io.bayan.common.sql.QueryBuilder;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.quran.entity.Syllable;
import io.bayan.quran.entity.base.SyllableSegmentEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class SyllableSegment extends SyllableSegmentEntity implements Sized {
	
	
	/**
	 * Each syllable segment counts as one unit of size.
	 */
	@Override
	public final long getSize() {
		return 1;
	}
	
	/**
	 * Returns null, not an empty list, when the recitation is null or the list is empty. The
	 * TreeSet sorts and deduplicates the ids. Consecutive ids become a range: 5, 6, 7 give 7 - 5 =
	 * 2 = 3 - 1, so the query is 5 to 7, while 5, 7, 9 give 4 ≠ 2 and use IN. For duplicate ids,
	 * the later Syllable object replaces the earlier one in the map.
	 */
	public static List<SyllableSegment> loadForSyllables(Recitation recitation, List<Syllable> syllables) {
		List<SyllableSegment> syllableSegments;
		
		if (recitation == null || ListUtils.isEmpty(syllables)) {
			Logger.error("Can't get syllable segments, some parameters are null!");
			return null;
		}
		
		Set<Long> syllableIds = new TreeSet<Long>();
		Map<Long, Syllable> mSylById = new HashMap<Long, Syllable>();
		
		for (Syllable syllable : syllables) {
			Long syllableId = syllable.getId();
			syllableIds.add(syllableId);
			mSylById.put(syllableId, syllable);
		}
		
		List<Condition> conditions = new ArrayList<Condition>();
		List<Long> sortedIds = new ArrayList<Long>(syllableIds);
		// consecutive ids can be queried as a range instead of an IN list
		if ( (ListUtils.last(sortedIds) - ListUtils.first(sortedIds)) == (sortedIds.size() - 1)) {
			Condition greaterThan = new Condition("syllableId", QueryBuilder.ComparisonOperator.GREATER_THAN_OR_EQUAL, ListUtils.first(sortedIds));
			Condition lessThan = new Condition("syllableId", QueryBuilder.ComparisonOperator.LESS_THAN_OR_EQUAL, ListUtils.last(sortedIds));
			conditions.add(greaterThan);
			conditions.add(lessThan);
		}
		else {
			Condition syllableIdIn = new Condition("syllableId", QueryBuilder.ComparisonOperator.IN, sortedIds.toArray());
			conditions.add(syllableIdIn);
		}
		Condition recitationIdEquals = new Condition("recitationId", QueryBuilder.ComparisonOperator.EQUAL, recitation.getId());
		conditions.add(recitationIdEquals);
		
		syllableSegments = EntityStore.getInstance().findByFilters(SyllableSegment.class, conditions);
		
		// A segment whose syllableId is not in the map is logged and still gets a null syllable.
		for (SyllableSegment segment : syllableSegments) {
			Syllable syllable = mSylById.get(segment.getLong("syllableId", 0L));
			if (syllable == null) {
				Logger.error("Invalid syllable id, can't find Syllable of SyllableSegment");
			}
			segment.setSyllable(syllable);
			segment.setRecitation(recitation);
		}
		return syllableSegments;
	}
	
	/**
	 * Raw time times 10. A raw value of 123 gives 1230. VerseSegment scales by 100 instead.
	 */
	public final long getStartTime() {
		return getRawStartTime() * 10;
	}
	
	public final long getEndTime() {
		return getRawEndTime() * 10;
	}
	
	static {
		SyllableSegment.cacheRecitation = true;
		SyllableSegment.cacheSyllable = true;
	}
}
