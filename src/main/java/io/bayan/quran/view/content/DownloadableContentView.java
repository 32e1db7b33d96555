/*
 * A content view that can be given a download slot and can hide its download info.
 */
package io.bayan.quran.view.content;

public interface DownloadableContentView extends ContentView {

    void setDownloadSlot(int slot);

    void setDownloadInfoHidden(boolean hidden);
}
