/*
 * Recitation media quality entity, listed by id from highest to lowest.
 */
package io.bayan.quran.entity;

import io.bayan.common.entity.annotations.OrderBy;
import io.bayan.quran.entity.base.RecitationMediaQualityEntity;

@OrderBy(value = "id", direction = OrderBy.Direction.DESCENDING)
public class RecitationMediaQuality extends RecitationMediaQualityEntity
{
}
