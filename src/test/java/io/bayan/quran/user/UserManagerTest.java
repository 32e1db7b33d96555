/*
 * Signs a guest in through ServicesTestSupport with the ApiServer running. It then checks what
 * User.getCurrentUser reports: the same user, flagged as a guest and holding an access token.
 */
package io.bayan.quran.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import io.bayan.quran.app.ServicesTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {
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
    public void guestSignInMakesTheGuestTheCurrentUser() throws Exception {
        User user = ServicesTestSupport.signInAsGuest();
        User current = User.getCurrentUser();
        assertNotNull(current);
        // Compared by id, so the check does not depend on both being the same object.
        assertEquals(user.getId(), current.getId());
        assertTrue(current.isGuest());
        assertNotNull(current.getAccessToken());
    }
}
