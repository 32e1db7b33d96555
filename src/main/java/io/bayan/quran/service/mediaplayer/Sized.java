package io.bayan.quran.service.mediaplayer;

/**
 * Implemented by anything able to report a track size in bytes.
 */
public interface Sized
{
    /**
     * Get track size
     */
    long getSize();
}
