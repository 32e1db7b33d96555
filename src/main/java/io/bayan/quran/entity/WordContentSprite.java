package io.bayan.quran.entity;

import io.bayan.quran.entity.base.WordContentSpriteEntity;

/**
 * {@link WordContent} sprite.
 */
public class WordContentSprite extends WordContentSpriteEntity {
}
