/*
 * A Frame subclass that adds nothing of its own; it only passes the Scene argument to Frame's
 * constructor.
 */
package io.bayan.quran.view;

import io.bayan.common.layout.Frame;
import io.bayan.common.layout.Scene;

public final class NoticeContainer extends Frame {

    public NoticeContainer(Scene sceneFactory) {
        super(sceneFactory);
    }
}
