/*
 * Points the application's sourceDir at packages built on the spot and checks that verifySignature
 * returns false, without throwing, for each of three cases. The cases are a jar with no
 * classes.dex, a jar with an unsigned classes.dex, and a path to no file. The test also checks
 * that hasHookFramework reports false on this host.
 */
package com.teldatec.core.security;

import static org.junit.Assert.assertFalse;

import android.content.pm.ApplicationInfo;

import com.teldatec.core.app.BayanQuranApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tamper check: a package whose signature cannot be verified counts as tampered, and nothing throws. */
@RunWith(RobolectricTestRunner.class)
public class SignatureVerifierTest {

    @Test
    public void packagesWithoutAVerifiableSignatureFailTheCheck() throws Exception {
        // The same ApplicationInfo object is changed before each check, so every check runs
        // against the package assigned just before it.
        ApplicationInfo info = BayanQuranApplication.getInstance().getApplicationInfo();
        // without classes.dex, as this host's package is; then with an unsigned one
        info.sourceDir = packageWith("AndroidManifest.xml");
        assertFalse(SignatureVerifier.verifySignature());
        info.sourceDir = packageWith("classes.dex");
        assertFalse(SignatureVerifier.verifySignature());
        // a package that cannot be read
        info.sourceDir = new File("target/no-such-package.apk").getPath();
        assertFalse(SignatureVerifier.verifySignature());
        assertFalse(SignatureVerifier.hasHookFramework());
    }

    /**
     * Writes a jar under target with one entry of the given name holding 2048 zero bytes and no
     * signature files, and returns its path. Each call makes a new temp file, so the two packages
     * never overwrite each other.
     */
    private static String packageWith(String entry) throws Exception {
        File apk = File.createTempFile("package", ".apk", new File("target"));
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(apk))) {
            out.putNextEntry(new JarEntry(entry));
            out.write(new byte[2048]);
        }
        return apk.getPath();
    }
}
