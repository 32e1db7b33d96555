/*
 * Builds the Android widgets that sit behind the shared layout layer. Each create method makes a
 * platform view, wraps it in a presenter or adapter, and returns it inside the matching layout
 * type. A single eagerly created instance serves every caller, and its create methods are
 * synchronized on it, so no two of them run at the same time. Views use the application context,
 * except buttons, which use the current activity themed with the Button style. The dialog methods
 * post their work to the UI thread and show or dismiss dialogs through AlertDialogs on the current
 * activity.
 */
package io.bayan.quran.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teldatec.quran.R;
import com.teldatec.ui.dialogs.AlertDialogs;

import io.bayan.android.app.BayanApplication;
import io.bayan.common.layout.ComponentFactory;
import io.bayan.common.layout.Frame;
import io.bayan.common.layout.Item;
import io.bayan.common.layout.Scene;
import io.bayan.common.geometry.ViewBounds;
import io.bayan.common.layout.linear.BoundedView;
import io.bayan.common.layout.linear.CheckBox;
import io.bayan.common.layout.linear.DraggableList;
import io.bayan.common.layout.linear.FormView;
import io.bayan.common.layout.linear.Painter;
import io.bayan.common.layout.linear.RemoteLoader;
import io.bayan.common.layout.linear.SimpleLinearView;
import io.bayan.common.layout.linear.TextField;
import io.bayan.common.callback.ValueCallback;
import io.bayan.common.thread.TaskScheduler;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.view.component.BasePresenter;
import io.bayan.quran.view.component.ButtonPresenter;
import io.bayan.quran.view.component.EmailInputView;
import io.bayan.quran.view.component.ImagePresenter;
import io.bayan.quran.view.component.ScrollViewAdapter;
import io.bayan.quran.view.component.StackViewAdapter;
import io.bayan.quran.view.component.SwitchViewAdapter;
import io.bayan.quran.view.component.TextComponent;
import io.bayan.quran.view.component.WebContentView;

public final class ViewFactory implements ComponentFactory {

    private ViewFactory() {

    }

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static ViewFactory INSTANCE = new ViewFactory();

    public static ViewFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public synchronized Item createItem() {
        final FrameLayout layout = createRoundedFrame();
        // Items get a white background, while scenes from createScene keep the frame's default.
        layout.setBackgroundColor(Color.WHITE);
        final BasePresenter presenter = new BasePresenter(layout);
        return new Frame(presenter);
    }

    @Override
    public synchronized Scene createScene() {
        final FrameLayout layout = createRoundedFrame();
        return new BasePresenter(layout);
    }

    @Override
    public synchronized Painter createScrollView() {
        // Inflated with a null parent, so the root's layout parameters from the XML are not
        // applied until a caller adds it to a container.
        final ScrollView scrollView = (ScrollView) BayanApplication.getLayoutInflater().inflate(R.layout.scroll_view, null);
        final ScrollViewAdapter presenter = new ScrollViewAdapter(scrollView);
        return new Painter(presenter);
    }

    @Override
    public synchronized BoundedView createTextView() {
        final TextView textView = new TextView(BayanApplication.getInstance());
        // Transparent and not clickable, so the view only displays text over whatever holds it.
        textView.setBackgroundColor(Color.TRANSPARENT);
        textView.setClickable(false);

        final TextComponent presenter = new TextComponent(textView);
        return new BoundedView(presenter);
    }

    @Override
    public synchronized FormView createButton() {
        // Uses the current activity rather than the application, and the wrapper applies the
        // Button style on top of the activity's theme before the widget is built.
        final Context context = BayanApplication.getInstance().getCurrentActivity();
        final ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.Button);
        Button button = new Button(wrapper);
        button.setBackgroundColor(Color.TRANSPARENT);

        final ButtonPresenter presenter = new ButtonPresenter(button);
        return new FormView(presenter);
    }

    @Override
    public synchronized SimpleLinearView createImageView() {
        final ImagePresenter presenter = new ImagePresenter(BayanApplication.getInstance());
        return new SimpleLinearView(presenter);
    }

    @Override
    public synchronized TextField createAutoCompleteTextView() {
        final View view = BayanApplication.getLayoutInflater().inflate(R.layout.layout_auto_complete_text_view, null);
        final EmailInputView presenter = new EmailInputView(view);
        return new TextField(presenter);
    }

    @Override
    public synchronized CheckBox createPlaceholder() {
        // The CheckBox is backed by a switch adapter that is built with no view or context.
        final SwitchViewAdapter presenter = new SwitchViewAdapter();
        return new CheckBox(presenter);
    }

    @Override
    public synchronized RemoteLoader createWebView() {
        final ViewGroup webView = (ViewGroup) BayanApplication.getLayoutInflater().inflate(R.layout.layout_web_view, null);
        // WebContentView is itself the RemoteLoader, so it is returned without a further layout
        // wrapper.
        return new WebContentView(webView);
    }

    @Override
    public synchronized DraggableList createAdapter(final ViewBounds bounds) {
        // The same bounds go to both the adapter and the list.
        final StackViewAdapter presenter = new StackViewAdapter(BayanApplication.getInstance(), bounds);
        return new DraggableList(presenter, bounds);
    }

    @Override
    public void showAlert(final String title, final String message) {
        final BayanApplication instance = BayanApplication.getInstance();
        // Posts through the current activity's runOnUiThread. When the runnable runs it looks up
        // the current activity again and shows the dialog with a null button callback.
        instance.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String okText = Strings.Common.OK.value();
                AlertDialogs.showDialogWithButton(BayanApplication.getInstance().getCurrentActivity(), title, message, okText, null);
            }
        });
    }

    @Override
    public void showConfirm(final String title, final String message, final String positiveText, final String negativeText, final ValueCallback<Boolean> callback) {
        // Looks up the activity on the UI thread and shows nothing if there is none, in which case
        // the callback never fires.
        TaskScheduler.runOnUi(new Runnable() {
            @Override
            public void run() {
                Activity activity = BayanApplication.getInstance().getCurrentActivity();
                if (activity == null) return;
                // The positive button reports true and the negative reports false, and a null
                // callback is skipped.
                AlertDialogs.ButtonCallback buttonCallback = new AlertDialogs.ButtonCallback() {
                    @Override
                    public void onPositive(DialogInterface dialogInterface) {
                        if (callback != null) callback.onSuccess(true);
                    }

                    @Override
                    public void onNegative(DialogInterface dialogInterface) {
                        if (callback != null) callback.onSuccess(false);
                    }
                };
                AlertDialogs.showDialogWithCallbacks(activity, title, message, positiveText, negativeText, buttonCallback);
            }
        });
    }

    @Override
    public void showProgress(final String message) {
        TaskScheduler.runOnUi(new Runnable() {
            @Override
            public void run() {
                AlertDialogs.showProgressDialog(BayanApplication.getInstance().getCurrentActivity(), message);
            }
        });
    }

    @Override
    public void clearCache() {
        // Only dismisses the progress dialog that showProgress opened.
        TaskScheduler.runOnUi(new Runnable() {
            @Override
            public void run() {
                AlertDialogs.dismissProgressDialog();
            }
        });
    }

    /**
     * Used by createItem and createScene, so both start from a rounded-corner frame on the
     * application context.
     */
    private synchronized FrameLayout createRoundedFrame() {
        final FrameLayout layout = new RoundedCornerFrameLayout(BayanApplication.getInstance());
        return layout;
    }
}
