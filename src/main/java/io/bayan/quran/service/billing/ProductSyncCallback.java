/*
 * Handles the server response for a product sync and passes the product list on to the wrapped
 * list callback. It stores the distinct product ids as primaryBooks, puts verse books into the
 * first or second book-panel slot according to each product's bookPanelColumn extra, and picks
 * word translation and transliteration books from boolean extras. It also saves the purchases
 * returned in the same response. All settings go through the UserSettings singleton, so a later
 * product overwrites an earlier one for the same setting. Errors are logged and forwarded.
 */
package io.bayan.quran.service.billing;

import io.bayan.common.api.ApiException;
import io.bayan.common.api.ApiResponse;
import io.bayan.common.api.callback.EntityCallback;
import io.bayan.common.callback.ListCallback;
import io.bayan.common.entity.Entity;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.quran.entity.Purchase;
import io.bayan.quran.entity.VerseBook;
import io.bayan.quran.entity.WordBook;
import io.bayan.quran.user.Product;
import io.bayan.quran.user.UserSettings;

import java.util.LinkedList;
import java.util.List;

public final class ProductSyncCallback implements EntityCallback {
    final PurchaseService service;
    final ListCallback callback;

    public ProductSyncCallback(PurchaseService service, ListCallback callback) {
        this.service = service;
        this.callback = callback;
    }


    @Override
    public final void onError(ApiException exception) {
        ApiException error = (ApiException) exception;
        Logger.errorException(error);
        if (this.callback != null) {
            this.callback.onError(error);
        }
    }

    @Override
    public final void onSuccess(ApiResponse object) {
        ApiResponse apiResponse = (ApiResponse) object;
        List<Product> products = apiResponse.getEntityList(Product.class, "products");
        UserSettings userSettings = UserSettings.getInstance();
        if (!ListUtils.isEmpty(products)) {
            // Ids are kept in first-seen order without duplicates. For example, products with ids
            // 7, 3, 7 store [7, 3].
            List<Long> ids = new LinkedList();
            for (Product product : products) {
                if (!ids.contains(product.getId())) {
                    ids.add(product.getId());
                }
            }
            // This is written only for a non-empty list, so an empty response leaves the earlier
            // primaryBooks value in place.
            userSettings.setList("primaryBooks", ids);
        }

        if (ListUtils.isNotEmpty(products)) {
            for (Product product : products) {
                // The extra is cast to Long and unboxed without a null check, so every product
                // must carry a numeric bookPanelColumn.
                Long bookPanelColumn = (Long) product.getExtraValue("bookPanelColumn");

                // Column 1 sets the first panel book and column 2 the second; any other value
                // changes nothing. When two products name the same column the later one wins. The
                // result of findById is passed to the setter without a null check.
                switch (bookPanelColumn.intValue()) {
                    case 1:
                        VerseBook book1 = VerseBook.findById(product.getItemId());
                        UserSettings.getInstance().setBookPanelFirstBook(book1);
                        break;
                    case 2:
                        VerseBook book2 = VerseBook.findById(product.getItemId());
                        UserSettings.getInstance().setBookPanelSecondBook(book2);
                        break;
                }
            }

            for (Product product : products) {
                // Both extras are unboxed, so each product must carry them as non-null Boolean
                // values.
                boolean isWordTranslation = ((boolean) (Boolean) product.getExtraValue("isWordTranslation"));
                boolean isWordTransliteration = ((boolean) (Boolean) product.getExtraValue("isWordTransliteration"));
                if (isWordTranslation) {
                    WordBook book = WordBook.findById(product.getItemId());
                    UserSettings us = UserSettings.getInstance();
                    // A book that is not found is skipped and the previous setting is kept. When
                    // several products match, the last book found is the one stored.
                    if (book != null) {
                        us.setLong("quranWordsTranslationBookId", book.getId());
                    }
                }

                if (isWordTransliteration) {
                    WordBook book = WordBook.findById(product.getItemId());
                    UserSettings us = UserSettings.getInstance();
                    if (book != null) {
                        us.setLong("quranWordsTransliterationBookId", book.getId());
                    }
                }
            }
        }

        // Each purchase is saved locally in turn, and the result of save is not checked here.
        List<Purchase> purchases = apiResponse.getEntityList(Purchase.class, "purchases");
        if (!ListUtils.isEmpty(purchases)) {
            for (Purchase pur : purchases) {
                pur.save(Entity.EMPTY);
            }
        }

        if (this.callback != null) {
            // The callback gets the same parsed list, even when it is empty.
            this.callback.onSuccess(products);
        }

    }
}
