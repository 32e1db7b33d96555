/*
 * Loads a bundled asset through the application's AssetManager and returns its content as one
 * string.
 */
package com.teldatec.files.assets;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;

import io.bayan.android.app.BayanApplication;
import io.bayan.common.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads files bundled in the APK's assets.
 */
public final class AssetReader {

    private AssetReader() {
    }

    /**
     * Returns the whole UTF-8 text of the asset, or null when it can't be read.
     */
    public static String readAssetText(String assetName) {
        // Try-with-resources closes the reader and the stream even when reading fails.
        try (InputStream in = BayanApplication.getInstance().getAssets().open(assetName);
             Reader reader = new InputStreamReader(in, Charsets.UTF_8)) {
            return CharStreams.toString(reader);
        } catch (IOException e) {
            Logger.error("Can't read asset %s: %s", assetName, e.getMessage());
            return null;
        }
    }
}
