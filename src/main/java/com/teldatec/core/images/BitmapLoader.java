/*
 * Loads images by name or resource id as Bitmaps and Drawables through one shared LRU cache sized
 * in kilobytes. getExternalBitmap checks the cache first, then the name as a file path, then the
 * images folder with .png and .jpg, then the density asset folder, and finally drawable resources.
 * On OutOfMemoryError, handleOutOfMemory empties the cache and releases panel memory, and the load
 * is retried once. The class also keeps the app database handle, opens it lazily and can delete or
 * rename its file. The view helpers set, tint and animate images, and computeFitRect scales an
 * image to fit a container.
 */
package com.teldatec.core.images;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.widget.ImageView;

import com.aurelhubert.ahbottomnavigation.AHHelper;
import com.google.common.base.CaseFormat;
import com.teldatec.database.DatabaseHelper;
import com.teldatec.core.app.BayanQuranApplication;
import com.teldatec.core.app.StoragePaths;
import com.teldatec.core.ui.ContentBookPanel;
import io.bayan.android.util.BitmapUtils;

import io.bayan.android.util.DimenUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.util.MathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class BitmapLoader
{
    private static final String CLASS_NAME = BitmapLoader.class.getName();

    /**
     * This is a single shared handle; openDatabase and getDatabase are synchronized on the class,
     * and destroy clears the reference so the next getDatabase reopens it.
     */
    private static SQLiteDatabase database;
    private static Context appContext;
    private static AssetManager assets;
    /**
     * Filled on the first asset lookup for the density folder of that moment and reused
     * afterwards; after an IOException it stays null and the listing is retried on the next
     * lookup.
     */
    private static List<String> assetFileList;
    /**
     * With a 256 MB heap limit this is 262144 KB, which gives a cache budget of 52428 KB.
     */
    private static final int maxMemoryKb   = (int)(Runtime.getRuntime().maxMemory() / 1024);
    // the bitmap cache may use a fifth of the available heap
    private static final int cacheSizeKb   = maxMemoryKb / 5;
    /**
     * The capacity is in kilobytes, the same unit that BitmapEntry.getSize reports, so the LRU
     * evicts by total image size rather than by entry count.
     */
    private static SizedCache memoryCache = new SizedCache(cacheSizeKb);
    /**
     * Image file extensions tried in this order, for files and for assets.
     */
    private static final String[] IMAGE_EXTENSIONS = {".png", ".jpg"};

    /**
     * This runs on the first use of the class, so the application instance must exist by then.
     */
    static
    {
        appContext = BayanQuranApplication.getInstance();
        assets = BayanQuranApplication.getInstance().getAssets();
    }

    public static synchronized boolean openDatabase()
    {
        // The database is opened every time, replacing any handle already held, and the method
        // always returns true.
        database = DatabaseHelper.openDatabase(appContext);
        return true;
    }

    public static void destroy()
    {
        if (memoryCache != null)
            memoryCache.cache.evictAll();
        database = null;
    }

    public static String toVectorResourceName(String name)
    {
        // Dashes are dropped and upper camel case becomes lower underscore case: "Play-Button"
        // gives "vector_play_button".
        final String nameWithoutDash = name.replace("-", "");
        return "vector_" + CaseFormat.UPPER_CAMEL.to(CaseFormat.LOWER_UNDERSCORE, nameWithoutDash);
    }

    public static Bitmap getBitmapFromResource(int resourceId)
    {
        // Resource bitmaps are cached under the decimal id string, in the same cache that named
        // images use.
        String key = String.valueOf(resourceId);
        BitmapEntry memoryEntry = (BitmapEntry)memoryCache.get(key);
        Bitmap result;

        if (memoryEntry != null)
            result = memoryEntry.mBitmap;
        else
        {
            try
            {
                result = BitmapUtils.decodeRawBitmap(BitmapLoader.appContext, resourceId);
            }
            catch (OutOfMemoryError error)
            {
                result = null;
                // The cache is cleared before the single retry; if the retry also fails, the
                // method returns null and nothing is cached.
                BitmapLoader.handleOutOfMemory();
                Logger.error("Out of memory");
                try
                {
                    result = BitmapUtils.decodeRawBitmap(BitmapLoader.appContext, resourceId);
                }
                catch (OutOfMemoryError e)
                {
                    result = null;
                    BitmapLoader.handleOutOfMemory();
                    Logger.error("Out of memory Again");
                }
            }

            if (result == null)
                result = null;
            else
            {
                BitmapEntry entry = new BitmapEntry(result);
                memoryCache.put(key, entry);
            }
        }

        return result;
    }

    public static synchronized SQLiteDatabase getDatabase()
    {
        if (database == null)
            database = DatabaseHelper.openDatabase(appContext);
        return database;
    }

    public static boolean deleteDatabase()
    {
        // getDatabase opens the database first if needed, so there is always a handle to close
        // before the file is deleted; the result is File.delete's success flag.
        getDatabase().close();
        return BayanQuranApplication.getContext().getDatabasePath(DatabaseHelper.getDatabaseFileName()).delete();
    }

    public static boolean renameDatabase()
    {
        // The live database file is renamed to the backup name, and false is returned if
        // File.renameTo fails.
        return BayanQuranApplication.getContext().getDatabasePath(DatabaseHelper.getDatabaseFileName())
                                    .renameTo(BayanQuranApplication.getContext().getDatabasePath(DatabaseHelper.getBackupDatabaseName()));
    }

    public static void handleOutOfMemory()
    {
        Logger.error("Out of memory occurred!");
        // Clearing both caches frees bitmap memory before the caller's retry.
        memoryCache.cache.evictAll();
        ContentBookPanel.releaseMemory();
    }

    private static synchronized Bitmap loadBitmapFromAssets(String name)
    {
        Bitmap result = null;
        if ((name != null))
        {
            String imageFolder;
            final float density = DimenUtils.getDensity();

            // Density buckets: 0.75 is ldpi, 1.0 is mdpi, 1.5 is hdpi, and any other value, such
            // as 2.0 or 3.0, is xhdpi.
            String densityFolder = MathUtils.equalsApprox(density, 0.75)? "ldpi" :
                    MathUtils.equalsApprox(density, 1.0)? "mdpi" :
                            MathUtils.equalsApprox(density, 1.5)? "hdpi" : "xhdpi";

            // For example, on an hdpi device this is "images/hdpi".
            imageFolder = StoragePaths.getImagesFolder() + densityFolder;

            if (assets == null)
                assets = BayanQuranApplication.getInstance().getAssets();
            if (assetFileList == null)
            {
                try
                {
                    assetFileList = Arrays.asList(assets.list(imageFolder));
                }
                catch (IOException ex)
                {
                    Logger.errorException(ex);
                    assetFileList = null;
                }
            }

            if ((assetFileList != null) && !assetFileList.isEmpty())
            {
                boolean exists = false;
                String extension = null;

                // The first extension whose file is listed wins; extension still holds the last
                // one tried when none matches, but exists stays false in that case.
                for (String ext : IMAGE_EXTENSIONS)
                {
                    extension = ext;
                    if (assetFileList.contains(name + extension))
                    {
                        exists = true;
                        break;
                    }
                }

                if (exists)
                {
                    try
                    {
                        // decodeStream returns null for data it cannot decode, and the method then
                        // returns null.
                        Bitmap bitmap = BitmapFactory.decodeStream(assets.open(imageFolder + "/" + name + extension));
                        result = bitmap;
                    }
                    catch (IOException ex)
                    {
                        Logger.errorException(ex);
                    }
                }
            }
        }
        return result;
    }

    private static Bitmap loadBitmapFromDrawable(String name)
    {
        int resourceId = getResourceId(name);
        Bitmap result;

        // Zero is what getIdentifier returns when no drawable has that name.
        if (resourceId == 0)
            result = null;
        else
        {
            try
            {
                // decodeResource gives null for XML drawables such as vectors and shapes, so those
                // are drawn onto a new ARGB_8888 bitmap instead.
                result = BitmapFactory.decodeResource(BayanQuranApplication.getInstance().getResources(), resourceId);

                if (result == null)
                {
                    Drawable drawable = ContextCompat.getDrawable(BayanQuranApplication.getInstance(), resourceId);

                    if (drawable instanceof BitmapDrawable)
                        result = ((BitmapDrawable)drawable).getBitmap();
                    else if (drawable instanceof VectorDrawable)
                    {
                        VectorDrawable vectorDrawable = (VectorDrawable)drawable;
                        result = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable
                                .getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(result);
                        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        vectorDrawable.draw(canvas);
                    }
                    else
                    {
                        int width = drawable.getIntrinsicWidth();
                        // Drawables without an intrinsic size report -1, such as a plain colour;
                        // the size is clamped to 1, giving a 1x1 bitmap.
                        width = ((width > 0) ? width : 1);
                        int height = drawable.getIntrinsicHeight();
                        height = ((height > 0) ? height : 1);

                        result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(result);
                        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        drawable.draw(canvas);
                    }
                }
            }
            catch (OutOfMemoryError e)
            {
                Logger.error(e.getMessage());
                // On OutOfMemoryError a 1x1 placeholder is returned instead of null, and
                // getExternalBitmap caches it like any other result.
                result = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }
        }

        return result;
    }

    public static int getResourceId(String name)
    {
        return (name == null) ? 0 :
                BayanQuranApplication.getInstance().getResources().getIdentifier(name, "drawable", BayanQuranApplication
                        .getInstance().getPackageName());
    }

    /**
     * Returns the first file named name plus one of IMAGE_EXTENSIONS in the images folder, or null.
     */
    private static File findImageFile(String name)
    {
        for (String ext : IMAGE_EXTENSIONS)
        {
            // For the name "logo" this tries basePath + "images/logo.png" and then ".jpg".
            File file = new File(StoragePaths.getImagePath(name + ext));
            if (file.exists())
                return file;
        }
        return null;
    }

    public static Bitmap getExternalBitmap(String name)
    {
        // The cache key is the name exactly as passed, whether it is a path or a bare name.
        BitmapEntry memoryEntry = (BitmapEntry)memoryCache.get(name);
        Bitmap result;

        if (memoryEntry != null)
            result = memoryEntry.mBitmap;
        else
        {
            BayanQuranApplication.ensureInitialized();
            BayanQuranApplication.ensureStorageReady();

            try
            {
                // The name is first treated as a path; only if no such file exists are the images
                // folder, assets and drawables searched.
                File imageFile = new File(name);

                if (!imageFile.exists())
                    imageFile = findImageFile(name);

                if (imageFile != null)
                {
                    try (FileInputStream in = new FileInputStream(imageFile))
                    {
                        result = BitmapFactory.decodeStream(in);
                    }
                }
                else
                {
                    result = loadBitmapFromAssets(name);
                    if (result == null)
                    {
                        result = loadBitmapFromDrawable(name);
                    }
                }
            }
            catch (IOException e)
            {
                Logger.error("getExternalBitmap called of" + " image name " + name + " **FileNotFoundException!");
                result = null;
            }
            catch (OutOfMemoryError error)
            {
                result = null;
                Logger.error("getExternalBitmap called of" + " image name " + name + " **OutOfMemoryError1!");
                Logger.error("Out of memory");
                BitmapLoader.handleOutOfMemory();
                // The retry starts from the images folder and does not repeat the direct-path
                // check.
                try
                {
                    File imageFile = findImageFile(name);

                    if (imageFile != null)
                    {
                        try (FileInputStream in = new FileInputStream(imageFile))
                        {
                            result = BitmapFactory.decodeStream(in);
                        }
                    }
                    else
                    {
                        result = loadBitmapFromAssets(name);
                        if (result == null)
                            result = loadBitmapFromDrawable(name);
                    }
                }
                catch (IOException e)
                {
                    // An IOException during the retry returns null at once, and nothing is cached.
                    return null;
                }
                catch (OutOfMemoryError e)
                {
                    Logger.error("getExternalBitmap called of image name " + name + " **OutOfMemoryError2!");
                    BitmapLoader.handleOutOfMemory();
                    Logger.error("Out of memory Again");
                }
            }

            // Only non-null bitmaps are cached, and SizedCache.put keeps any entry that is already
            // stored under the name.
            if (result == null)
                result = null;
            else
            {
                BitmapEntry entry = new BitmapEntry(result);
                memoryCache.put(name, entry);
            }
        }

        return result;
    }

    public static Drawable getExternalDrawable(String name)
    {
        Drawable result = null;

        // Names with the "vector_" prefix, as made by toVectorResourceName, are loaded first as
        // drawable resources so that they stay vectors; if none is found, the bitmap path is used.
        if (name.startsWith("vector_"))
        {
            int resourceId = getResourceId(name);
            if (resourceId != 0)
            {
                result = ContextCompat.getDrawable(BayanQuranApplication.getInstance(), resourceId);
                if (result != null)
                    return result;
            }
        }

        try
        {
            Bitmap bitmap = getExternalBitmap(name);

            if (bitmap == null)
                result = null;
            else
            {
                result = new BitmapDrawable(BayanQuranApplication.getInstance().getResources(), bitmap);
            }
        }
        catch (OutOfMemoryError error)
        {
            // The result is still null here, so the method returns null after the memory is
            // released.
            Logger.error("getExternalDrawable " + name + " **OutOfMemoryError1!");
            BitmapLoader.handleOutOfMemory();
        }
        catch (Exception e)
        {
            result = null;
        }
        return result;
    }

    public static void setImage(ImageView imageView, String name)
    {
        boolean success = false;
        if ((imageView != null) && (name != null))
        {
            if (name.startsWith("vector_"))
            {
                if (imageView != null && name != null)
                {
                    int resourceId = getResourceId(name);
                    if (resourceId != 0)
                    {
                        Drawable drawable = ContextCompat.getDrawable(BayanQuranApplication.getInstance(),
                                                                      resourceId);

                        if (drawable != null)
                        {
                            imageView.setImageDrawable(drawable);
                            success = true;
                        }
                    }
                }

                // If the vector lookup fails, the method falls through to the bitmap lookup.
                if (success)
                    return;
            }

            Bitmap bitmap = getExternalBitmap(name);
            // When no bitmap is found, the view keeps whatever image it already showed.
            if (bitmap != null)
                imageView.setImageBitmap(bitmap);
        }
    }

    public static void setImageTinted(ImageView imageView, String name, int tint)
    {
        setImage(imageView, name);
        // The tint applies to the view's current drawable, even if setImage found nothing new.
        tintImage(imageView, tint);
    }

    public static void tintImage(ImageView imageView, int tint)
    {
        Drawable drawable = imageView.getDrawable();
        if (drawable != null)
        {
            imageView.setImageDrawable(AHHelper.getTintDrawable(drawable, tint, true));
        }
    }

    public static void setMenuIconTinted(MenuItem item, String name, int tint)
    {
        Drawable drawable = getExternalDrawable(name);
        Drawable tintedBitmap = AHHelper.getTintDrawable(drawable, tint, true);
        item.setIcon(tintedBitmap);
    }

    public static Drawable tintDrawable(Drawable drawable, int tint)
    {
        return AHHelper.getTintDrawable(drawable, tint, true);
    }

    public static void setMenuIcon(MenuItem item, String name)
    {
        if ((item != null) && (name != null))
        {
            Drawable drawable = getExternalDrawable(name);
            if (drawable != null)
                item.setIcon(drawable);
        }
    }

    public static AnimationDrawable createAnimation(String nameFormat,
                                                    int duration, final int start, final int end)
    {
        AnimationDrawable result = new AnimationDrawable();
        // The prefix is nameFormat without its last character: "spin_" with 1..3 tries "spin_1" to
        // "spin_3", and uses "spin" for any missing frame.
        String prefix = nameFormat.substring(0, nameFormat.length() - 1);

        for (int i = start; i <= end; ++i)
        {
            Drawable drawable = getExternalDrawable(nameFormat + i);
            // A frame missing under both names is skipped, so the animation can have fewer frames
            // than end - start + 1.
            if (drawable != null)
                result.addFrame(drawable, duration);
            else
            {
                drawable = getExternalDrawable(prefix);
                if (drawable != null)
                    result.addFrame(drawable, duration);
            }
        }
        result.start();
        return result;
    }

    public static Drawable getDrawable(String name)
    {
        return getExternalDrawable(name);
    }

    public static Rect computeFitRect(double containerWidth, double containerHeight,
                                      double imageWidth, double imageHeight)
    {
        double rx, ry, ratio;

        // The smaller ratio keeps the whole image inside the container: for a 100x50 container and
        // a 200x200 image the ratio is 0.25, giving Rect(25, 0, 75, 50).
        rx = containerWidth / imageWidth;
        ry = containerHeight / imageHeight;
        ratio = Math.min(rx, ry);

        int height = (int)(ratio * imageHeight);
        int width  = (int)(ratio * imageWidth);
        int left   = (int)((containerWidth - width) * 0.5);
        int top    = (int)((containerHeight - height) * 0.5);
        int right  = left + width;
        int bottom = top + height;

        return new Rect(left, top, right, bottom);
    }
}
