/*
 * Runs against local storage only, and each step needs the one before. The account must exist
 * before it is marked logged in. The device row is stored before the session, and the session is
 * saved under the user just created and points at the mushaf whose file was just copied. The saved
 * session is made current and returned.
 */
package io.bayan.quran.user;

import io.bayan.common.entity.Entity;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.storage.sqlite.ContentValues;
import io.bayan.quran.device.Device;
import io.bayan.quran.entity.Mushaf;
import io.bayan.quran.entity.Session;
import io.bayan.quran.resource.ResourceLocator;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

/**
 * Test setup: a user signed in on this device the way the app's login does it (createLocalAccount,
 * then setLoggedIn, and the device of its response), reading mushaf 1, whose database is put where its download would put it.
 */
public final class LocalSignIn {
    private LocalSignIn() { }

    public static Session signIn(long userId) throws Exception {
        Map<String, Object> values = new HashMap<>();
        values.put("id", userId);
        values.put("roleId", UserRole.REGULAR.getId());
        // The user is loaded from just an id and the regular role, then passed to
        // createLocalAccount.
        User user = UserManager.createLocalAccount(Entity.load(User.class, new ContentValues(values)));
        user.setLoggedIn(true);
        // The login response also carries this device, which the per-user settings are bound to.
        Device.clearCurrent();
        values.clear();
        // The device id is derived from the user id: user 7 gets 701, so each user id gets its own
        // device row.
        values.put("id", userId * 100 + 1);
        values.put("uniqueIdentifier", ServiceRegistry.services.getDeviceInfo().getDeviceId());
        // Saved under Entity.EMPTY, while the session below is saved under the user.
        Entity.load(Device.class, new ContentValues(values)).save(Entity.EMPTY);

        Mushaf mushaf = Mushaf.findById(1L);
        File mushafFile = new File(ResourceLocator.getMushafFile(mushaf));
        mushafFile.getParentFile().mkdirs();
        // The source is read relative to the working directory. REPLACE_EXISTING lets a second
        // call overwrite the first copy, and a missing source makes signIn throw.
        Files.copy(new File("target/databases/mushaf-001.dbx").toPath(), mushafFile.toPath(),
                StandardCopyOption.REPLACE_EXISTING);

        Session session = new Session();
        session.setName("Reading");
        session.setMushaf(mushaf);
        session.save(user);
        // Saved before makeCurrent, so the current session is one stored under the user.
        session.makeCurrent();
        return session;
    }
}
