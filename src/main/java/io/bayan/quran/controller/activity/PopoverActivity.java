/*
 * Shows a view that was built elsewhere inside a popover activity. Because an Intent cannot carry
 * a View, the request object is kept in a static SparseArray under an int id. The caller calls
 * register first and then starts the activity with that id. onCreate looks the request up, records
 * itself as the request's window, moves the content into its own container and calls
 * onPopoverShown. When the activity really finishes, onDestroy unregisters the request and calls
 * onPopoverDismissed. The registry methods synchronize on the class, and onDestroy takes the same
 * lock.
 */
package io.bayan.quran.controller.activity;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.teldatec.components.popover.BasePopoverActivity;

import io.bayan.android.util.view.ViewUtils;
import io.bayan.common.geometry.Size;
import io.bayan.common.layout.Group;
import io.bayan.common.layout.TouchHandler;
import io.bayan.quran.view.component.BasePresenter;

import java.util.List;

/**
 * Shows a view built elsewhere (a presenter's content) in a popover window. The caller registers
 * a PopoverRequest and starts this activity with the returned id as "activity_id" and as the
 * request code; the request's listener hears when the popover is shown and dismissed.
 */
public class PopoverActivity extends BasePopoverActivity {

    public interface PopoverDismissListener {
        void onPopoverShown(PopoverActivity activity);

        void onPopoverDismissed(PopoverRequest request);
    }

    /**
     * One popover: its content, optional action bar items, and the outcome (canceled unless the
     * content finished it with a result).
     */
    public static final class PopoverRequest {
        public final View content;
        public final Group actionBar;
        public final BasePresenter presenter;
        public final PopoverDismissListener listener;
        /**
         * Set in onCreate and cleared in onDestroy; dismissPopover treats null as not showing.
         */
        public PopoverActivity window;
        public boolean canceled = true;
        public Object result;

        public PopoverRequest(View content, Group actionBar, BasePresenter presenter, PopoverDismissListener listener) {
            this.content = content;
            this.actionBar = actionBar;
            this.presenter = presenter;
            this.listener = listener;
        }
    }

    private static final SparseArray<PopoverRequest> requests = new SparseArray<>();
    // Ids stay within the 16 bits a request code may use.
    private static int nextId = 0x4000;

    public int popoverId;
    private PopoverRequest request;

    public static synchronized int register(PopoverRequest request) {
        int id = nextId;
        // Ids cycle from 0x4000 to 0x7FFF, which is 16384 values. Example: after 0x7FFF is handed
        // out, the next id is 0x4000 again.
        nextId = nextId >= 0x7FFF ? 0x4000 : nextId + 1;
        requests.put(id, request);
        return id;
    }

    public static synchronized PopoverRequest getRequest(int id) {
        return requests.get(id);
    }

    /**
     * Matches the View by identity and returns the first request registered for it.
     */
    public static synchronized PopoverRequest findRequest(View content) {
        for (int i = 0; i < requests.size(); i++) {
            if (requests.valueAt(i).content == content) {
                return requests.valueAt(i);
            }
        }
        return null;
    }

    /**
     * Closes the popover shown for the id, if it is open.
     */
    public static void dismissPopover(int id) {
        PopoverRequest request = getRequest(id);
        if (request != null && request.window != null) {
            request.window.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        popoverId = data.getInt("activity_id", -1);
        request = getRequest(popoverId);
        // With an unknown or missing id there is nothing to show. Because request stays null,
        // onDestroy skips its cleanup.
        if (request == null) {
            finish();
            return;
        }
        request.window = this;
        // The background is dimmed only when "dim_amount" is supplied.
        if (data.containsKey("dim_amount")) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setDimAmount((float) data.getDouble("dim_amount"));
        }
        FrameLayout container = new FrameLayout(this);
        // A View can have only one parent, so it is detached from any earlier container before
        // being added; otherwise addView throws.
        if (request.content.getParent() != null) {
            ViewUtils.removeFromParent(request.content);
        }
        container.addView(request.content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(container);
        if (request.actionBar != null && request.actionBar.mTitle != null) {
            setTitle(request.actionBar.mTitle);
        }
        if (request.listener != null) {
            request.listener.onPopoverShown(this);
        }
    }

    /**
     * The action bar group's items, in order; a tap is handed to the item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (request == null || request.actionBar == null) {
            return false;
        }
        List<TouchHandler> items = request.actionBar.getItems();
        for (int i = 0; i < items.size(); i++) {
            // The item id and order are both the index in the group's list, which is how
            // onOptionsItemSelected maps a tap back to its TouchHandler.
            MenuItem menuItem = menu.add(Menu.NONE, i, i, items.get(i).getSource().value());
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids at or past the item count did not come from the action bar group, so they go to the
        // superclass.
        if (request != null && request.actionBar != null && item.getItemId() < request.actionBar.getItems().size()) {
            request.actionBar.getItems().get(item.getItemId()).onTap();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Resizes the popover window, e.g. when its content changed size.
     */
    public void resize(Size size) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Fractional sizes are truncated to whole pixels.
        params.width = (int) size.getWidth();
        params.height = (int) size.getHeight();
        getWindow().setAttributes(params);
    }

    @Override
    protected void onDestroy() {
        // isFinishing is false when the activity is destroyed only to be recreated, so the request
        // stays registered and the new instance finds it again by the same id.
        if (request != null && isFinishing()) {
            synchronized (PopoverActivity.class) {
                requests.remove(popoverId);
            }
            request.window = null;
            if (request.listener != null) {
                request.listener.onPopoverDismissed(request);
            }
        }
        super.onDestroy();
    }
}
