/*
 * Compares dotted version strings numerically, part by part, treating missing trailing parts as
 * zero.
 */
package io.bayan.quran.app;

/**
 * Version comparison helpers.
 */
public abstract class VersionUtils {
    static boolean isOlderVersion(String currentVersion, String latestVersion) {
        // A null current version or an exact string match means not older.
        if (currentVersion == null || currentVersion.equals(latestVersion)) {
            return false;
        }

        final String[] currentParts = currentVersion.split("\\.");
        final String[] latestParts = latestVersion.split("\\.");

        final int partsSize = Math.max(currentParts.length, latestParts.length);
        for (int i = 0; i < partsSize; i++) {
            // Non-numeric parts make parseInt throw NumberFormatException.
            final int currentVal = i < currentParts.length ? Integer.parseInt(currentParts[i]) : 0;
            final int newVal = i < latestParts.length ? Integer.parseInt(latestParts[i]) : 0;

            // The first differing part decides
            if (currentVal != newVal) {
                // Example: 1.2 against 1.10 compares 2 with 10 and returns true; 1.0 against 1
                // pads the missing part to 0, finds no difference and returns false.
                return currentVal < newVal;
            }
        }

        return false;
    }
}
