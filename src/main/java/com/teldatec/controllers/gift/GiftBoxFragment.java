/*
 * Shows two lists of gifts, sent and received, in one ListView, and attaches the adapter that
 * matches the hosting activity's current tab. On creation it either loads the lists straight away
 * or first asks IhdaPurchaser to sync, then loads them whether or not the sync succeeded. Loading
 * runs on the UI thread: it pulls the outbox and inbox from IhdaPurchaser, builds both adapters
 * and calls refreshViews. On the sent tab, refreshViews also starts sending the first outgoing
 * gift still in SENDING state, at most once per fragment instance. Tapping a row opens the gift's
 * details or retries a pending send, and both send paths report back through SendCallback, which
 * dismisses the progress dialog and refreshes the views.
 */
package com.teldatec.controllers.gift;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldatec.controllers.activities.IhdaBoxActivity;
import com.teldatec.controllers.adapters.IhdaInboxAdapter;
import com.teldatec.controllers.adapters.IhdaOutboxAdapter;
import com.teldatec.quran.R;
import com.teldatec.ui.dialogs.AlertDialogs;

import io.bayan.android.util.NetworkUtils;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.callback.ValueCallback;
import io.bayan.common.callback.VoidCallback;
import io.bayan.common.thread.TaskScheduler;
import io.bayan.quran.entity.Ihda;
import io.bayan.quran.entity.ShareStatus;
import io.bayan.quran.entity.UserIhda;
import io.bayan.quran.ihda.IhdaPurchaser;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.analytics.AnalyticsListSource;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.service.analytics.ItemCategory;
import io.bayan.quran.service.billing.ErrorHandler;
import io.bayan.quran.service.billing.Purchase2;
import io.bayan.quran.user.User;

import java.util.ArrayList;
import java.util.List;

public final class GiftBoxFragment extends Fragment {

    /**
     * Cast from getActivity in onCreateView; every later method and callback reads it, so nothing
     * here works before that point.
     */
    IhdaBoxActivity activity;		//Refers to the current activity
    private ListView listView;
    private TextView emptyView;
    private View rootView;
    private IhdaOutboxAdapter ihdasAdapter;
    private IhdaInboxAdapter giftsAdapter;
    /**
     * Copy of activity.currentTab, read again on each refreshViews; the click listener uses it to
     * decide which list a row position indexes.
     */
    private int tabType;
    private List<Ihda> ihdaList = new ArrayList<>();
    private List<UserIhda> userIhdaList = new ArrayList<>();
    /**
     * Read from the arguments in onCreateView and cleared just before the sync starts.
     */
    private boolean updateIhdas;
    /**
     * Set on the first refreshViews with a current user on the sent tab, so the automatic send
     * runs at most once per instance even though each send result calls refreshViews again.
     */
    private boolean sendingStarted;
    //Received gift to open once the lists are loaded
    public UserIhda pendingGift;

