/*
 * Marker type for content views able to host a snapshot view; it declares no members of its own.
 */
package io.bayan.quran.view.k;

import io.bayan.quran.view.content.ContentView;

public interface SnapshotHost extends ContentView {
}
