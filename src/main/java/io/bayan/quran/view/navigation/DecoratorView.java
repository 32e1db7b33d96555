package io.bayan.quran.view.navigation;

import io.bayan.common.layout.Item;
import io.bayan.quran.view.content.ContentView;

/**
 * The content view under a ContentDecorator; it builds the decorator's images by name.
 */
public interface DecoratorView extends ContentView {

    Item createImage(String imageName);
}
