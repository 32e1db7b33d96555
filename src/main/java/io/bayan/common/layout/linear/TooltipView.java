/*
 * Frame whose view is a RemoteLoader. Both show overloads pass the url and callback straight to
 * the peer's load method, and one also passes a map of strings. Only the overload with the map can
 * be overridden, since the other is final.
 */
package io.bayan.common.layout.linear;

import io.bayan.common.layout.Frame;
import io.bayan.common.callback.VoidCallback;

import java.util.Map;

public class TooltipView extends Frame {

    public final RemoteLoader getPeer() {
        // Casts the frame's view, failing with ClassCastException if it is not a RemoteLoader.
        return (RemoteLoader) super.getView();
    }

    public TooltipView(RemoteLoader scene) {
        super(scene);
    }

    public void show(String url, Map<String, String> kv, VoidCallback callback) {
        RemoteLoader peer = getPeer();
        peer.load(url, kv, callback);
    }

    public final void show(String url, VoidCallback callback) {
        RemoteLoader peer = getPeer();
        peer.load(url, callback);
    }
}
