/*
 * Holds a user id and key, parsed from and rebuilt into the "<userId>-<key>" text form, and
 * serializes itself through the registry's response formatter.
 */
package io.bayan.common.service.auth;

import io.bayan.common.registry.ServiceRegistry;

public final class UserKey {
    public String key;
    public int userId;

    // Parses "<userId>-<key>"; returns null when the text does not have that form.
    public static UserKey parse(String idString) {
        if (idString.contains("-")) {
            String[] splits = idString.split("-", 2);
            if (splits.length == 2) {
                int userId;
                try {
                    // Text that starts with a hyphen leaves an empty first part, so this parse
                    // fails and null is returned.
                    userId = Integer.parseInt(splits[0]);
                } catch (NumberFormatException e) {
                    return null;
                }
                // Only the first hyphen splits, so "12-a-b" gives id 12 and key "a-b", while "12-"
                // gives an empty key.
                return new UserKey(userId, idString.substring(splits[0].length() + 1));
            }
        }
        return null;
    }

    private UserKey(int userId, String key) {
        this.userId = userId;
        this.key = key;
    }

    public final String getId() {
        return String.valueOf(userId) + "-" + key;
    }

    public final String serialize() {
        return ServiceRegistry.services.getResponseFormatter().format(this);
    }

    @Override
    public final String toString() {
        return serialize();
    }
}
