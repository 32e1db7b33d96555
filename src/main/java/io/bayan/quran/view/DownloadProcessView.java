/*
 * Shows download and processing progress as a progress bar and a state line, acting as the
 * DownloadListener that receives callbacks from the download process. Progress callbacks update
 * the bar and the text on the UI thread. The running flag, set by onStarted and onFinish and
 * cleared by several other events, decides whether processing progress is shown. Aborts, failures
 * and errors open a dialog on the main activity whose Retry and Sign out buttons call back into
 * the registered DownloadEventListener, and onFinish tells that listener to hide the download.
 */
package io.bayan.quran.view;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teldatec.core.app.BayanQuranApplication;
import com.teldatec.core.process.DownloadListener;
import com.teldatec.core.process.task.ProcessException;
import com.teldatec.exceptions.DetailedException;
import com.teldatec.exceptions.QuranException;
import com.teldatec.exceptions.ValidationException;
import com.teldatec.quran.R;
import com.teldatec.ui.dialogs.AlertDialogs;

import io.bayan.android.util.mainthread.MainThreadExecutor;
import io.bayan.android.util.view.ViewUtils;
import io.bayan.common.graphics.Color2;
import io.bayan.common.util.Logger;
import io.bayan.quran.resource.Strings;

public class DownloadProcessView extends FrameLayout implements DownloadListener {

    /**
     * Receives the dialog button choices and the finish notice; when it is null, those calls are
     * skipped.
     */
    DownloadEventListener eventListener;

    private boolean running;
    private boolean stopped;
    private boolean finished;

    private ProgressBar progressBar;
    private TextView stateText;

    public DownloadProcessView(Context context) {
        this(context, null);
    }

    public DownloadProcessView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadProcessView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        View.inflate(getContext(), R.layout.view_download_process, this);

        stateText = (TextView) findViewById(R.id.text_view_state);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Tints only the progress drawable pine green; SRC_IN keeps the drawable's shape and
        // replaces its color.
        progressBar.getProgressDrawable().setColorFilter(ViewUtils.toColorInt(Color2.PINE_GREEN), PorterDuff.Mode.SRC_IN);

        stateText.setText("");
    }

    public void setEventListener(DownloadEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Any count of 1 or less, including 0 or a negative value, gives a single line.
     */
    public void setStateLinesCount(int linesCount) {
        if (linesCount > 1) {
            stateText.setSingleLine(false);
            stateText.setMaxLines(linesCount);
        } else {
            stateText.setMaxLines(1);
            stateText.setSingleLine();
        }
    }

    @Override
    public final void onNoBooks() {
        running = false;
        stopped = false;
        finished = false;

        // Resets the bar to 0 and shows the initializing text.
        updateProgress(0, Strings.Resource.INITIALIZING.value());
    }

    /**
     * Download progress is shown whatever the running flag holds, unlike processing progress.
     */
    @Override
    public final void onDownloadProgress(int percentage, String state) {
        running = false;

        updateProgress(percentage, state);
    }

    @Override
    public final void onAborted(QuranException e) {

        running = false;

        Activity activity = getActivity();
        String errorTitle = Strings.Common.ERROR_TITLE.value();
        // The message is chosen by comparing exceptionClass rather than the exception's own type:
        // a validation failure is shown as lack of disk space, a network error as internet off,
        // and anything else as a generic download error.
        if (e.exceptionClass == ValidationException.class) {

            showErrorDialog(activity, errorTitle, Strings.System.INSUFFICIENT_DISK_SPACE_MESSAGE.value());
        } else if (e.exceptionClass == NetworkErrorException.class) {

            showErrorDialog(activity, errorTitle, Strings.System.INTERNET_OFF_MESSAGE.value());
        } else {

            // Details are logged only for DetailedException, before the generic message is shown.
            if (e.exceptionClass == DetailedException.class) {
                Logger.error(((DetailedException) e).details);
            }
            showErrorDialog(activity, errorTitle, Strings.Download.ERROR_MESSAGE.value());
        }
    }

    @Override
    public final void onStarted() {
        running = true;
    }

    @Override
    public final void onProcessProgress(int percentage, String state) {
        stopped = false;
        // Processing progress is shown only once onStarted or onFinish has set running.
        if (running) {
            updateProgress(percentage, state);
        }
    }

    @Override
    public final void onFailure(ProcessException e) {
        stopped = false;

        Activity activity = getActivity();
        String errorTitle = Strings.Common.ERROR_TITLE.value();

        // Here errorClass chooses between the disk space message and the processing error message.
        if (e.errorClass == ValidationException.class) {

            showErrorDialog(activity, errorTitle, Strings.System.INSUFFICIENT_DISK_SPACE_MESSAGE.value());
        } else {

            showErrorDialog(activity, errorTitle, Strings.Download.PROCESSING_ERROR_MESSAGE.value());
        }
    }

    @Override
    public final void onProcessFinished() {
        stopped = true;
    }

    @Override
    public final void onError(final Exception e) {
        running = false;
        stopped = false;

        Activity activity = getActivity();
        String errorTitle = Strings.Common.ERROR_TITLE.value();

        // The exception's own message becomes the body of the dialog.
        showErrorDialog(activity, errorTitle, e.getMessage());
    }

    @Override
    public final void onProcessError(final Exception e) {
        // The toast is posted to the UI thread through the main activity.
        MainThreadExecutor.getInstance().runOnUiThread(getActivity(), new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public final void onFinish() {
        finished = true;
        stopped = true;
        running = true;
        if (eventListener != null) {
            eventListener.onDownloadHidden();
        }
    }

    private void showErrorDialog(Activity activity, String title, String message) {
        // Retry calls onDownloadStarted to start the download again; Sign out calls
        // notifyListener.
        AlertDialogs.showDialogWithCallbacks(activity, title, message, Strings.Common.RETRY.value(), Strings.User.SIGN_OUT.value(), new AlertDialogs.ButtonCallback() {
            @Override
            public void onPositive(DialogInterface dialogInterface) {
                if (eventListener != null) eventListener.onDownloadStarted();
            }

            @Override
            public void onNegative(DialogInterface dialogInterface) {
                if (eventListener != null) eventListener.notifyListener();
            }
        });
    }

    private void updateProgress(final int progress, final String text) {
        // Both widgets are updated together in one runnable posted to the UI thread, which is why
        // the parameters are final.
        MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(progress);
                stateText.setText(text);
            }
        });
    }

    /**
     * Dialogs and toasts are tied to the application's main activity, not to this view's context.
     */
    private Activity getActivity() {
        return BayanQuranApplication.getMainActivity();
    }

    /**
     * Receives the user's choices: onDownloadStarted for Retry, notifyListener for Sign out, and
     * onDownloadHidden after onFinish.
     */
    public interface DownloadEventListener {
        void onDownloadStarted();
        void onDownloadHidden();
        void notifyListener();
    }
}
