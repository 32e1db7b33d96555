/*
 * Chooses between bookmark handling and note handling.
 */
package com.teldatec.modes;

public enum BookmarkNoteMode {
    BOOKMARK_MODE,
    NOTE_MODE
}
