/*
 * Represents a gift image whose picture is a local file resolved through ResourceLocator. isActive
 * checks whether that file is present. download fetches a missing file to a temp path and then
 * renames it into place. A file picked by the caller goes into localFile, and save moves it under
 * the image's temp path once the row is stored. findUserImage picks the current user's image: it
 * prefers the one from an active subscription bought as a gift and otherwise falls back to the
 * user's active gift.
 */
package io.bayan.quran.entity;

import io.bayan.common.api.callback.CallbackAdapter;
import io.bayan.common.callback.ValueCallback;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.annotations.CacheOptions;
import io.bayan.common.graphics.Picture;
import io.bayan.common.text.Togglable;
import io.bayan.common.util.Logger;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.download.DownloadUrls;
import io.bayan.quran.entity.base.IhdaImageEntity;
import io.bayan.quran.resource.ResourceLocator;
import io.bayan.quran.user.User;

import java.io.File;

@CacheOptions(size = 0)
public class IhdaImage extends IhdaImageEntity implements Togglable {

    /**
     * Set by callers before save; after a successful save it points to the moved file.
     */
    public File localFile;

    /**
     * Shared placeholder returned by getEmpty; IhdaCampaign uses it for image id 0.
     */
    private static IhdaImage emptyInstance = new IhdaImage(0);

    /**
     * Filled lazily by getResource and then kept for the life of this object.
     */
    private Picture resourceLocation;

    public static IhdaImage getEmpty() {
        return emptyInstance;
    }

    public static IhdaImage findUserImage() {
        IhdaImage ihdaImage = null;
        User currentUser = User.getCurrentUser();
        if (currentUser != null) {
            UserSubscription activeSubscription = currentUser.getActiveSubscription();
            if (activeSubscription != null) {
                Purchase purchase = activeSubscription.getPurchase();
                boolean ihdaOrigin = false;
                // When the active subscription has no purchase, its origin counts as not a gift,
                // so the lookup falls through to the active gift below.
                if (purchase == null) {
                    Logger.error("Subscription.purchase is null!");
                } else {
                    ihdaOrigin = purchase.getPurchaseOrigin().isIhda();
                }
                if (ihdaOrigin) {
                    UserIhda userIhda = activeSubscription.getUserIhda();
                    if (userIhda != null) {
                        ihdaImage = userIhda.getIhdaImage();
                    } else {
                        Logger.error("UserSubscription origin is ihda but userSubscription.getUserIhda(..) is null!");
                    }
                    // A gift-origin subscription ends the search here, even when its image is
                    // null; the active-gift fallback is not tried.
                    return ihdaImage;
                }
            }

            // Otherwise fall back to the user's active ihda
            UserIhda activeIhda = currentUser.getActiveIhda();
            if (activeIhda != null) {
                ihdaImage = activeIhda.getIhdaImage();
            }
        }
        return ihdaImage;
    }

    public static boolean hasUserImage() {
        IhdaImage ihdaImage = findUserImage();
        // True only when an image is found and its picture file exists.
        return ihdaImage == null ? false : ihdaImage.isActive();
    }


    private IhdaImage(long id) {
        setId(0);
    }

    public IhdaImage() {
    }

    public final Picture getResource() {
        // The path is resolved once; later calls reuse the same Picture object.
        if (resourceLocation == null) {
            ResourceLocator resourceLocator = AppBootstrap.getAppComponent().getResourceCatalog();
            resourceLocation = resourceLocator.getFontByPath(resourceLocator.getIhdaImagePath(this));
        }

        return resourceLocation;
    }

    @Override
    public final boolean save(Entity... entities) {
        boolean result = super.save(entities);

        // The move happens only after a successful save, and missing parent directories are
        // created first.
        if (result && localFile != null) {
            ResourceLocator resourceLocator = ResourceLocator.getInstance();
            String targetPath = resourceLocator.getIhdaImageTempPath(this);
            File targetFile = new File(targetPath);
            File targetFileParent = targetFile.getParentFile();
            targetFileParent.mkdirs();
            localFile.renameTo(targetFile);
            localFile = targetFile;
        }

        return result;
    }

    public final void download(final ValueCallback<String> callback) {
        final ResourceLocator resourceLocator = AppBootstrap.getAppComponent().getResourceCatalog();
        final String localPath = resourceLocator.getIhdaImagePath(this);
        final Picture pictureResource = getResource();
        final boolean exists = pictureResource.exists();
        // A file that is already present short-circuits with the final path, and no request is
        // made.
        if (exists) {
            if (callback != null) {
                callback.onSuccess(localPath);
            }
            return;
        }

        String uploadUrl = DownloadUrls.getInstance().getIhdaImageUrl(this);
        // Downloads land beside the final file with a .temp suffix, so a partial download never
        // sits at localPath.
        String tempPath = localPath + ".temp";
        ServiceRegistry.services.getApiRequester().requestRaw(uploadUrl, tempPath, new CallbackAdapter<String>(new ValueCallback<String>() {
            @Override
            public void onSuccess(String downloadPath) {
                File downloadPathFile = new File(downloadPath);
                boolean renameResult = downloadPathFile.renameTo(new File(localPath));
                // If the rename fails, the callback still gets success, but with the temp path
                // instead of localPath.
                if (!renameResult) {
                    if (callback != null) {
                        callback.onSuccess(downloadPath);
                    }
                } else {
                    if (callback != null) {
                        callback.onSuccess(localPath);
                    }
                }
            }

            @Override
            public void onError(Exception exception) {
                // Errors are logged and passed on; callback may be null on every path.
                Logger.errorException(exception);
                if (callback != null) {
                    callback.onError(exception);
                }
            }
        }));
    }

    @Override
    public boolean equals(Object other) {
        // Two images are equal when they are the same object or have the same id.
        boolean result = other == this;
        if (!result) {
            if (other instanceof IhdaImage) {
                IhdaImage another = (IhdaImage) other;
                result = getId() == another.getId();
            }
        }
        return result;
    }

    @Override
    public final boolean isActive() {
        Picture resource = getResource();
        return resource == null ? false : resource.exists();
    }

    @Override
    public final long assignId(Entity[] entities) {
        // Id rule: the last User among the entities, else the current user, else 0 with an error
        // logged.
        User user = null;

        if (entities != null && entities.length > 0) {
            for (final Entity entity : entities) {
                user = entity instanceof User ? (User) entity : user;
            }
        }

        if (user == null) {
            user = User.getCurrentUser();
        }

        long result = 0;
        if (user == null) {
            Logger.error("Current user is null!");
        } else {
            result = createId(user.getId());
        }

        return result;
    }

}
