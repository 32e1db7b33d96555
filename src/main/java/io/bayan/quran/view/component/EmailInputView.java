/*
 * Wraps an Android AutoCompleteTextView as a single-line text field. Each setter posts its Android
 * work to the UI thread through MainThreadExecutor. Listener registration turns Android callbacks
 * into the component's own events: a text watcher produces TEXT_CHANGE events, and a focus
 * listener produces ACTIVATE events. Switching to the SECOND input mode arms that same focus
 * listener, so the next focus gain asks for the accounts permission and, if granted, fills a
 * drop-down with email-like account names. Whichever path needs the focus listener first creates
 * it, and both paths then share it.
 */
package io.bayan.quran.view.component;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.teldatec.core.app.BayanQuranApplication;
import com.teldatec.core.app.PermissionManager;
import com.teldatec.quran.R;

import io.bayan.android.app.BayanApplication;
import io.bayan.android.util.mainthread.MainThreadExecutor;
import io.bayan.android.util.view.ViewUtils;
import io.bayan.common.event.EventBus.EventKey;
import io.bayan.common.geometry.Size;
import io.bayan.common.graphics.Color2;
import io.bayan.common.layout.linear.EditableHost;
import io.bayan.common.layout.linear.TextField.InputMode;
import io.bayan.common.layout.linear.TextField.TextChangeEvent;
import io.bayan.common.layout.linear.TextField.TextType;
import io.bayan.common.util.Validator;
import io.bayan.common.callback.BooleanCallback;
import io.bayan.quran.resource.Strings;

import java.util.ArrayList;
import java.util.List;

public final class EmailInputView extends TextComponent implements EditableHost {

    /**
     * Casts the inherited text view. The background tint, the setters and the suggestion adapter
     * all depend on the wrapped view being an AutoCompleteTextView.
     */
    public final AutoCompleteTextView getEditText() {
        return (AutoCompleteTextView) getTextView();
    }

    @Override
    public View getView() {
        return getTextView();
    }

    @Override
    public Object getData() {
        return getTextView();
    }

    @Override
    protected Size createDefaultSize() {
        return measureContent();
    }

    /**
     * Resolved once from the cursor color resource and shared by every instance. The constructor
     * converts it back to an int for the background filter.
     */
    private static final Color2 cursorColor = ViewUtils.fromColorInt(BayanApplication.getColorById(R.color.edit_text_cursor));

