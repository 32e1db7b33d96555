/*
 * Per-process singleton holding three lazily computed values: a byte array joined from seven
 * constant parts, a device id, and a tamper verdict. Each value is built on its first call and
 * cached in a field. The id comes from the "deviceId" app setting when present, otherwise from
 * hashed network and build identifiers. The verdict combines the two SignatureVerifier checks.
 */
package com.teldatec.core.security;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.teldatec.core.app.BayanQuranApplication;

import io.bayan.quran.app.AppSettings;

import java.util.Locale;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public final class DeviceGuard {
    private byte[] keyBytes;
    private String cachedDeviceId;
    private byte[] deviceIdBytes;
    private final Context mContext = BayanQuranApplication.getInstance();
    /**
     * null means not yet checked; once set, the verdict holds for the life of the instance.
     */
    private Boolean tampered = null;
    private static DeviceGuard instance = new DeviceGuard();

    public static DeviceGuard getInstance() {
        return instance;
    }

    private DeviceGuard() {
    }

    public final byte[] getKeyBytes() {
        // Joins the seven parts in order and encodes them with the platform default charset. An
        // empty cached array is rebuilt the same way.
        if (this.keyBytes == null || this.keyBytes.length == 0) {
            final String part1 = "KEY_PART_1";
            final String part2 = "KEY_PART_2";
            final String part3 = "KEY_PART_3";
            final String part4 = "KEY_PART_4";
            final String part5 = "KEY_PART_5";
            final String part6 = "KEY_PART_6";
            final String part7 = "KEY_PART_7";
            this.keyBytes = String.format("%s%s%s%s%s%s%s", part1, part2, part3, part4, part5, part6, part7).getBytes();
        }
        return this.keyBytes;
    }

    /**
     * Tries the cached string, then the cached bytes, then the stored setting, then derivation.
     * The string is cached only when it has at least one byte; otherwise null is returned and the
     * lookup repeats next time.
     */
    public final String getDeviceId() {
        if (this.cachedDeviceId != null) {
            return this.cachedDeviceId;
        }

        byte[] deviceIdBytes;
        if (this.deviceIdBytes == null || this.deviceIdBytes.length <= 0) {
            String storedDeviceId = AppSettings.getInstance().getString("deviceId", null);
            if (storedDeviceId != null) {
                this.deviceIdBytes = storedDeviceId.getBytes();
                deviceIdBytes = this.deviceIdBytes;
            } else {
                // No stored id: derive one from an MD5 hash of hardware identifiers
                StringBuilder deviceIdBuilder = new StringBuilder("");
                WifiManager wifiManager = (WifiManager) this.mContext.getSystemService("wifi");
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                // Locale.ENGLISH keeps the lowercased text independent of the user's locale. A
                // null MAC address drops its line, which changes the hash.
                deviceIdBuilder.append(wifiInfo.getMacAddress() != null ? wifiInfo.getMacAddress().toLowerCase(Locale.ENGLISH) + "\n" : "");
                deviceIdBuilder.append(Build.BOARD.toLowerCase(Locale.ENGLISH) + '\n');
                deviceIdBuilder.append(Build.CPU_ABI.toLowerCase(Locale.ENGLISH) + '\n');
                deviceIdBuilder.append(Build.DEVICE.toLowerCase(Locale.ENGLISH) + '\n');
                deviceIdBuilder.append(Build.HARDWARE.toLowerCase(Locale.ENGLISH) + '\n');
                deviceIdBuilder.append(Build.MANUFACTURER.toLowerCase(Locale.ENGLISH) + '\n');
                deviceIdBuilder.append(Build.MODEL.toLowerCase(Locale.ENGLISH) + '\n');
                deviceIdBuilder.append(Build.PRODUCT.toLowerCase(Locale.ENGLISH) + '\n');
                deviceIdBuilder.append(Build.SERIAL.toLowerCase(Locale.ENGLISH));

                // The 16-byte MD5 digest becomes a 32-character lowercase hex string.
                this.deviceIdBytes = new String(Hex.encodeHex(DigestUtils.md5(deviceIdBuilder.toString()))).getBytes();
                deviceIdBytes = this.deviceIdBytes;
            }
        } else {
            deviceIdBytes = this.deviceIdBytes;
        }

        if (deviceIdBytes != null && deviceIdBytes.length > 0) {
            this.cachedDeviceId = new String(deviceIdBytes);
        }
        return this.cachedDeviceId;
    }

    public final boolean isTampered() {
        // The hook check runs first and, when it finds a hook class, skips the signature check.
        if (this.tampered == null) {
            if (SignatureVerifier.hasHookFramework() || !SignatureVerifier.verifySignature()) {
                this.tampered = Boolean.TRUE;
            } else {
                this.tampered = Boolean.FALSE;
            }
        }
        return this.tampered.booleanValue();
    }
}
