package io.bayan.quran.entity;

import io.bayan.quran.entity.base.PublisherEntity;

/**
 * Entity with no behaviour beyond its base class.
 */
public class Publisher extends PublisherEntity
{
}
