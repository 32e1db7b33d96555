/*
 * Scene that loads from a string, optionally with a string map, and reports completion through a
 * VoidCallback.
 */
package io.bayan.common.layout.linear;

import io.bayan.common.callback.VoidCallback;
import io.bayan.common.layout.Scene;

import java.util.Map;

public interface RemoteLoader extends Scene {
    void load(String str, VoidCallback voidCallback);

    void load(String str, Map<String, String> map, VoidCallback voidCallback);
}
