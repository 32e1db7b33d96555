/*
 * A Quran text view that also reports the scale used for words.
 */
package io.bayan.quran.view.content;

public interface ContentMetricsView extends QuranTextView {

    double getWordScale();
}
