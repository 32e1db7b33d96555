/*
 * Base presenter that keeps a size and a mode set from outside. refresh and render both invalidate
 * the view on the UI thread, and render then reports success. Subclasses such as
 * IhdaImagePresenter may replace render.
 */
package io.bayan.quran.view.component;

import android.view.View;

import io.bayan.android.util.mainthread.MainThreadExecutor;
import io.bayan.common.callback.VoidCallback;
import io.bayan.common.geometry.Size;
import io.bayan.quran.view.content.ContentView;

public class SizedViewPresenter extends BasePresenter implements ContentView {
    /**
     * Null until setSize is called; it is stored as given.
     */
    protected Size size;
    /**
     * Set by setIndex, which stores the index here unchanged.
     */
    protected int mode;


    public SizedViewPresenter(View v) {
        super(v);
    }

    @Override
    public final void setIndex(int i) {
        mode = i;
    }

    public final Size getSize() {
        return size;
    }

    @Override
    public void setSize(Size size) {
        this.size = size;
    }

    @Override
    public void refresh() {
        MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
            @Override
            public void run() {
                // Redraws the view on the main thread without reporting back.
                getView().invalidate();
            }
        });
    }

    /**
     * Redraws the view on the main thread, then reports success.
     */
    @Override
    public void render(final VoidCallback callback) {
        MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
            @Override
            public void run() {
                getView().invalidate();
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }
}
