/*
 * A file-backed source for MediaSourcePlayer whose availability means the file exists at its path.
 * It lazily opens one FileInputStream and hands the same stream back on later calls, so the player
 * can take its file descriptor. The player also reads the package-private assetName and mContext
 * fields; a set assetName takes priority for identity and description.
 */
package io.bayan.android.media;

import android.content.Context;

import io.bayan.common.service.player.Availability;
import io.bayan.common.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class FileDataSource extends Availability {
    Context mContext;
    private File mFile;

    private String path;
    private FileInputStream fileStream;

    String assetName;

    public FileDataSource(String fileName) {
        this.path = fileName;
        mFile = new File(fileName);
    }

    /**
     * The stream is opened at most once and then reused. If the file is missing, the error is
     * logged and null is returned, and the next call retries because fileStream is still null.
     */
    public final FileInputStream openStream() {

        if (fileStream == null) {
            try {
                fileStream = new FileInputStream(path);
            } catch (FileNotFoundException e) {
                Logger.errorException(e);
            }
        }

        return fileStream;
    }

    @Override
    public final boolean isAvailable() {
        // mFile is assigned in the constructor, so this checks whether the file exists at the
        // moment of the call.
        return mFile != null ? mFile.exists() : true;
    }


    // Overrides

    @Override
    public String toString() {
        // With only a path, e.g. "/sdcard/a.mp3", the result is "Source: /sdcard/a.mp3".
        return String.format("Source: %s", assetName != null ? assetName : path != null ? path : fileStream);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof FileDataSource)) {
            return false;
        }

        FileDataSource otherRef = (FileDataSource) other;

        // Identity is chosen in the order assetName, then path, then the open stream.
        if (this.assetName != null) {
            return this.assetName.equals(otherRef.assetName);
        } else {
            if (this.path != null) {
                return this.path.equals(otherRef.path);
            } else if (this.fileStream != null) {
                return this.fileStream.equals(otherRef.fileStream);
            }
        }

        return super.equals(other);
    }

    @Override
    public int hashCode() {
        int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((this.assetName != null) ? this.assetName.hashCode() : 0);
        result = prime * result + ((this.path != null) ? this.path.hashCode() : 0);
        result = prime * result + ((this.fileStream != null) ? this.fileStream.hashCode() : 0);
        return result;
    }

}
