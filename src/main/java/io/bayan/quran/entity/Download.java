package io.bayan.quran.entity;

import io.bayan.common.entity.EntityStore;
import io.bayan.common.util.ListUtils;
import io.bayan.common.sql.Condition;
import io.bayan.common.sql.QueryBuilder;
import io.bayan.quran.entity.base.DownloadEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Model class for {@link DownloadEntity}
 */
public class Download extends DownloadEntity {

    /**
     * Find the download for an arbitrary item/quality combination
     *
     * @param downloadType The download item type
     * @param itemId       The item id
     * @return Download stored on the device for the item, or null if one doesn't exist
     */
    public static Download findByItem(RecitationType downloadType, long itemId) {

        List<Condition> conditions = new ArrayList<Condition>();
        // Type and item id must both match; if several rows match, only the first is returned, or
        // null if none do.
        conditions.add(new Condition("downloadItemTypeId", QueryBuilder.ComparisonOperator.EQUAL, Long.valueOf(downloadType.getId())));
        conditions.add(new Condition("itemId", QueryBuilder.ComparisonOperator.EQUAL, Long.valueOf(itemId)));

        return ListUtils.first(
                EntityStore.getInstance().findByFilters(Download.class, conditions)
        );
    }

    public final boolean matchesQuality(RecitationSurahMediaQuality quality) {
        // Compares the stored itemId with the quality id; a missing itemId defaults to 0, which
        // only matches a quality whose id is 0.
        Long itemId = getLong("itemId", Long.valueOf(0));
        return quality.getId() == itemId.longValue();
    }

}