    //Static constructor
    public static GiftBoxFragment newInstance(boolean updateIhdas) {
        // Passes the flag through arguments rather than a constructor, so onCreateView can read it
        // back from getArguments.
        GiftBoxFragment fragment = new GiftBoxFragment();
        Bundle args = new Bundle();
        //Decides whether the ihda lists should be updated before they are loaded
        args.putBoolean("UPDATE_IHDAS", updateIhdas);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ihda_box, container, false);
        // Assumes the host is an IhdaBoxActivity; any other host makes this cast throw.
        activity = (IhdaBoxActivity) getActivity();
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            updateIhdas = bundle.getBoolean("UPDATE_IHDAS");
        }
        emptyView = (TextView) rootView.findViewById(R.id.text_view_no_ihda);
        listView = (ListView) rootView.findViewById(R.id.list_view_ihda);
        // Taken here so the tab is known before the first load.
        tabType = activity.currentTab;
        if (!updateIhdas) {
            //Load the lists. Will call refresh views.
            loadAsync();
        } else {
            ThemeFactory.showProgress(Strings.Common.LOADING.value());
            // Cleared before the sync starts.
            updateIhdas = false;
            // Both callbacks hide the progress and call loadAsync, so the lists are shown from
            // local data even when the sync fails.
            IhdaPurchaser.getInstance().sync(null, new VoidCallback() {
                @Override
                public void onSuccess() {
                    ThemeFactory.hideProgress();
                    loadAsync();
                }

                @Override
                public void onError(Exception e) {
                    Logger.errorException(e);
                    ThemeFactory.hideProgress();
                    loadAsync();
                }
            });
        }
        return rootView;
    }

    /**
     * Reloads both lists and rebuilds both adapters on every call, so after a send finishes the
     * rows reflect the new gift states; it then attaches one adapter and toggles between the list
     * and the empty-text view.
     */
    public final void refreshViews() {
        loadLists();
        ihdasAdapter = new IhdaOutboxAdapter(activity, ihdaList);
        giftsAdapter = new IhdaInboxAdapter(activity, userIhdaList);

        tabType = activity.currentTab;
        // Any tab other than SENT gets the inbox adapter.
        if (tabType == IhdaBoxActivity.TabType.SENT) {
            listView.setAdapter(ihdasAdapter);
            final User user = User.getCurrentUser();
            // Without a current user no send is attempted, and sendingStarted stays false so a
            // later refresh can try again.
            if (user != null && !sendingStarted) {
                sendingStarted = true;
                //Check if there are ihdas to send and start the process
                if (!ListUtils.isEmpty(ihdaList) && NetworkUtils.isNetworkConnected(activity)) {
                    //Get list of ihdas to send
                    List<Ihda> ihdasToSend = new ArrayList<>();
                    // Collects every outgoing gift whose state is SENDING; only the first of them
                    // is sent below.
                    for (Ihda ihda : ihdaList) {
                        if (ihda.getState() == ShareStatus.SENDING) {
                            ihdasToSend.add(ihda);
                        }
                    }
                    if (!ListUtils.isEmpty(ihdasToSend)) {
                        //Get the first ihda
                        final Ihda ihda = ihdasToSend.get(0);

                        // The purchase found is cast to Purchase2 and handed to sendIhda; the
                        // dialog is posted through runOnUiThread so it is shown on the UI thread.
                        IhdaPurchaser.getInstance().findNativePurchase(ihda, new ValueCallback() {
                            @Override
                            public void onSuccess(final Object purchase) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlertDialogs.showProgressDialog(activity, Strings.Gift.SENDING.value());
                                    }
                                });
                                final SendCallback callback = new SendCallback();
                                // The remaining SENDING gifts are not sent automatically, because
                                // sendingStarted stays true; the user can retry them by tapping
                                // their rows.
                                IhdaPurchaser.getInstance().sendIhda(user,
                                        ihda, ((Purchase2) purchase), callback);
                            }

                            @Override
                            public void onError(Exception e) {
                                // If no purchase is found the error is only logged, and no dialog
                                // or refresh follows.
                                Logger.errorException(e);
                            }
                        });
                    }
                }
            }
        } else {
            listView.setAdapter(giftsAdapter);
        }
        // For example, on the received tab with an inbox of 0 entries, the NO_GIFTS text is shown
        // and the list is hidden; any other tab is judged by the outbox adapter's count.
        if (tabType == IhdaBoxActivity.TabType.RECEIVED) {
            if (giftsAdapter.getCount() > 0) {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(Strings.Gift.NO_GIFTS.value());
                listView.setVisibility(View.GONE);
            }
        } else if (ihdasAdapter.getCount() > 0) {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(Strings.Gift.NO_GIFTS.value());
            listView.setVisibility(View.GONE);
        }
        // Both adapters are notified, though only one is attached.
        ihdasAdapter.notifyDataSetChanged();
        giftsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu so this fragment adds no items of its own.
        if (menu != null) {
            menu.clear();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    //Class for sending ihdas
    final class SendCallback implements VoidCallback {

        /**
         * Runs the UI work through runOnUiThread: it dismisses the progress, reloads the lists and
         * then shows the success dialog.
         */
        @Override
        public void onSuccess() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialogs.dismissProgressDialog();
                    refreshViews();
                    AlertDialogs.showInfoDialog(activity,
                            Strings.Gift.GIFT_SENT_TITLE.value(),
                            Strings.Gift.GIFT_SENT_MESSAGE.value());
                }
            });
        }

        @Override
        public void onError(Exception e) {
            // Two runnables are posted in order, so the progress is dismissed and the lists are
            // reloaded before the error dialog appears.
            Logger.errorException(e);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialogs.dismissProgressDialog();
                    refreshViews();
                }
            });
            // The message and details come from the same exception, with the flag set to false and
            // then to true.
            final String errorMessage = ErrorHandler.getErrorMessage(e, false);
            final String errorDetails = ErrorHandler.getErrorMessage(e, true);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialogs.showInfoDialog(activity, errorMessage, errorDetails);
                }
            });
        }
    }

    /**
     * Posted to the UI thread through TaskScheduler because it touches views; it builds the
     * adapters and the click listener, then calls refreshViews, which loads the lists and builds
     * the adapters again.
     */
    final void loadAsync() {
        TaskScheduler.runOnUi(new Runnable() {
            @Override
            public void run() {
                //Load the ihda lists
                loadLists();

                ihdasAdapter = new IhdaOutboxAdapter(activity, ihdaList);
                giftsAdapter = new IhdaInboxAdapter(activity, userIhdaList);
                listView.setOnItemClickListener(new GiftItemClickListener());

                refreshViews();

                // The pending gift opens only if the freshly loaded inbox contains it; clearing it
                // afterwards keeps it from opening again on later loads.
                if (pendingGift != null && userIhdaList.contains(pendingGift)) {
                    //Go directly to the pending gift if present
                    activity.showInfo(pendingGift.getIhda(), pendingGift);
                    pendingGift = null;
                }
            }
        });
    }

    //Load the ihda lists
    private void loadLists() {
        // Replaces the list references with the purchaser's outbox and inbox, so adapters built
        // before this call still hold the old lists; that is why both callers build new adapters
        // after it.
        IhdaPurchaser.getInstance();
        ihdaList = IhdaPurchaser.getOutbox();
        IhdaPurchaser.getInstance();
        userIhdaList = IhdaPurchaser.getInbox();
    }

    private final class GiftItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Nothing happens while offline.
            if (AlertDialogs.checkInternetConnection(activity)) {
                if (tabType == IhdaBoxActivity.TabType.RECEIVED) {
                    // The position indexes userIhdaList, the same list the attached inbox adapter
                    // was built from.
                    UserIhda userIhda = userIhdaList.get(position);
                    AnalyticsLogger.logSelectItemById(userIhda.getId(), userIhda,
                            ItemCategory.GIFT, AnalyticsListSource.GIFT_INBOX);
                    activity.showInfo(userIhda.getIhda(), userIhda);
                } else if (tabType == IhdaBoxActivity.TabType.SENT) {
                    final Ihda ihda = ihdaList.get(position);
                    AnalyticsLogger.logSelectItemById(ihda.getId(), ihda,
                            ItemCategory.GIFT, AnalyticsListSource.GIFT_OUTBOX);
                    // A gift still in SENDING state is sent again on tap; any other state opens
                    // the info view without a user entry.
                    if (ihda.getState() == ShareStatus.SENDING) {
                        final User user = User.getCurrentUser();
                        // Without a current user the tap does nothing, and no dialog is shown.
                        if (user == null) {
                            return;
                        }
                        // Shown directly, since item clicks arrive on the UI thread.
                        AlertDialogs.showProgressDialog(activity, Strings.Gift.SENDING.value());

                        IhdaPurchaser.getInstance().findNativePurchase(ihda, new ValueCallback() {
                            @Override
                            public void onSuccess(Object purchase) {
                                // The same SendCallback as the automatic send dismisses the dialog
                                // and refreshes the lists.
                                final SendCallback callback = new SendCallback();
                                IhdaPurchaser.getInstance().sendIhda(user, ihda,
                                        ((Purchase2) purchase), callback);
                            }

                            @Override
                            public void onError(Exception e) {
                                // When no purchase is found, the dialog is dismissed and the lists
                                // are reloaded, but no error message is shown.
                                Logger.errorException(e);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlertDialogs.dismissProgressDialog();
                                        refreshViews();
                                    }
                                });
                            }
                        });
                    } else {
                        activity.showInfo(ihda, null);
                    }
                }
            }
        }
    }
}
