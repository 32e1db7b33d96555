/*
 * Supplies two panels: a downloadable-content view for the player and a session-list view for the
 * overlay.
 */
package io.bayan.quran.view;

import io.bayan.quran.view.content.DownloadableContentView;
import io.bayan.quran.view.session2.SessionListView;

public interface PanelProvider {

    DownloadableContentView getPlayerPanel();

    SessionListView getOverlayPanel();

}
