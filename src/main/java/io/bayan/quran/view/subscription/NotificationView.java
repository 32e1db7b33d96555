/*
 * A frame holding one web-backed TooltipView, sized to the frame's content area on each
 * bringToFront2. Its verifyUser reports failure to the callback on every path.
 */
package io.bayan.quran.view.subscription;

import io.bayan.common.layout.Frame;
import io.bayan.common.graphics.Color2;
import io.bayan.common.layout.linear.TooltipView;
import io.bayan.common.util.Logger;
import io.bayan.common.callback.VoidCallback;
import io.bayan.quran.user.User;
import io.bayan.quran.view.WebViewFactoryProvider;

public final class NotificationView extends Frame {
    private TooltipView contentView;

    public NotificationView() {
        contentView = WebViewFactoryProvider.createWebViewFactory();
        contentView.setCursor(Color2.LIGHT_GRAY);
        addChild(contentView);
    }

    @Override
    public final void bringToFront2() {
        super.bringToFront2();
        // The content frame is read after the superclass pass has run.
        contentView.setFrame(getContentFrame());
    }

    public final void verifyUser(VoidCallback callback) {
        // current user shouldn't be null at this point!
        User currentUser = User.getCurrentUser();
        // With no current user, the error names the null user; otherwise a different error is
        // reported. Either way, onError is called exactly once and onSuccess is never called.
        if (currentUser == null) {
            String errorMessage = "Current user is null!";
            Logger.error(errorMessage);
            callback.onError(new Exception(errorMessage));
            return;
        }

        Logger.error("NotificationView shouldn't be shown!");
        callback.onError(new Exception("NotificationView shouldn't be shown!"));
    }
}