    public EmailInputView(View view) {
        super(view);

        // Runs on the UI thread. Calling mutate() first keeps the SRC_ATOP tint from reaching
        // other views that share the same background drawable.
        MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
            @Override
            public void run() {
                int colorInt = ViewUtils.toColorInt(cursorColor);
                Drawable background = getEditText().getBackground();
                background.mutate().setColorFilter(colorInt, PorterDuff.Mode.SRC_ATOP);
            }
        });
        setMaxLines2(1);
        // Only the Done action is consumed, and it closes the current activity's keyboard. Any
        // other action returns false, so default editor handling still runs.
        this.getTextView().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    BayanQuranApplication.hideKeyboard(BayanQuranApplication.getQuranInstance().getCurrentActivity());
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    protected void resetPadding() {
        // Keeps the left, right and bottom padding and sets only the top padding to zero.
        MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
            @Override
            public void run() {
                getEditText().setPadding(
                        getEditText().getPaddingLeft(),
                        0,
                        getEditText().getPaddingRight(),
                        getEditText().getPaddingBottom()
                );
            }
        });
    }

    public void setTextColor(Color2 color) {

    }

    @Override
    public void setHint(final String hint) {
        MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
            @Override
            public void run() {
                getEditText().setHint(hint);
            }
        });
    }

    /**
     * Converts the color to an Android int and applies it to the hint text only. The typed text
     * color is left unchanged.
     */
    @Override
    public void setGravity(final Color2 hintColor) {
        MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
            @Override
            public void run() {
                int colorInt = ViewUtils.toColorInt(hintColor);
                getEditText().setHintTextColor(colorInt);
            }
        });
    }

    /**
     * True requests focus, which can fire the focus listener. False clears focus and also hides
     * the current activity's keyboard.
     */
    @Override
    public void setEnabledState(final boolean focused) {
        MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
            @Override
            public void run() {
                if (focused) {
                    getEditText().requestFocus();
                } else {
                    getEditText().clearFocus();
                    BayanQuranApplication.hideKeyboard(BayanApplication.getInstance().getCurrentActivity());
                }
            }
        });
    }

    /**
     * The int picks the Android input type. THIRD gives a password field, SECOND gives an email
     * address field and arms account suggestions, and any other value gives plain text.
     */
    @Override
    public void setMaxLength(final int inputMode) {
        MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
            @Override
            public void run() {
                switch (inputMode) {
                    case InputMode.THIRD:
                        getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        break;

                    case InputMode.SECOND:
                        getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
                        armAccountSuggestions();
                        break;

                    default:
                        getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
                        break;
                }
            }
        });
    }

    /**
     * Sets the keyboard action key to Next. Only a Done action is consumed by the constructor's
     * editor listener.
     */
    @Override
    public void resetState() {
        MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
            @Override
            public void run() {
                getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
            }
        });
    }

    /**
     * Each is created at most once per view, so repeated registrations never stack duplicate
     * Android listeners.
     */
    private TextChangeWatcher textWatcher;
    private FocusSuggestionListener focusListener;

    @Override
    public void addEventListener(final EventKey eventKey) {
        super.addEventListener(eventKey);
        MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
            @Override
            public void run() {
                // Each edit dispatches a TextChangeEvent carrying a String copy of the current
                // text. A second TEXT_CHANGE registration reuses the existing watcher.
                if (eventKey.equals(TextType.TEXT_CHANGE)) {
                    if (textWatcher == null) {
                        textWatcher = new TextChangeWatcher() {
                            @Override
                            public void onTextChanged(Editable editable) {
                                dispatchEvent(TextType.TEXT_CHANGE, new TextChangeEvent(editable.toString()));
                            }
                        };
                        getEditText().addTextChangedListener(textWatcher);
                    }
                } else if (eventKey.equals(TextType.ACTIVATE)) {
                    // ACTIVATE shares the focus listener with email suggestions. Setting activated
                    // makes every later focus gain dispatch ACTIVATE with no payload.
                    if (focusListener == null) {
                        focusListener = new FocusSuggestionListener();
                        getEditText().setOnFocusChangeListener(focusListener);
                    }
                    focusListener.activated = true;
                }
            }
        });
    }

    /**
     * Installs the shared focus listener if neither path has done so yet. It then flags the
     * listener so the next focus gain starts the account permission request.
     */
    private synchronized void armAccountSuggestions() {
        if (focusListener == null) {
            focusListener = new FocusSuggestionListener();
            getEditText().setOnFocusChangeListener(focusListener);
        }

        focusListener.emailPending = true;
    }

    private final class FocusSuggestionListener implements View.OnFocusChangeListener {
        boolean activated;
        boolean emailPending;

        /**
         * Set on the first qualifying focus gain and never reset. The prompt therefore appears at
         * most once for this listener, whether or not it is accepted.
         */
        private boolean permissionRequested;

        private FocusSuggestionListener() {
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (activated && hasFocus) {
                dispatchEvent(TextType.ACTIVATE, null);
            }

            if (emailPending && hasFocus && !permissionRequested) {
                permissionRequested = true;
                PermissionManager.getInstance().requestPermission(BayanApplication.getInstance().getCurrentActivity(),
                                                                  Manifest.permission.GET_ACCOUNTS, Strings.Permission.ACCOUNTS_TITLE.value(), Strings.Permission.ACCOUNTS_MESSAGE.value(), new BooleanCallback() {
                    @Override
                    public void onResult(boolean accepted) {
                        if (accepted) {
                            BayanApplication app = BayanApplication.getInstance();
                            List<String> data = new ArrayList<String>();

                            // Checked again after acceptance. If the permission is still missing,
                            // the list stays empty and no adapter is set.
                            if (PermissionManager.getInstance().hasAccountsPermission()) {
                                AccountManager manager = AccountManager.get(app);
                                Account[] accounts = manager.getAccounts();
                                for (Account account : accounts) {
                                    if (Validator.isValidEmail(account.name)) {
                                        String possibleEmail = account.name.trim().toLowerCase();
                                        if (!data.contains(possibleEmail)) {
                                            data.add(possibleEmail);
                                        }
                                    }
                                }
                            }

                            // With no usable account, the field keeps its current adapter.
                            // Threshold 1 filters after one typed character, and showDropDown
                            // opens the list immediately.
                            if (!data.isEmpty()) {
                                EmailSuggestionAdapter adapter = new EmailSuggestionAdapter(EmailInputView.this, app,
                                                                                            R.layout.row_email_suggestion, data);
                                getEditText().setAdapter(adapter);
                                getEditText().setThreshold(1);
                                getEditText().showDropDown();
                                getEditText().invalidate();
                            }
                        }
                    }
                });
            }
        }
    }
}
