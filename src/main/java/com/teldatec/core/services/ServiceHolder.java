/*
 * Holds one shared instance with a public, mutable media player field that any caller may set or
 * read.
 */
package com.teldatec.core.services;

import io.bayan.common.service.player.MediaPlayer;

public final class ServiceHolder
{
    private static ServiceHolder INSTANCE = new ServiceHolder();

    public MediaPlayer backend;

    private ServiceHolder()
    {
    }

    public static  ServiceHolder getInstance()
    {
        return INSTANCE;
    }
}
