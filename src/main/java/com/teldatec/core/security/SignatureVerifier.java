/*
 * Package-integrity checks used by DeviceGuard. One reads the classes.dex entry of the installed
 * package to get its signer certificates and checks the first of them. The other probes for a
 * named class. Both log what they find and report results as booleans instead of throwing.
 */
package com.teldatec.core.security;

import android.content.Context;

import com.teldatec.core.app.BayanQuranApplication;

import io.bayan.common.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

final class SignatureVerifier {
    /**
     * Passes only when the first certificate verifies against its own public key. Each of the
     * listed checked exceptions is logged and gives false.
     */
    public static boolean verifySignature() {
        boolean result = false;
        Certificate[] certs = loadCertificates();
        // a package that cannot be read gives no certificates and fails the check
        if (certs == null) {
            return false;
        }
        try {
            certs[0].verify(certs[0].getPublicKey());
            result = true;
        } catch (InvalidKeyException e) {
            Logger.error(e.getMessage());
        } catch (CertificateException e) {
            Logger.error(e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            Logger.error(e.getMessage());
        } catch (NoSuchProviderException e) {
            Logger.error(e.getMessage());
        } catch (SignatureException e) {
            Logger.error(e.getMessage());
        }
        return result;
    }

    private static Certificate[] loadCertificates() {
        Context ctx = BayanQuranApplication.getInstance();
        Certificate[] certs = null;
        int BUFF_SIZE = 1024;
        byte[] readBuffer = new byte[BUFF_SIZE];

        try {
            // Opens the installed package as a jar. A missing classes.dex entry is raised as an
            // IOException, so it takes the same logged path as read errors and yields null.
            JarFile jf = new JarFile(ctx.getApplicationInfo().sourceDir);
            JarEntry je = jf.getJarEntry("classes.dex");
            if (je == null) {
                throw new IOException("no classes.dex in " + jf.getName());
            }
            InputStream is = jf.getInputStream(je);
            // The entry has to be read completely before its certificates are available
            while (is.read(readBuffer, 0, BUFF_SIZE) != -1) {
            }
            certs = je.getCertificates();
        } catch (IOException e) {
            Logger.error(e.getMessage());
        }
        return certs;
    }

    /**
     * Returns true when a class named smaliHook can be loaded through the caller's class loader,
     * and false when Class.forName throws. The result is not cached here.
     */
    public static boolean hasHookFramework() {
        boolean result = true;
        try {
            Class.forName("smaliHook");
            Logger.info("antiLVLExists OK Exist");
        } catch (ClassNotFoundException e) {
            Logger.info("antiLVLExists IS NOT Exist");
            result = false;
        }
        return result;
    }
}
