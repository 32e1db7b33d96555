/*
 * Holds the working state of one ihda being composed: the ihda, its recipient entries, a campaign,
 * an image, a chosen product pack and the current price. The no-argument constructor starts a new
 * draft; the other loads an existing ihda's user ihdas, first campaign and image. validateEntry
 * marks an entry VALIDATING and asks IhdaPurchaser whether the recipient accepts the product, then
 * updates the state when the answer arrives. Listeners hear each entry state change and each price
 * change. saveIhdaItem and saveUserIhdas delete the ihda's stored rows and save new ones built
 * from the pack and the entries.
 */
package io.bayan.quran.ihda;

import io.bayan.common.entity.Entity;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.util.StringUtils;
import io.bayan.common.callback.ValueCallback;
import io.bayan.quran.entity.Ihda;
import io.bayan.quran.entity.IhdaCampaign;
import io.bayan.quran.entity.IhdaImage;
import io.bayan.quran.entity.IhdaImageTemplate;
import io.bayan.quran.entity.IhdaItem;
import io.bayan.quran.entity.ProductPack;
import io.bayan.quran.entity.UserIhda;
import io.bayan.quran.user.Product;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class IhdaManager {

    /**
     * Listeners receive an entry on each state change during validation, and the new price
     * whenever setPack gets a non-null pack.
     */
    public static interface IhdaListener {
        public void onEntryChanged(IhdaEntry entry);
        public void onPriceChanged(double price);
    }

    /**
     * Created lazily by addListener, so null means no listener was ever added.
     */
    private Set<IhdaListener> listeners;

    public Ihda ihda;
    public List<IhdaEntry> entries;
    public IhdaCampaign campaign;
    public IhdaImage image;
    public ProductPack pack;
    /**
     * Starts at the secondary product's price; setPack replaces it with the price of the pack's
     * product2.
     */
    private double price;

    // ====== creation ====== //

    public boolean initialized;

    public IhdaManager(){
        ihda = new Ihda();
        entries = new ArrayList<>();
        campaign = new IhdaCampaign();
        price = Product.getSecondaryProduct().getPrice();
        image = new IhdaImage();
        // Every manager starts with a new image that uses the first template
        // IhdaImageTemplate.findFirst returns.
        image.setTemplate(IhdaImageTemplate.findFirst());

    }



    /**
     * Starts from the same defaults as the no-argument constructor, then replaces them with what
     * is stored for the given ihda.
     */
    public IhdaManager(Ihda i) {
        ihda = new Ihda();
        entries = new ArrayList<>();
        campaign = new IhdaCampaign();
        price = Product.getSecondaryProduct().getPrice();
        image = new IhdaImage();
        image.setTemplate(IhdaImageTemplate.findFirst());

        ihda = i;
        pack = ihda.getProductPack();

        List<UserIhda> userIhdas = UserIhda.listByIhda(ihda);
        // A null result from either lookup is treated as an empty list.
        if (userIhdas == null) userIhdas = new ArrayList<>();

        List<IhdaCampaign> campaigns = IhdaCampaign.findByIhda(ihda);
        if (campaigns == null) campaigns = new ArrayList<>();
        // Only the first stored campaign is kept; with none, the new default campaign stays.
        if (!ListUtils.isEmpty(campaigns)) campaign = campaigns.get(0);

        // applyImage and buildEntries both read the same loaded list of user ihdas.
        applyImage(userIhdas);
        buildEntries(userIhdas);

        hasUnsavedChanges();

        initialized = true;
    }

    // ====== logic ====== //

    public final void setPack(ProductPack p){
        pack = p;
        // A null pack is stored, but it leaves the price unchanged and notifies nobody.
        if(pack != null) {
            Logger.debug("ihda pack has set with amout %d", pack.getAmount());
            price = p.getProduct2().getPrice();
            if(listeners != null)
                for(final IhdaListener listener : new HashSet<>(listeners)){
                    if(listener != null) listener.onPriceChanged(price);
                }
        }
    }

    public void validateEntry(final IhdaEntry entry) {
        final String email = entry.userIhda.getEmailAddress();
        final String phone = entry.userIhda.getPhoneNumber();
        final String facebookId = entry.userIhda.getFacebookId();

        // The entry is marked and announced before the remote check starts, so listeners see
        // VALIDATING first.
        entry.state = IhdaStatus.VALIDATING;

        notifyListeners(entry);

        // pack must be set before this call; with a null pack this throws before any request.
        final Product product = pack.getProduct();

        IhdaPurchaser.getInstance().checkAcceptsIhda(email, phone, facebookId, product, new ValueCallback(){
            @Override
            public void onSuccess(Object object) {
                Boolean valid = (Boolean) object;
                // The answer is applied only while isDuplicate reports a match for the entry in
                // entries. That holds while the entry, or another with the same email, phone or
                // Facebook id, is in the list; otherwise the answer is dropped.
                if (isDuplicate(entry)) {
                    if (valid) entry.state = IhdaStatus.VALID;
                    else entry.state = IhdaStatus.INVALID;
                    notifyListeners(entry);
                }
            }

            @Override
            public void onError(Exception exception) {
                // On failure, while the entry still matches, the error is logged and the same
                // check is sent again after a one-second pause with this same callback. Each
                // failure therefore leads to another try, and the sleep blocks the thread that
                // delivers the error.
                if (isDuplicate(entry)) {
                    Logger.error(exception, "userAccepsIhda failed. Email: %s. Phone: %s. Facebook: %s", email, phone, facebookId);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Logger.errorException(e);
                    }

                    IhdaPurchaser.getInstance().checkAcceptsIhda(email, phone, facebookId, product, this);
                }
            }
        });
    }

    public final void validateAll() {
        if(!ListUtils.isEmpty(entries))
            for (IhdaEntry ihdaEntry : entries) {
                // Each entry is checked on its own, and its result arrives through its own
                // callback.
                validateEntry(ihdaEntry);
            }
    }

    public final boolean isDuplicate(IhdaEntry entry) {
        UserIhda user = entry.userIhda;

        if (entry == null || user == null) return false;

        // The entry is compared with every item, itself included, so an entry in the list with at
        // least one non-empty email, phone or Facebook id matches itself.
        for (IhdaEntry item : entries) {
            UserIhda itemUser = item.userIhda;

            if (item == null || itemUser == null) continue;

            // A field counts only when both sides are non-empty. For example, two entries with
            // empty emails but equal phone numbers match on the phone check.
            if (!StringUtils.isNullOrEmpty(itemUser.getEmailAddress()) && !StringUtils.isNullOrEmpty(user.getEmailAddress())) {
                if (itemUser.getEmailAddress().equals(user.getEmailAddress()))
                    return true;
            }

            if (!StringUtils.isNullOrEmpty(itemUser.getPhoneNumber()) && !StringUtils.isNullOrEmpty(user.getPhoneNumber())) {
                if (itemUser.getPhoneNumber().equals(user.getPhoneNumber()))
                    return true;
            }

            if (!StringUtils.isNullOrEmpty(itemUser.getFacebookId()) && !StringUtils.isNullOrEmpty(user.getFacebookId())) {
                if (itemUser.getFacebookId().equals(user.getFacebookId()))
                    return true;
            }
        }

        return false;
    }

    public final boolean hasEntryInState(IhdaStatus status) {
        boolean result = false;
        // Stops at the first entry in the given state; an empty entries list yields false.
        for (IhdaEntry ihdaEntry : entries) {
            if (ihdaEntry.state == status) {
                result = true;
                break;
            }
        }
        return result;
    }

    public final boolean hasUnsavedChanges(){
        // With no ihda the result is true and nothing is deleted.
        boolean result = ihda == null;
        if(ihda != null){
            // Deletes from storage the ihda and then its items, the current image, its user ihdas
            // and the campaign. The result is true if any of these deletes returned true.
            result = ihda.delete();
            List<IhdaItem> ihdaItems = IhdaItem.findByIhda(ihda);
            if(!ListUtils.isEmpty(ihdaItems)){
                for(IhdaItem ihdaItem : ihdaItems) result |= ihdaItem.delete();
            }
            if(image != null) result |= image.delete();
            List<UserIhda> entries = UserIhda.listByIhda(ihda);
            if(!ListUtils.isEmpty(entries)){
                for(UserIhda entry : entries) result |= entry.delete();
            }
            if(campaign != null) result |= campaign.delete();
        }
        return result;
    }

    // ====== saving ====== //

    public boolean saveIhdaItem(){
        List<IhdaItem> ihdaItems = IhdaItem.findByIhda(ihda);
        // The ihda's existing items are deleted first, so when the deletes and the save succeed it
        // ends up with only the new item for the pack's product.
        for(IhdaItem ihdaItem : ihdaItems) ihdaItem.delete();
        IhdaItem ihdaItem = new IhdaItem();
        ihdaItem.setIhda(ihda);
        ihdaItem.setProduct(pack.getProduct());
        return ihdaItem.save(Entity.EMPTY);
    }

    public boolean saveUserIhdas(){
        List<UserIhda> userIhdas = UserIhda.listByIhda(ihda);
        // Stored user ihdas are deleted before the current entries are saved, so the stored set
        // follows entries.
        for(UserIhda entry : userIhdas) entry.delete();

        IhdaImage reusedImage = image;
        boolean flag = true;

        for(IhdaEntry entry : entries) {
            UserIhda userIhda = entry.userIhda;
            userIhda.setIhda(ihda);
            // Every entry is linked to the same image object.
            userIhda.setIhdaImage(reusedImage);

            flag &= userIhda.save(Entity.EMPTY);
            // flag stays false after the first failed save, so the loop stops at that entry.
            if (!flag) break;
        }
        if(flag){
            
        } else {
            // roll back every entry once one of them fails to save
            for(IhdaEntry entry : entries) entry.userIhda.delete();
            return false;
        }

        return true;
    }

    // ====== helpers ====== //

    private void applyImage(List<UserIhda> userIhdas) {
        // When several user ihdas carry an image, the last one in the list wins; with none, the
        // default image stays.
        if(!ListUtils.isEmpty(userIhdas))
            for (UserIhda entry : userIhdas) {
                IhdaImage image = entry.getIhdaImage();
                if (image != null) {
                    this.image = image;
                }
            }
    }

    private void buildEntries(List<UserIhda> userIhdas) {
        // A fresh list replaces entries, and each loaded user ihda starts UNDETERMINED until it is
        // validated.
        entries = new ArrayList<>();
        if(!ListUtils.isEmpty(userIhdas))
            for (UserIhda entry : userIhdas) {
                IhdaEntry ihdaEntry = new IhdaEntry(entry);
                ihdaEntry.state = IhdaStatus.UNDETERMINED;
                entries.add(ihdaEntry);
            }
    }

    // ====== event handler ====== //

    public final void addListener(IhdaListener listener){
        // The set is created on the first registration; adding the same listener twice keeps one
        // copy.
        if(listeners == null) listeners = new HashSet<>();
        listeners.add(listener);
    }

    protected final void notifyListeners(IhdaEntry entry){
        if(listeners != null){
            // A copy is iterated so listeners may be added during the callback, and null listeners
            // are skipped.
            for(final IhdaListener listener : new HashSet<>(listeners)){
                if(listener != null) listener.onEntryChanged(entry);
            }
        }
    }

}
