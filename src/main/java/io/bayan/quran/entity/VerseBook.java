/*
 * Adds verse-book behaviour on top of the generated entity: a verse book is active only when its
 * file exists locally, and its product, product priority and download URL all depend on the book
 * id and the login state. sortDescending orders books by product priority, and searchContent runs
 * a paged LIKE search over VerseContent scoped to this book.
 */
package io.bayan.quran.entity;

import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.entity.EntityCursor;
import io.bayan.common.entity.annotations.Exclude;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.sql.QueryBuilder;
import io.bayan.common.util.Joiner;
import io.bayan.common.util.ListUtils;
import io.bayan.quran.book.Book;
import io.bayan.quran.download.DownloadUrls;
import io.bayan.quran.entity.base.VerseBookEntity;
import io.bayan.quran.resource.ResourceLocator;
import io.bayan.quran.service.billing.ProductType;
import io.bayan.quran.user.Product;
import io.bayan.quran.user.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@Exclude(ids = {1, 3, 4})
public class VerseBook extends VerseBookEntity implements Book {

    public static final List<Long> mediumBookIds =
            new ArrayList<>(Arrays.asList(13L, 15L, 16L));

    public static final List<Long> longBookIds =
            new ArrayList<>(Arrays.asList(72L, 79L, 81L, 96L, 101L, 102L));


    public static final List<Integer> shortBookIds = Arrays.asList(17, 77);

    // Id 17 is also the book Verse.getText reads verse text from.
    public static VerseBook getDefault() {
        return findById(17L);
    }

    public static void sortDescending(List<VerseBook> list) {
        if (!ListUtils.isEmpty(list)) {
            // Reversing the ascending priority comparator puts the highest priority first, e.g.
            // priorities 2, 5, 3 sort as 5, 3, 2.
            Collections.sort(list, Collections.reverseOrder(new Comparator<VerseBook>() {
                @Override
                public final int compare(VerseBook lhs, VerseBook rhs) {
                    if (lhs == null) {
                        return -1;
                    }
                    if (rhs == null) {
                        return 1;
                    }
                    // A positive difference, e.g. 5 - 2 = 3, ranks lhs above rhs once the order is
                    // reversed.
                    return (int) (lhs.getProduct().getPriority() - rhs.getProduct().getPriority());
                }
            }));
        }
    }

    @Override
    public final boolean isActive() {
        // Being active depends only on the resolved file being on disk, not on any purchase
        // record.
        String verseBookPath = ResourceLocator.getInstance().getVerseBookFile(this);
        return new java.io.File(verseBookPath).exists();
    }

    public final String getLocalizedName() {
        return getAuthor().getLocalizedName(this.getLanguage());
    }

    @Override
    public final Product getProduct() {
        return Product.findByTypeAndId(ProductType.VERSE_BOOK, getId());
    }

    /**
     * Check if this is one of the special built-in books
     */
    public final boolean isSpecial() {
        return getId() == 4L || getId() == 17L;
    }

    /**
     * Returns the download url for this book.
     */
    @Override
    public final String getDownloadUrl() {
        // Signed-out users get the plain book URL; signed-in users get the purchased-book URL.
        if (!User.isLoggedIn()) {
            return DownloadUrls.getInstance().getBookDownloadUrl(this);
        }
        return DownloadUrls.getInstance().getPurchasedBookDownloadUrl(this);
    }

    public final EntityCursor<VerseContent> searchContent(String wordCsv) {
        List<String> splitWords = Arrays.asList(wordCsv.split(" "));
        // Joining with % means "a b" becomes the pattern %a%b%, which matches both words in that
        // order with any text between them.
        String terms = Joiner.of("%").join(splitWords);

        QueryBuilder query = QueryBuilder.selectFrom(VerseContent.class.getSimpleName())
                .where().like("content", "%" + terms + "%");
        return EntityStore.getInstance().paginate(VerseContent.class, query, true, new Entity[]{this});
    }

    @Override
    public final String getCacheKey() {
        return this.getName();
    }
}
