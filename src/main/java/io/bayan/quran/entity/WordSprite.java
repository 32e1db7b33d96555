package io.bayan.quran.entity;

import io.bayan.quran.entity.base.WordSpriteEntity;

/**
 * {@link Word} sprite.
 */
public class WordSprite extends WordSpriteEntity {
}
