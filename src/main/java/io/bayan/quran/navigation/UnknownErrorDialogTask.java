/*
 * Task that shows the generic unknown-error completion dialog over the current foreground
 * activity, with its title and message from Strings.Common.
 */
package io.bayan.quran.navigation;

import com.teldatec.ui.dialogs.AlertDialogs;

import io.bayan.android.app.BayanApplication;
import io.bayan.quran.resource.Strings;

final class UnknownErrorDialogTask implements Runnable {
    final AppNavigator navigator;

    UnknownErrorDialogTask(AppNavigator navigator) {
        this.navigator = navigator;
    }

    @Override
    public void run() {
        AlertDialogs.showCompletionDialog(Strings.Common.UNKNOWN_ERROR_TITLE.value(),
                Strings.Common.UNKNOWN_ERROR_MESSAGE.value(), BayanApplication.getInstance().getCurrentActivity(), true);
    }

}
