/*
 * A list row that carries one video.
 */
package com.teldatec.data;

import io.bayan.quran.entity.Video;

/**
 * A list row holding a video.
 */
public class VideoItem extends ListItem {
    public Video video;

    public VideoItem(final Video video) {
        this.video = video;
    }
}
