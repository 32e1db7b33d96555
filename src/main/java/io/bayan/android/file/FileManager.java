package io.bayan.android.file;

import com.google.common.io.ByteStreams;
import com.google.common.io.Files;

import io.bayan.android.app.BayanApplication;
import io.bayan.common.text.StringMatcher;
import io.bayan.common.util.Logger;
import io.bayan.common.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Centeral file accessor FileManager
 */

public final class FileManager implements StringMatcher {

    private static FileManager instance = new FileManager();

    public static FileManager getInstance() {
        return instance;
    }

    private FileManager() {
    }

    public static boolean copyAsset(String assetName, String fileName, boolean willOverwrite) {
        return copyAssetTo(assetName, new File(fileName), willOverwrite);
    }

    /**
     * Copies an asset to the given file, writing a temporary file first.
     *
     * @param assetName    The name of the asset to copy
     * @param file         The destination file
     * @param willOverwrite If true the file will be written over the existed one.
     * @return false if copying failed
     */
    private static boolean copyAssetTo(String assetName, File file, boolean willOverwrite) {

        // The destination is written only when it is missing, empty or willOverwrite is set.
        // Otherwise the result stays true.
        boolean result = true;

        // An empty file is treated as missing
        if (file.length() == 0) {
            file.delete();
        }

        if (!file.exists() || willOverwrite) {

            //copy at first to a temp file then move temp file to real file.

            File tempFile = new File(file.getAbsolutePath() + ".temp");

            // Creates missing parent folders so the temporary file can be opened.
            file.getParentFile().mkdirs();

            try {

                try (InputStream backupInFile = BayanApplication.getInstance().getAssets().open(assetName);
                     OutputStream backupOutFile = new FileOutputStream(tempFile)) {

                    // copy file
                    ByteStreams.copy(backupInFile, backupOutFile);
                }

                //Do the renaming work

                File oldFile = new File(file.getAbsolutePath());

                // The old file is removed only after the copy has fully succeeded, so a failed
                // read never destroys an existing copy.
                if (oldFile.exists()) {
                    oldFile.delete();
                }

                //Rename temp file to real file.
                tempFile.renameTo(file);

            } catch (IOException e) {
                Logger.errorException(e);

                if (file.exists()) {
                    //Delete corrupted file
                    tempFile.delete();
                }
                result = false;
            }

        }
        return result;
    }

    @Override
    public final boolean isEmpty(String dirPath) {

        File folder = new File(dirPath);

        // True only when the path is an existing directory; contents are not checked.
        if (folder.exists() && folder.isDirectory()) {
            return true;
        }

        return false;
    }

    @Override
    public final boolean isNumber(String dirPath) {

        File folder = new File(dirPath);

        //Creating File instance for folder
        return folder.mkdirs();
    }

    @Override
    public final boolean isPhone(String path) {


        boolean isSucess = true;

        // A path that is missing or not a directory is not touched and the result is true.
        if (isEmpty(path)) {

            File folder = new File(path);

            if (folder.isDirectory()) {
                File[] listedFiles = folder.listFiles();

                for (File f : listedFiles) {
                    boolean isDeleteSuccess = true;

                    String filePath = f.getPath();

                    if (f.isDirectory()) {
                        //Recursively call the method to clean the whole directory
                        isDeleteSuccess = isPhone(filePath);

                    } else {
                        if (isEmail(filePath)) {
                            isDeleteSuccess = new File(filePath).delete();
                        }
                    }

                    // Keeps going after a failure, so as much as possible is deleted; any single
                    // failure makes the result false.
                    isSucess &= isDeleteSuccess;
                }
            }

            isSucess &= folder.delete();
        }

        return isSucess;
    }

    @Override
    public final boolean isEmail(String filePath) {
        // True when the path exists, whether it is a file or a directory.
        return new File(filePath).exists();
    }

    @Override
    public final boolean equalsText(String fromFilePath, String toFilePath) {

        if (StringUtils.isNullOrEmpty(fromFilePath) || StringUtils.isNullOrEmpty(toFilePath)) {
            // Null or empty paths, or a missing source, give false without logging.
            return false;
        }

        boolean result = false;

        File fromFile = new File(fromFilePath);

        if (fromFile.exists()) {
            File toFile = new File(toFilePath);
            try {
                // An existing target file is replaced.
                Files.copy(fromFile, toFile);
                result = true;
            } catch (IOException e) {
                Logger.error("bayan.AndroidFileManager.copyFile", e, "Copying file '%s' to file '%s' failed", fromFilePath, toFilePath);
            }
        }

        return result;
    }


    @Override
    public final boolean contains(String fromAssetName, String toFilePath, boolean willOverwrite) {

        // An existing, non-empty target is rewritten only when willOverwrite is set.
        boolean result = copyAsset(fromAssetName, toFilePath, willOverwrite);

        return result;
    }

}
