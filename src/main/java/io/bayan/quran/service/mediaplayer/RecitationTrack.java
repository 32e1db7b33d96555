/*
 * File-backed track source whose path StoragePaths derives from a recitation and a file name; it
 * keeps both so that the file name can be read back.
 */
package io.bayan.quran.service.mediaplayer;

import com.teldatec.core.app.StoragePaths;

import io.bayan.android.media.FileDataSource;

public class RecitationTrack extends FileDataSource {
    protected Recitation recitation;

    protected String fileName;


    public RecitationTrack(Recitation recitation, String fileName) {
        super(StoragePaths.getRecitationFilePath(recitation, fileName));
        this.recitation = recitation;
        this.fileName = fileName;
    }

    public final String getFileName() {
        return fileName;
    }


}
