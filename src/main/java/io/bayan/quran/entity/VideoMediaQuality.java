package io.bayan.quran.entity;

import io.bayan.common.entity.annotations.OrderBy;
import io.bayan.quran.entity.base.VideoMediaQualityEntity;

/**
 * A media quality available for a video.
 */
@OrderBy(value = "id", direction = OrderBy.Direction.DESCENDING)
public class VideoMediaQuality extends VideoMediaQualityEntity {


}
