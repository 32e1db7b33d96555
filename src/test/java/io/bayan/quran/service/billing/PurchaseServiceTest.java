/*
 * Starts a purchase for a signed-in guest through PlayStoreBilling under Robolectric, where the
 * store does not complete it. It waits for the callback, then checks that the purchase failed and
 * that the user did not get the product.
 */
package io.bayan.quran.service.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import io.bayan.common.callback.VoidCallback;
import io.bayan.quran.app.ServicesTestSupport;
import io.bayan.quran.user.Product;
import io.bayan.quran.user.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseServiceTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(8089);
        ServicesTestSupport.freshInstall();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aPurchaseTheStoreDoesNotCompleteLeavesTheUserWithoutTheProduct() throws Exception {
        User user = ServicesTestSupport.signInAsGuest();
        Product pack = Product.findById(60002L);
        // the store is reached from a screen, as SendIhdaFragment hands its activity on
        PlayStoreBilling.getInstance().initHelper(Robolectric.buildActivity(Activity.class).setup().get());
        // A one-element array lets the anonymous callback hand its result out; await polls until
        // that result is not null.
        final Object[] outcome = new Object[1];
        PurchaseService.getInstance().purchase(user, pack, new VoidCallback() {
            @Override public void onSuccess() { outcome[0] = "bought"; }
            @Override public void onError(Exception e) { outcome[0] = e; }
        });
        assertNotNull(ServicesTestSupport.await(() -> outcome[0]));
        // A String would mean onSuccess ran; the exception from onError is what must arrive.
        assertFalse(outcome[0] instanceof String);
        // The failed purchase leaves no product on the user.
        assertFalse(user.hasProduct(pack));
    }
}
