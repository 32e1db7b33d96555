/*
 * Maps a stored user record to typed accessors and loads the objects tied to it when asked.
 * Purchases, products and user ihdas come back as lists queried by this user, and the role is
 * resolved from roleId. Each relation has its own static cache flag: with the flag off every
 * getter call queries again, and with it on the first result is kept in a field until onEvicted
 * clears it. The list getters cast this to User, so the concrete instance must be a User or the
 * cast throws.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.util.Logger;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.quran.entity.Purchase;
import io.bayan.quran.entity.UserIhda;
import io.bayan.quran.user.Product;
import io.bayan.quran.user.User;
import io.bayan.quran.user.UserRole;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class UserEntity extends Entity implements Evictable {

    private static final Map<String, ColumnType> memberTypes;
    /**
     * These flags are static and default to false, so by default nothing is kept, and changing one
     * affects every instance.
     */
    protected static boolean cachePurchases = false;
    protected static boolean cacheProducts = false;
    protected static boolean cacheUserIhdas = false;
    protected static boolean cacheReferrerUser = false;
    protected static boolean cacheRole = false;

    static {
        memberTypes = new HashMap<String, ColumnType>();
        memberTypes.put("id", ColumnType.LONG);
        memberTypes.put("referrerUserId", ColumnType.LONG);
        memberTypes.put("roleId", ColumnType.LONG);
        memberTypes.put("facebookId", ColumnType.STRING);
        memberTypes.put("googleId", ColumnType.STRING);
        memberTypes.put("emailAddress", ColumnType.STRING);
        memberTypes.put("phoneNumber", ColumnType.STRING);
        memberTypes.put("firstName", ColumnType.STRING);
        memberTypes.put("lastName", ColumnType.STRING);
        memberTypes.put("accessToken", ColumnType.STRING);
        memberTypes.put("inviteCode", ColumnType.STRING);
        memberTypes.put("master", ColumnType.BOOLEAN);
        memberTypes.put("createdDate", ColumnType.DATE);
        memberTypes.put("modifiedDate", ColumnType.DATE);
    }

    /**
     * Per-instance holders for loaded relations; only the getters with caching on or setRelation
     * fill them, and eviction nulls them.
     */
    private List<UserIhda> userIhdas;
    private List<Purchase> purchases;
    private List<Product> products;
    private User referrerUser;
    private UserRole role;

    /**
     * Returns every stored User; being static, it needs no instance.
     */
    public static List<User> listAll() {
        return EntityStore.getInstance().findAll(User.class);
    }

    public static User findById(long id) {
        return EntityStore.getInstance().findById(User.class, id);
    }

    /**
     * Unlike getRole, a held list is used only while cachePurchases is on; with the flag off the
     * field is ignored and the purchases are queried afresh on each call.
     */
    public final List<Purchase> getPurchases() {
        List<Purchase> value;

        if (cachePurchases) {
            // A null field means not yet loaded; the first list returned is reused on later calls
            // until onEvicted clears it.
            if (this.purchases == null) {
                this.purchases = Purchase.getPurchasesByUser((User) this);
            }

            value = this.purchases;
        } else {
            value = Purchase.getPurchasesByUser((User) this);
        }

        return value;
    }

    public final List<Product> getProducts() {
        List<Product> value;

        if (cacheProducts) {
            if (this.products == null) {
                this.products = Product.getProductsByUser((User) this);
            }

            value = this.products;
        } else {
            value = Product.getProductsByUser((User) this);
        }

        return value;
    }

    /**
     * Follows the same caching rule as getPurchases, keyed by cacheUserIhdas, and queries through
     * UserIhda.listByUser on this user.
     */
    public final List<UserIhda> getUserIhdas() {
        List<UserIhda> value;

        if (cacheUserIhdas) {
            if (this.userIhdas == null) {
                this.userIhdas = UserIhda.listByUser((User) this);
            }

            value = this.userIhdas;
        } else {
            value = UserIhda.listByUser((User) this);
        }

        return value;
    }

    /**
     * A role already held in the field wins regardless of cacheRole; otherwise a null roleId gives
     * null, and a present one is resolved through UserRole.fromId and stored only when caching is
     * on.
     */
    public final UserRole getRole() {
        UserRole value = null;

        if (this.role != null) {
            /**
             * retrieve the cached lazy entity
             */
            value = this.role;
        } else {
            Long id = this.getLong("roleId", (Long) null);

            if (id != null) {
                if (cacheRole) {
                    // cache the object for future use

                    if (this.role == null) {
                        this.role = UserRole.fromId(id);
                    }

                    value = this.role;
                } else {
                    // just return the object with out caching it
                    value = UserRole.fromId(id);
                }
            }
        }

        return value;
    }

    public final String getFacebookId() {
        return this.getString("facebookId", null);
    }

    public final String getGoogleId() {
        return this.getString("googleId", null);
    }

    public final String getEmailAddress() {
        return this.getString("emailAddress", null);
    }

    public final void setEmailAddress(String value) {
        setString("emailAddress", value);
    }

    public final String getPhoneNumber() {
        return this.getString("phoneNumber", null);
    }

    public final String getFirstName() {
        return this.getString("firstName", null);
    }

    public final void setFirstName(String value) {
        setString("firstName", value);
    }

    public final String getLastName() {
        return this.getString("lastName", null);
    }

    public final void setLastName(String value) {
        setString("lastName", value);
    }

    public final String getAccessToken() {
        return this.getString("accessToken", null);
    }

    public final String getInviteCode() {
        return this.getString("inviteCode", null);
    }

    public final void setMaster(boolean value) {
        setBoolean("master", value);
    }

    @Override
    protected final Map<String, ColumnType> getColumnTypes() {
        return memberTypes;
    }

    @Override
    protected final void setRelation(String memberName, Entity item) {
        // Only referrerUserId is accepted; a preloaded role or any other name is dropped with a
        // warning, so getRole still resolves the role from roleId.
        switch (memberName) {
            case "referrerUserId":
                this.referrerUser = (User) item;
                break;
            default:
                Logger.warn("No cached member for the given member name!");
                break;
        }
    }

    @Override
    public final void onEvicted() {
        // Clears every held relation, including lists loaded with caching on, so the next getter
        // call queries again.
        this.purchases = null;
        this.products = null;
        this.userIhdas = null;
        this.referrerUser = null;
        this.role = null;
    }
}
