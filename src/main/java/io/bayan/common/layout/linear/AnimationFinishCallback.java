/*
 * Runs once a removal animation finishes: drops the item from the list's inner group, detaches the
 * list's tap listener from it, then lays out the remaining items again over the stored duration.
 * Either outcome of that layout recomputes the content extent and then notifies the optional outer
 * callback, so the caller hears back even when layout reports an error.
 */
package io.bayan.common.layout.linear;

import io.bayan.common.callback.FinishCallback;
import io.bayan.common.callback.VoidCallback;
import io.bayan.common.layout.Item;

public final class AnimationFinishCallback implements FinishCallback {
    final SelectableList selectableList;
    final Item item;
    final long duration;
    final FinishCallback callback;

    public AnimationFinishCallback(SelectableList selectableList, Item item, long duration, FinishCallback callback) {
        this.selectableList = selectableList;
        this.item = item;
        this.duration = duration;
        this.callback = callback;
    }

    @Override
    public final void onFinish() {
        // Removal comes before layoutItems so the next pass closes the gap the item leaves.
        this.selectableList.group.removeChild(this.item);
        this.item.removeListener(this.selectableList.listener);
        this.selectableList.layoutItems(this.duration, new VoidCallback() {
            @Override
            public final void onSuccess() {
                selectableList.refreshLayout();
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public final void onError(Exception e) {
                selectableList.refreshLayout();
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }
}
