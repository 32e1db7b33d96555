/*
 * Singleton that turns the user's primary books into a chain of download steps: the current mushaf
 * database, its fonts, then one step per book. It runs the steps one after another and folds their
 * progress and errors into listener callbacks. loadBooks builds the list from locally known
 * products or, when none are known, fetches them in the background with retries. start runs the
 * chain when the state is READY, or later from the retry callback. Steps report back through the
 * DownloadStepListener methods, which move along nextStep and add each step's weight share to the
 * overall percent.
 */
package com.teldatec.core.process;

import com.google.common.collect.Lists;
import com.teldatec.core.download.BookDbDownloadStep;
import com.teldatec.core.download.DownloadProcessStep;
import com.teldatec.core.download.DownloadStepException;
import com.teldatec.core.download.DownloadStepListener;
import com.teldatec.core.download.FontDownloadStep;
import com.teldatec.core.download.MushafDbDownloadStep;
import com.teldatec.core.process.task.ProcessException;
import com.teldatec.exceptions.QuranException;
import com.teldatec.userdata.PurchaseRecord;

import io.bayan.common.entity.Font;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.callback.ListCallback;
import io.bayan.common.callback.VoidCallback;
import io.bayan.common.thread.TaskScheduler;
import io.bayan.quran.entity.Mushaf;
import io.bayan.quran.entity.VerseBook;
import io.bayan.quran.entity.WordBook;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.billing.ProductSyncCallback;
import io.bayan.quran.service.billing.ProductType;
import io.bayan.quran.service.billing.PurchaseApi;
import io.bayan.quran.service.billing.PurchaseService;
import io.bayan.quran.user.Product;
import io.bayan.quran.user.UserSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class DownloadManager implements DownloadStepListener {
    /**
     * Set by every error path. While it is true, isBusy reports false whatever the other flags
     * say, so loadBooks and start can run again. startTasks clears it.
     */
    private boolean failed;
    private float processProgress;
    private float downloadProgress;
    /**
     * Sum of the processEndProgress values of steps already processed, as a fraction of 1;
     * processProgress adds the running step's share on top.
     */
    private float processedWeight;
    private float downloadedWeight;
    /**
     * Number of font steps inserted after the mushaf step. A value of 0 makes the completion
     * handlers credit the whole reserved font weight at once when the mushaf step finishes.
     */
    private int fontTaskCount;
    /**
     * Kept across rebuilds, because buildTaskList returns before reassigning it when there is no
     * current mushaf.
     */
    MushafDbDownloadStep mushafTask;
    private boolean downloading;
    private boolean processing;
    private DownloadProcessStep currentTask;
    private int processedCount;
    /**
     * Set by start and never cleared here, so a product fetch that succeeds later still starts the
     * chain through RetryCallback.
     */
    private boolean started;
    private int retryCount;
    private static DownloadManager instance = new DownloadManager();
    /**
     * Sum of the download weights: 2000 reserved for fonts, 10000 for the mushaf and 5000 per
     * book. Each step's processStartProgress is its own weight divided by this total.
     */
    private float totalWeight;
    private float totalProcessWeight;
    private Set<DownloadListener> listeners;
    private List<DownloadProcessStep> tasks;
    private List<PurchaseRecord> productItems;
    private RetryCallback retryCallback;
    private int state;

    /**
     * DOWNLOADING is also set while steps are processing. PROCESSING is set only after every step
     * has processed, so it marks a finished run rather than work in progress.
     */
    private static final class DownloadState {
        public static final int IDLE = 1;
        public static final int EMPTY = 2;
        public static final int READY = 3;
        public static final int DOWNLOADING = 4;
        public static final int PROCESSING = 5;

        protected DownloadState() {
        }
    }

    private DownloadManager() {
        this.retryCallback = new RetryCallback();
        this.state = DownloadState.IDLE;
        this.productItems = new ArrayList<>();
        this.tasks = new ArrayList<>();
    }

    /**
     * The copy-on-write set is created on the first add. Each notify loop therefore walks a
     * snapshot, and a listener may remove itself from inside a callback.
     */
    public final void addListener(DownloadListener downloadListener) {
        if (this.listeners == null) {
            this.listeners = new CopyOnWriteArraySet<>();
        }
        if (!this.listeners.contains(downloadListener)) {
            this.listeners.add(downloadListener);
        }
    }

    public final void removeListener(DownloadListener downloadListener) {
        if (this.listeners != null) {
            this.listeners.remove(downloadListener);
        }
    }

    /**
     * The caller has already multiplied progress by 100 and truncated it; msg is the localized
     * title of the running step.
     */
    private void notifyDownloadProgress(int progress, String msg) {
        if (this.listeners != null) {
            Iterator<DownloadListener> listenerIterator = this.listeners.iterator();
            while (listenerIterator.hasNext()) {
                listenerIterator.next().onDownloadProgress(progress, msg);
            }
        }
    }

    private void notifyStarted() {
        if (this.listeners != null) {
            Iterator<DownloadListener> listenerIterator = this.listeners.iterator();
            while (listenerIterator.hasNext()) {
                listenerIterator.next().onStarted();
            }
        }
    }

    private void notifyProcessProgress(int progress, String msg) {
        if (this.listeners != null) {
            Iterator<DownloadListener> listenerIterator = this.listeners.iterator();
            while (listenerIterator.hasNext()) {
                listenerIterator.next().onProcessProgress(progress, msg);
            }
        }
    }

    private void notifyProcessFinished() {
        if (this.listeners != null) {
            Iterator<DownloadListener> listenerIterator = this.listeners.iterator();
            while (listenerIterator.hasNext()) {
                listenerIterator.next().onProcessFinished();
            }
        }
    }

    protected final void notifyError(Exception error) {
        if (this.listeners != null) {
            Iterator<DownloadListener> listenerIterator = this.listeners.iterator();
            while (listenerIterator.hasNext()) {
                listenerIterator.next().onError(error);
            }
        }
    }

    private void notifyProcessError(Exception error) {
        if (this.listeners != null) {
            Iterator<DownloadListener> listenerIterator = this.listeners.iterator();
            while (listenerIterator.hasNext()) {
                listenerIterator.next().onProcessError(error);
            }
        }
    }

    private void notifyFinished() {
        if (this.listeners != null) {
            Iterator<DownloadListener> listenerIterator = this.listeners.iterator();
            while (listenerIterator.hasNext()) {
                listenerIterator.next().onFinish();
            }
        }
    }

    /**
     * Handles the outcome of loadProducts. On success it starts the chain only if start was
     * already called. On failure it refetches, and once the retries run out it clears the flags,
     * marks the run failed and IDLE, and reports a generic error.
     */
    private final class RetryCallback implements VoidCallback {
        private RetryCallback() {
        }

        @Override
        public final void onSuccess() {
            if (DownloadManager.this.started) {
                DownloadManager.this.startTasks();
            }
        }

        @Override
        public final void onError(Exception error) {
            // A retryCount of 0, 1 or 2 each allows another fetch, so at most four fetch attempts
            // are made before the error reaches the listeners.
            if (DownloadManager.this.retryCount < 3) {
                DownloadManager.this.retryCount++;
                DownloadManager.this.loadProducts(this);
                return;
            }
            Logger.errorException(error);
            DownloadManager.this.retryCount = 0;
            DownloadManager manager = DownloadManager.this;
            DownloadManager.this.processing = false;
            manager.downloading = false;
            manager.failed = true;
            manager = DownloadManager.this;
            DownloadManager.this.state = DownloadState.IDLE;
            manager.notifyError(new Exception(Strings.Common.UNKNOWN_ERROR_MESSAGE.value()));
        }
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Prepares the step list and reports whether work remains. It returns true when busy, when a
     * fetch is pending, or when some step is not completed. It returns false, with state back to
     * IDLE, when every step is already complete or there is no current mushaf.
     */
    public final boolean loadBooks() {

        // EMPTY means a product fetch started by an earlier call is still outstanding, so nothing
        // is rebuilt until that fetch sets READY or IDLE.
        if (isBusy() || this.state == DownloadState.EMPTY) {
            return true;
        }

        List<Product> bookList = Product.findByIds(UserSettings.getInstance().getList("primaryBooks", Lists.newArrayList()));
        // No primary book ids are stored locally. Listeners hear onNoBooks, and the products are
        // fetched in the background; a successful fetch fills productItems and sets READY.
        if (ListUtils.isEmpty(bookList)) {
            this.state = DownloadState.EMPTY;
            if (this.listeners != null) {
                Iterator<DownloadListener> listenerIterator = this.listeners.iterator();
                while (listenerIterator.hasNext()) {
                    listenerIterator.next().onNoBooks();
                }
            }
            loadProducts(this.retryCallback);
            return true;
        }

        this.productItems.clear();
        for (Product product : bookList) {
            String bookUrl = product.getBook().getDownloadUrl();
            this.productItems.add(new PurchaseRecord(product, bookUrl, true));
        }

        this.tasks = buildTaskList();
        // Font steps are inserted only when the mushaf is active and fonts exist; inserting them
        // here makes their completion part of the check below.
        addFontTasks(this.mushafTask);
        this.state = DownloadState.READY;

        for (DownloadProcessStep dps : this.tasks) {
            if (!dps.isCompleted()) {
                return true;
            }
        }

        this.state = DownloadState.IDLE;
        return false;
    }

    /**
     * After a failure the manager is never busy. Otherwise it counts as busy when downloading,
     * when processing, in the DOWNLOADING state, or while a fetch is pending (EMPTY).
     */
    private boolean isBusy() {
        return !this.failed &&
                (this.downloading || this.processing ||
                        this.state == DownloadState.DOWNLOADING ||
                        this.state == DownloadState.EMPTY);
    }

    /**
     * The request is recorded even when it cannot run yet. Without a prior loadBooks or fetch the
     * state is not READY, and nothing starts now.
     */
    public final void start() {
        this.started = true;
        if (!isBusy() && this.state == DownloadState.READY) {
            startTasks();
        }
    }

    @Override
    public final void onDownloadProgress(DownloadProcessStep task) {
        this.downloading = true;
        this.state = DownloadState.DOWNLOADING;
        // The percent is the finished steps' shares plus the running step's share, scaled by that
        // step's own progress. With one book, totalWeight is 17000 and the mushaf share is
        // 10000/17000 ≈ 0.588, so a reported 0.5 gives 0.294 and listeners see 29.
        this.downloadProgress = (task.downloadProgress * task.processStartProgress) + this.downloadedWeight;
        notifyDownloadProgress((int) (this.downloadProgress * 100.0f), downloadingTitle(task));
        Logger.debug("onDownloadProgress = " + (this.downloadProgress * 100.0f) + " %");
    }

    @Override
    public final void onStepCompleted(DownloadProcessStep task) {
        this.downloading = true;
        this.state = DownloadState.DOWNLOADING;
        // Once the mushaf is downloaded, its font steps can be inserted right after it.
        // addFontTasks relinks the chain, so task.nextStep below becomes the first font step. With
        // no fonts, the reserved 2000 is credited now so the total can still reach 100.
        if (task instanceof MushafDbDownloadStep) {
            addFontTasks((MushafDbDownloadStep) task);
            if (this.fontTaskCount == 0) {
                this.downloadedWeight += 2000.0f / this.totalWeight;
            }
        }

        this.downloadedWeight += task.processStartProgress;
        this.downloadProgress = this.downloadedWeight;
        notifyDownloadProgress((int) (this.downloadProgress * 100.0f), downloadingTitle(task));
        // A failure reported while this step ran stops the chain here, though the progress above
        // is still published.
        if (this.failed) {
            this.downloading = false;
            return;
        }
        Logger.debug("onDownloadFinish = " + (this.downloadProgress * 100.0f) + " %");
        task.resume();
        if (task.nextStep != null) {
            this.currentTask = task.nextStep;
            this.currentTask.start();
            return;
        }

        // The last step has downloaded: the download phase ends and listeners get onStarted.
        this.downloading = false;
        notifyStarted();
    }

    @Override
    public final void onDownloadError(QuranException error) {
        this.downloading = false;
        this.failed = true;
        if (this.listeners != null) {
            Iterator<DownloadListener> listenerIterator = this.listeners.iterator();
            while (listenerIterator.hasNext()) {
                listenerIterator.next().onAborted(error);
            }
        }
    }

    @Override
    public final void onProcessProgress(DownloadProcessStep task) {
        this.processing = true;
        // State stays DOWNLOADING during processing, which keeps isBusy true. The percent is built
        // as in onDownloadProgress, from processedWeight and the step's processEndProgress.
        this.state = DownloadState.DOWNLOADING;
        this.processProgress = (task.processProgress * task.processEndProgress) + this.processedWeight;
        notifyProcessProgress((int) (this.processProgress * 100.0f), processingTitle(task));
        Logger.debug("onProcessProgress = " + (this.processProgress * 100.0f) + " %");
    }

    /**
     * Finishes processing of a step. It adds the step's processing share, plus the 500 reserved
     * for fonts when the mushaf has none, and counts the step. When the count reaches the list
     * size, which includes inserted font steps, the run ends with state PROCESSING and both finish
     * callbacks.
     */
    @Override
    public final void onStepFailed(DownloadProcessStep task) {
        if (task instanceof MushafDbDownloadStep) {
            if (this.fontTaskCount == 0) {
                this.processedWeight += 500.0f / this.totalProcessWeight;
            }
        }

        this.processedWeight += task.processEndProgress;
        this.processProgress = this.processedWeight;
        notifyProcessProgress((int) (this.processProgress * 100.0f), processingTitle(task));
        // After a failure, steps are no longer counted, so the finish callbacks never fire for
        // that run.
        if (!this.failed) {
            Logger.debug("onProcessFinish = " + (this.processProgress * 100.0f) + " %");
            this.processedCount++;
            if (this.processedCount == this.tasks.size()) {
                this.processing = false;
                this.state = DownloadState.PROCESSING;
                notifyProcessFinished();
                notifyFinished();
            }
        }
    }

    @Override
    public final void onProcessError(ProcessException error) {
        this.processing = false;
        this.failed = true;
        if (this.listeners != null) {
            Iterator<DownloadListener> listenerIterator = this.listeners.iterator();
            while (listenerIterator.hasNext()) {
                listenerIterator.next().onFailure(error);
            }
        }
    }

    @Override
    public final void onDownloadError(DownloadStepException error) {
        // Unlike the other error paths, this one also returns state to IDLE. It falls back to the
        // generic error title when the step gives no message.
        this.failed = true;
        this.processing = false;
        this.downloading = false;
        this.state = DownloadState.IDLE;
        String message = (error.message == null || error.message.isEmpty()) ? Strings.Common.ERROR_TITLE.value() : error.message;
        notifyError(new Exception(message));
    }

    @Override
    public final void showErrorMessage(String message) {
        notifyProcessError(new Exception(message));
    }

    /**
     * Fetches the primary books on a background thread through the purchase API. On success,
     * productItems is replaced (an empty result leaves it empty) and state becomes READY before
     * retryCallback runs, so startTasks sees the new list.
     */
    private void loadProducts(final RetryCallback retryCallback) {
        TaskScheduler.runOnBackground(new Runnable() {
            @Override
            public final void run() {
                PurchaseService purchaseService = PurchaseService.getInstance();
                ListCallback callback = new ListCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        List items = (List) result;
                        DownloadManager.this.productItems.clear();
                        if (ListUtils.isNotEmpty(items)) {
                            for (Object itemObj : items) {
                                Product item = (Product) itemObj;
                                String bookUrl = item.getBook().getDownloadUrl();
                                DownloadManager.this.productItems.add(new PurchaseRecord(item, bookUrl, true));
                            }
                        }
                        DownloadManager.this.state = DownloadState.READY;
                        if (retryCallback != null) {
                            retryCallback.onSuccess();
                        }
                    }

                    @Override
                    public void onError(Exception error) {
                        if (retryCallback != null) {
                            retryCallback.onError(error);
                        }
                    }
                };
                PurchaseApi.getInstance().getPrimaryBooks(new ProductSyncCallback(purchaseService, callback));
            }
        });
    }

    /**
     * Rebuilds the steps, turns each weight into a fraction of the total, then links the chain and
     * starts it at its first step. Counters and failed are reset only when there is a step to
     * start. Without a current mushaf, every flag is left as it was.
     */
    private void startTasks() {
        this.tasks = buildTaskList();
        // The base weights keep a share of the progress for the font steps
        this.totalWeight = 2000.0f;
        for (int i = 0; i < this.tasks.size(); i++) {
            this.totalWeight += this.tasks.get(i).downloadStartProgress;
        }
        for (int i = 0; i < this.tasks.size(); i++) {
            this.tasks.get(i).processStartProgress = this.tasks.get(i).downloadStartProgress / this.totalWeight;
        }
        this.totalProcessWeight = 500.0f;
        for (int i = 0; i < this.tasks.size(); i++) {
            this.totalProcessWeight += this.tasks.get(i).downloadEndProgress;
        }
        for (int i = 0; i < this.tasks.size(); i++) {
            this.tasks.get(i).processEndProgress = this.tasks.get(i).downloadEndProgress / this.totalProcessWeight;
        }

        // Font steps are added after the totals are computed, so they are not part of them. Their
        // own fractions come from the reserved 2000 and 500 instead.
        addFontTasks(this.mushafTask);
        linkTasks();
        // The chain starts at its first step (addFontTasks picks none while the mushaf is not yet downloaded).
        this.currentTask = this.tasks.isEmpty() ? null : this.tasks.get(0);
        if (this.currentTask != null) {
            this.downloading = true;
            this.processing = false;
            this.failed = false;
            this.state = DownloadState.DOWNLOADING;
            this.downloadedWeight = 0.0f;
            this.processedWeight = 0.0f;
            this.downloadProgress = 0.0f;
            this.processProgress = 0.0f;
            this.processedCount = 0;
            this.currentTask.start();
        }
    }

    private static String downloadingTitle(DownloadProcessStep task) {
        return String.format(Strings.Download.DOWNLOADING_X.value(), task.mTitle);
    }

    private static String processingTitle(DownloadProcessStep task) {
        return String.format(Strings.Download.PROCESSING_X.value(), task.mTitle);
    }

    /**
     * Orders the mushaf database step first, then one book step per record in productItems order.
     * Products that are neither verse nor word books keep the step's default title. Weight totals
     * and fontTaskCount are zeroed here for later code to fill.
     */
    private List<DownloadProcessStep> buildTaskList() {
        this.totalWeight = 0.0f;
        this.totalProcessWeight = 0.0f;
        List<DownloadProcessStep> taskList = new ArrayList<>();

        Mushaf current_mushaf = Mushaf.getCurrent();
        if (current_mushaf == null) {
            return taskList;
        }

        this.mushafTask = new MushafDbDownloadStep(current_mushaf, 1);
        this.mushafTask.downloadStartProgress = 10000.0f;
        this.mushafTask.downloadEndProgress = 1.0f;
        this.mushafTask.listener = this;
        this.mushafTask.mTitle = Strings.Resource.MUSHAF_DATABASE.value();
        taskList.add(this.mushafTask);

        for (int i = 0; i < this.productItems.size(); i++) {
            PurchaseRecord record = this.productItems.get(i);
            BookDbDownloadStep bookTask = new BookDbDownloadStep(record);
            bookTask.downloadStartProgress = 5000.0f;
            bookTask.downloadEndProgress = 1.0f;
            bookTask.listener = this;

            Product product = record.product;
            if (product.getItemType() == ProductType.VERSE_BOOK) {
                VerseBook verseBook = VerseBook.findById(product.getItemId());
                bookTask.mTitle = String.format("\"%s\"", verseBook.getName());
            } else if (product.getItemType() == ProductType.WORD_BOOK) {
                WordBook wordBook = WordBook.findById(product.getItemId());
                bookTask.mTitle = String.format("\"%s\"", wordBook.getName());
            }
            taskList.add(bookTask);
        }

        this.fontTaskCount = 0;
        return taskList;
    }

    /**
     * Each font step takes an equal integer share of the reserved weights. With 3 fonts that is
     * 2000/3 = 666 and 500/3 = 166, so the shares fall slightly short of 2000 and 500. Every early
     * exit sets fontTaskCount to 0.
     */
    private void addFontTasks(MushafDbDownloadStep downloadTask) {
        if (downloadTask == null) {
            this.fontTaskCount = 0;
            return;
        }
        Mushaf mushaf = downloadTask.mushaf;
        if (!mushaf.isActive()) {
            this.fontTaskCount = 0;
            return;
        }
        List<Font> fontList = Font.getAllFonts();
        if (ListUtils.isEmpty(fontList)) {
            this.fontTaskCount = 0;
            return;
        }

        this.fontTaskCount = fontList.size();
        // If the mushaf step is not in the list, indexOf gives -1, and the fonts go to the front.
        int index = this.tasks.indexOf(downloadTask);
        index++;
        for (int i = 0; i < this.fontTaskCount; i++) {
            Font font = fontList.get(i);
            FontDownloadStep fontTask = new FontDownloadStep(mushaf, font);
            int downloadStartProgress = 2000 / this.fontTaskCount;
            fontTask.downloadStartProgress = downloadStartProgress;
            fontTask.downloadEndProgress = 500 / this.fontTaskCount;
            fontTask.listener = this;
            fontTask.processStartProgress = fontTask.downloadStartProgress / this.totalWeight;
            fontTask.processEndProgress = fontTask.downloadEndProgress / this.totalProcessWeight;
            fontTask.mTitle = Strings.Font.FONTS.value();

            // contains uses the steps' equals, so a repeat call adds no step equal to one already
            // in the list; inserted fonts keep their font order.
            if (!this.tasks.contains(fontTask)) {
                int i2 = index + 1;
                this.tasks.add(index, fontTask);
                index = i2;
            }
        }

        linkTasks();
        this.currentTask = downloadTask;
    }

    /**
     * Walks from the end, so each nextStep points at the following step and the last gets null:
     * [mushaf, font, book] becomes mushaf→font→book→null. It has to run again after every
     * insertion.
     */
    private void linkTasks() {
        if (ListUtils.isEmpty(this.tasks)) {
            return;
        }

        DownloadProcessStep nextTask = null;
        for (int i = this.tasks.size() - 1; i >= 0; i--) {
            this.tasks.get(i).nextStep = nextTask;
            nextTask = this.tasks.get(i);
        }
    }
}
