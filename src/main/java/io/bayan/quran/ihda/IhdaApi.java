/*
 * A singleton client that turns ihda operations into HTTP requests through ApiBase.send. The
 * operations are: fetch a user's ihdas, update or report one user ihda, purchase an ihda, check
 * whether a recipient accepts one, and redeem a code. Each method builds a path and a parameter
 * map and passes the caller's EntityCallback to send. purchaseIhda serialises the ihda and its
 * related entities into one nested map via toMaps and attaches each image's local file under its
 * own key. errorCodes is a public list of ihda error code strings.
 */
package io.bayan.quran.ihda;

import io.bayan.common.api.HttpMethod;
import io.bayan.common.api.callback.EntityCallback;
import io.bayan.common.entity.Entity;
import io.bayan.common.service.location.GeoLocation;
import io.bayan.common.util.Logger;
import io.bayan.common.util.MapUtils;
import io.bayan.quran.network.ApiBase;
import io.bayan.quran.entity.Ihda;
import io.bayan.quran.entity.IhdaCampaign;
import io.bayan.quran.entity.IhdaImage;
import io.bayan.quran.entity.IhdaItem;
import io.bayan.quran.entity.UserIhda;
import io.bayan.quran.resource.ResourceLocator;
import io.bayan.quran.service.billing.Purchase2;
import io.bayan.quran.user.Product;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class IhdaApi extends ApiBase {

    public static final String[] errorCodes = new String[] {
            "ERROR_IHDA_APP_SUBSCRIPTION_ALREADY_EXISTS",
            "ERROR_IHDA_CANT_SEND_FREE_IHDA_TO_SELF",
            "ERROR_IHDA_USER_LIMIT_EXCEEDED",
            "ERROR_IHDA_INVALID_CODE",
            "ERROR_IHDA_USER_ALREADY_HAS_IHDA"
    };

    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static IhdaApi instance = new IhdaApi();
    public static IhdaApi getInstance(){
        return instance;
    }
    private IhdaApi(){
    }

    // ====== Get ====== //

    public final void fetchIhdas(GeoLocation geoLocation, EntityCallback callback){
        String path = "/user/ihdas";

        Map<String, Object> params = new HashMap<>();

        // Location is optional: with null, the request carries no parameters at all.
        if (geoLocation != null) {
            params.put("locationLatitude", geoLocation.latitude);
            params.put("locationLongitude", geoLocation.longitude);
        }

        send(path, params, HttpMethod.GET, callback);
    }

    // ====== Put ====== //

    public final void updateUserDecision(UserIhda userIhda, EntityCallback callback) {
        // Example: a user ihda with id 15 gives the path /user/userIhdas/15.
        String path = String.format(Locale.ENGLISH, "/user/userIhdas/%s", userIhda.getId());

        Map<String, Object> params = new HashMap<>();
        // getDecision() must return non-null here, or this line throws before any request is sent.
        params.put("userDecisionId", userIhda.getDecision().getId());

        send(path, params, HttpMethod.PUT, callback);
    }

    public final void reportUserIhda(UserIhda userIhda, EntityCallback callback) {
        String path = String.format(Locale.ENGLISH, "/user/userIhdas/%s/report", userIhda.getId());

        Map<String, Object> params = new HashMap<>();

        send(path, params, HttpMethod.POST, callback);
    }

    public final String getShareUrl(Ihda ihda) {
        // The base address comes from the service.base.url system property, or from the built-in
        // default when that is unset. For example, an ihda with id 7 yields that base followed by
        // /ihdas/7.
        return System.getProperty("service.base.url", "https://api.service.example") + String.format(Locale.ENGLISH, "/ihdas/%s", ihda.getId());
    }


    // ====== Post ====== //

    public final void purchaseIhda(Purchase2 purchase, Ihda ihda, List<IhdaItem> ihdaItems, List<UserIhda> entries, List<IhdaCampaign> campaigns, List<IhdaImage> ihdaImages, EntityCallback callback) {
        String path = "/ihdas/purchase";

        // This changes the caller's own list: it removes the first element equal to
        // IhdaImage.getEmpty(), so that image is neither serialised nor uploaded.
        ihdaImages.remove(IhdaImage.getEmpty());

        Map<String, Object> ihdaInfo = MapUtils.buildMap(false, "ihda", ihda.toMap(),
                "ihdaItems", toMaps(ihdaItems),
                "userIhdas", toMaps(entries),
                "ihdaCampaigns", toMaps(campaigns),
                "ihdaImages", toMaps(ihdaImages)
        );

        Logger.debug("purchase ihda from server with data: %s", ihdaInfo);

        // The nested ihdaInfo map travels as one parameter, with the image files and product
        // fields added beside it.
        Map<String, Object> params = MapUtils.buildMap(false, "ihdaInfo", ihdaInfo);

        for(IhdaImage i : ihdaImages) {
            // Example: an image with id 42 is sent under the key ihdaImage-42.
            String key = String.format(Locale.ENGLISH, "ihdaImage-%s", Long.valueOf(i.getId()).toString());

            // An image with no local file is pointed at its temp path from ResourceLocator. The
            // file is set on the image object itself and is not checked for existence.
            if (i.localFile == null) {
                String path2 = ResourceLocator.getInstance().getIhdaImageTempPath(i);
                File source4 = new File(path2);
                i.localFile = source4;
            }

            params.put(key, i.localFile);
        }

        // Without a store purchase, the product comes from the ihda and no transaction fields are
        // sent.
        if (purchase == null) {
            params.put("productId", ihda.getProduct().getId());
        } else {
            params.put("productId", purchase.getProduct().getId());
            params.put("transactionId", purchase.getOrderId());
            params.put("purchaseToken", purchase.getDeveloperPayload());
        }

        send(path, params, HttpMethod.POST, callback);
    }

    public final void acceptIhda(String email, String phone, String facebookId, Product product, EntityCallback callback ) {
        String path = "/users/acceptsIhda";

        Map<String, Object> params = MapUtils.buildMap(true,
                "emailAddress", email,
                "phoneNumber", phone,
                "emailAddress", facebookId,
                "productId", Long.valueOf(product.getId())
        );

        send(path, params, HttpMethod.GET, callback);
    }

    public final void redeemCode(String code, EntityCallback callback) {
        String path = "/user/redeemIhdaCode";

        Map<String, Object> params = new HashMap<>();
        // The code is sent exactly as the caller gives it.
        params.put("ihdaCode", code);

        send(path, params, HttpMethod.GET, callback);
    }

    // ====== helpers ====== //

    private static List<Map<String,Object>> toMaps(List<? extends Entity> entities){
        // Keeps the order of the entities; an empty list gives an empty list, and a null list
        // throws.
        List<Map<String,Object>> result = new ArrayList<>();
        for(Entity entity : entities) result.add(entity.toMap());
        return result;
    }

}
