package io.bayan.quran.view;

import io.bayan.quran.view.content.DownloadableContentView;
import io.bayan.quran.view.overlay.OverlayPanel;

/**
 * Supplies the player and overlay panels to views that host them.
 */
public interface PanelProvider {

    DownloadableContentView getPlayerPanel();

    OverlayPanel getOverlayPanel();

}
