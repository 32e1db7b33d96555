/*
 * Buys a product when the current user does not own it and downloads it once owned, keeping each
 * started download so it can be cancelled. downloadProduct first checks the connection, the
 * product and the logged-in user. For an owned book or video it builds an authorized, resumable
 * download request, starts it on its own DownloadManager and records it in activeDownloads. For an
 * unowned product it calls PurchaseService; on success it runs downloadProduct again on the UI
 * thread, and on failure it reports the error and shows a dialog.
 */
package com.teldatec.core.app;

import android.app.Activity;

import com.teldatec.download.DownloadListener;
import com.teldatec.download.DownloadManager;
import com.teldatec.download.DownloadPriority;
import com.teldatec.download.DownloadRequest;
import com.teldatec.ui.dialogs.AlertDialogs;

import io.bayan.common.callback.VoidCallback;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.quran.book.Book;
import io.bayan.quran.download.DownloadUrls;
import io.bayan.quran.entity.Video;
import io.bayan.quran.entity.VideoMediaQuality;
import io.bayan.quran.entity.VideoQuality;
import io.bayan.quran.network.ApiBase;
import io.bayan.quran.resource.ResourceLocator;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.analytics.AnalyticsListSource;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.service.analytics.ItemCategory;
import io.bayan.quran.service.billing.PurchaseException2;
import io.bayan.quran.service.billing.ProductType;
import io.bayan.quran.service.billing.PurchaseService;
import io.bayan.quran.service.billing.VerificationException;
import io.bayan.quran.user.Product;
import io.bayan.quran.user.User;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class PurchaseManager {

    private static PurchaseManager instance = new PurchaseManager();

    public static PurchaseManager getInstance() {
        return instance;
    }

    /**
     * Maps each product to its latest request, so a second download of the same product replaces
     * the entry. Only cancelDownload removes entries here.
     */
    private final Map<Product, DownloadRequest> activeDownloads;
    private final DownloadManager downloadQueue;

    public boolean purchaseInProgress;

    private PurchaseManager() {
        activeDownloads = new HashMap<>();
        downloadQueue = new DownloadManager();
    }

    /**
     * The exits for no connection, a null product or no user call purchaseCallback.onPurchased.
     * The exit for a product that is neither a book nor a video, and a malformed URL, return
     * without calling it.
     */
    public final void downloadProduct(final Activity activity, final Product product, final PurchaseCallback purchaseCallback, final VoidCallback callback, final DownloadListener listener) {

        final boolean haveInternet = AlertDialogs.checkInternetConnection(activity);
        if (!haveInternet) {
            purchaseCallback.onPurchased(product);
            return;
        }

        if (product == null) {
            AlertDialogs.showInfoDialog(activity, Strings.Common.INTERNAL_ERROR_TITLE.value(), Strings.Common.UNKNOWN_ERROR_MESSAGE.value());
            purchaseCallback.onPurchased(product);
            return;
        }

        final User user = User.getCurrentUser();
        if (user == null) {
            Logger.error("No user logged in!");
            purchaseCallback.onPurchased(product);
            return;
        }

        final boolean userHasProduct = user.hasProduct(product);

        if (userHasProduct) {

            Logger.debug("the product %s is owned by the user and will be downloaded", product.getItemId());

            try {
                String url;
                // Starts as the product's file size; for a video it is replaced by the size of the
                // preferred quality.
                long fallbackSize = product.getFileSize();
                // Verse and word books use the purchased-book URL. Any other type must be a video,
                // or the method logs and stops.
                final boolean isBook = product.getItemType() == ProductType.VERSE_BOOK || product.getItemType() == ProductType.WORD_BOOK;
                if (isBook) {
                    final Book book = product.getBook();
                    url = DownloadUrls.getInstance().getPurchasedBookDownloadUrl(book);
                    final double analyticsValue = book.getProduct().getFileSize();

                    // Log GA event
                    AnalyticsLogger.logDownload(String.valueOf(book.getId()), book, ItemCategory.fromBook(book), null, null, analyticsValue, AnalyticsListSource.BOOKSTORE_LIST);
                } else {
                    if (product.isVideo()) {
                        final Video video = Video.findById(product.getItemId());
                        url = DownloadUrls.getInstance().getUserVideoUrl(video);

                        VideoQuality quality = video.getPreferredQuality();
                        List<VideoMediaQuality> qualities = video.getMediaQualities();
                        // Stays 0 when the list is empty or no entry matches the preferred
                        // quality. The first match wins, and the cast truncates, e.g. a size of
                        // 12.7 gives a fallback of 12.
                        double qualitySize = 0.0;
                        if (!ListUtils.isEmpty(qualities)) {
                            for (VideoMediaQuality videoQuality : qualities) {
                                if (videoQuality.getMediaQuality() == quality) {
                                    qualitySize = videoQuality.getSize();
                                    break;
                                }
                            }
                        }
                        fallbackSize = (long) qualitySize;
                        final double analyticsValue = video.getProduct().getFileSize();

                        // Log GA event
                        AnalyticsLogger.logDownload(String.valueOf(video.getId()), video, ItemCategory.VIDEO, null, null, analyticsValue, AnalyticsListSource.VIDEO_LIST);
                    } else {
                        Logger.error("Can't download book becuase the product neither verse book not word book!");
                        return;
                    }
                }

                Logger.debug("Book Url: %s", url);

                final DownloadRequest request = new DownloadRequest(url);
                request.id = String.valueOf(product.getId());
                request.priority = DownloadPriority.PRIORITY_HIGH;
                request.setDestinationPath(ResourceLocator.getInstance().getProductFile(product));
                // The request carries the API authorization, user agent and user id. It does not
                // overwrite an existing file, unzips when done, can resume, and has a retry count
                // of 3.
                final String authorization = ApiBase.getInstance().buildAuthorization();
                request.userAgent = DownloadUrls.getInstance().buildUserAgent();
                request.authorization = authorization;
                request.userId = DownloadUrls.getInstance().getUserId();
                request.overwriteExisting = false;
                request.unzipOnCompletion = true;
                request.resumable = true;
                request.setRetryCount(3);
                request.setFallbackSize(fallbackSize);
                request.addListener(listener);
                downloadQueue.enqueue(request);
                downloadQueue.startDownloads();

                // Recorded only after the queue has been started, so cancelDownload can find it.
                activeDownloads.put(product, request);

            } catch (MalformedURLException e) {
                Logger.error("MalformedURLException", e);
            }

        } else {

            Logger.debug("the book %s not mine and will be purchased", product.getItemId());

            final PurchaseService purchaseService = PurchaseService.getInstance();
            // Both outcomes move onto the activity's UI thread before any callback or dialog runs.
            purchaseService.purchase(user, product, new VoidCallback() {
                @Override
                public void onSuccess() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess();
                            }
                            Logger.debug("the product %s has purchased, now it will be downloaded!", product);
                            // Calling downloadProduct again repeats the connection, product and
                            // ownership checks, so the owned branch starts the download when the
                            // user now holds the product.
                            PurchaseManager.this.downloadProduct(activity, product, purchaseCallback, callback, listener);
                        }
                    });
                }

                @Override
                public void onError(final Exception exception) {
                    Logger.debug("Error occurred while purchasing the book %s!", product.getItemId());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onError(exception);
                            }
                            // Dismiss progress dialog
                            AlertDialogs.dismissProgressDialog();

                            purchaseCallback.onPurchased(product);

                            // A VerificationException shows no dialog. PurchaseException2 shows
                            // the Google authentication message even when the activity is
                            // finishing. Any other error shows the download error only while the
                            // activity is not finishing.
                            if (!(exception instanceof VerificationException)) {
                                if (exception instanceof PurchaseException2) {
                                    AlertDialogs.showInfoDialog(activity,
                                            Strings.Common.ERROR_TITLE.value(),
                                            Strings.System.GOOGLE_AUTHENTICATION_REQUIRED_MESSAGE.value());
                                } else if (!activity.isFinishing()) {
                                    AlertDialogs.showInfoDialog(activity, Strings.Download.ERROR_TITLE.value(), Strings.Download.ERROR_MESSAGE.value());
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Logs and returns for a product with no recorded download. Otherwise the entry is removed
     * before the queue cancels it, so a second call finds nothing.
     */
    public final void cancelDownload(final Product product) {

        if (!activeDownloads.containsKey(product)) {
            Logger.debug("Can't cancel downloading product %s because the product not exist in downloading tasks!", product);
            return;
        }

        final DownloadRequest request = activeDownloads.get(product);

        if (request != null) {
            activeDownloads.remove(product);
            downloadQueue.cancel(request);
        }
    }

    /**
     * Called on the exits where no download is started: no connection, a null product, no user, or
     * a failed purchase.
     */
    public interface PurchaseCallback {

        void onPurchased(final Product product);
    }
}
