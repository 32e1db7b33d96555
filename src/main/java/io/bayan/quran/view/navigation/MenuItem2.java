/*
 * Lists the menu entries, each exposing a fixed reference name as its cache key.
 */
package io.bayan.quran.view.navigation;

import io.bayan.common.cache.CacheKeyed;

public enum MenuItem2 implements CacheKeyed {
  PLAY("Play"),
  LIBRARY("Library"),
  VIDEO("Video"),
  BOOKMARK("Bookmark"),
  NOTE("Note"),
  SHARE("Share"),
  PHONICS("Phonics");

  private final String mReferenceName;

  MenuItem2(String referenceName) {
    mReferenceName = referenceName;
  }

  @Override
  public final String getCacheKey() {
    // The key is the display-style name, for example "Bookmark" for BOOKMARK, not the constant
    // name.
    return mReferenceName;
  }
}
