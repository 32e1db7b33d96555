/*
 * Holds SkuDetails and StorePurchase entries in two string-keyed maps, and collects the product
 * ids of stored purchases whose type matches a given item type.
 */
package io.bayan.quran.service.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Inventory {

    Map<String, SkuDetails> details = new HashMap<>();
    Map<String, StorePurchase> purchases = new HashMap<>();

    Inventory() {}

    /**
     * Ids follow HashMap iteration, so their order is unspecified.
     */
    final List<String> getIdsByType(String itemType) {
        List<String> ids = new ArrayList<>();
        for (StorePurchase purchase : purchases.values()) {
            if (purchase.type.equals(itemType)) {
                ids.add(purchase.productId);
            }
        }
        return ids;
    }
}
