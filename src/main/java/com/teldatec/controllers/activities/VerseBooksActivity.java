/*
 * Hosts the book popover and keeps the state its fragments share: the mode, the library quota and
 * whether the quota notice is hidden. refreshLimits reads the quota on create and can be called
 * again later. showBookStore swaps storeFragment in, optionally on the back stack. onBackPressed
 * pops that entry and resets the mode and title.
 */
package com.teldatec.controllers.activities;

import android.os.Bundle;
import android.view.View;

import com.teldatec.components.popover.BasePopoverActivity;
import com.teldatec.controllers.gift.BookLibraryFragment;
import com.teldatec.controllers.gift.BookStoreFragment;
import com.teldatec.quran.R;

import io.bayan.quran.data.LibraryRepository;
import io.bayan.quran.entity.VerseBook;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.user.AccessLimits;
import io.bayan.quran.user.User;

/**
 * The book popover. Without "showBookStore" it lists the user's books (BookLibraryFragment) to
 * pick one for the book panel. With it, it shows the store: libraryFragment lists the books of
 * every language, and storeFragment the books of one language (STORE mode).
 */
public class VerseBooksActivity extends BasePopoverActivity {

    public static final int REQUEST_CODE = 2104;

    public enum Mode {
        LIBRARY, STORE
    }

    /**
     * LIBRARY until showBookStore runs; set back to LIBRARY only when back pops an entry.
     */
    public Mode mode = Mode.LIBRARY;
    /**
     * Books the user may still take from the library; Long.MAX_VALUE means no limit.
     */
    public long bookQuota;
    /**
     * Set until the store has synced the limits once.
     */
    public boolean needsSync = true;
    /**
     * True exactly when bookQuota is unlimited.
     */
    public boolean noticeHidden;

    public View rootView;
    public BookStoreFragment libraryFragment;
    public BookStoreFragment storeFragment;

    /**
     * A book the user does not own while the library quota is used up.
     */
    public static boolean isBookDisabled(VerseBook book) {
        User user = User.getCurrentUser();
        // A book without a product counts as not owned.
        boolean owned = user != null && book.getProduct() != null && user.hasProduct(book.getProduct());
        // Example: an unowned book is disabled only when hasLibraryRemaining is false; an owned
        // book never is.
        return !owned && !AccessLimits.getInstance().hasLibraryRemaining();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verse_books);
        rootView = findViewById(R.id.layout_verse_books_content);
        refreshLimits();

        // Created in both cases, so showBookStore always has a fragment to show.
        storeFragment = new BookStoreFragment();
        if (data.getBoolean("showBookStore", false)) {
            libraryFragment = new BookStoreFragment();
            libraryFragment.restoreSelection = true;
            libraryFragment.setBooksByLanguage(LibraryRepository.getInstance().getBooksByLanguage());
            // The first fragment is not put on the back stack, so back from it closes the popover.
            getFragmentManager().beginTransaction().replace(R.id.layout_verse_books_content, libraryFragment).commit();
            setTitle(Strings.Book.BOOKSTORE.value());
        } else {
            getFragmentManager().beginTransaction().replace(R.id.layout_verse_books_content, new BookLibraryFragment()).commit();
            setTitle(Strings.Book.MY_LIBRARY.value());
        }
    }

    public void refreshLimits() {
        bookQuota = AccessLimits.getInstance().getRemainingLibrary();
        // Example: Long.MAX_VALUE hides the notice; any finite quota, even 0, shows it.
        noticeHidden = bookQuota == Long.MAX_VALUE;
    }

    public double getContentWidth() {
        // 0 before the first layout pass.
        return rootView.getWidth();
    }

    /**
     * Shows the books of the language set on storeFragment; with addToBackStack, back returns to
     * the list of all languages.
     */
    public void showBookStore(boolean addToBackStack) {
        mode = Mode.STORE;
        android.app.FragmentTransaction transaction = getFragmentManager().beginTransaction()
                .replace(R.id.layout_verse_books_content, storeFragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
            // After the pop, the all-language list is showing again, so mode and title are reset
            // to match it.
            mode = Mode.LIBRARY;
            setTitle(Strings.Book.BOOKSTORE.value());
        } else {
            super.onBackPressed();
        }
    }
}
