/*
 * The platform host of a ContentDecorator. A decorator subclass gets its images from it by name.
 */
package io.bayan.quran.view.navigation;

import io.bayan.common.layout.Item;
import io.bayan.quran.view.k.SnapshotHost;

/**
 * The snapshot host under a ContentDecorator; it builds the decorator's images by name.
 */
public interface DecoratorView extends SnapshotHost {

    Item createImage(String imageName);
}
