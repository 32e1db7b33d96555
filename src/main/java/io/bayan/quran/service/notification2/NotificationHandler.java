/*
 * Routes incoming notification maps through one shared singleton. handle rejects an empty map, a
 * missing userId, a notification for someone other than the current user, and a type that names no
 * NotificationType. It then acts on the type: a gift notification stores its id, and a waitlist
 * notification checks the current user again. getLongValue converts map values of several types to
 * long and falls back to 0.
 */
package io.bayan.quran.service.notification2;

import com.google.common.base.Strings;

import io.bayan.common.util.Logger;
import io.bayan.common.util.MapUtils;
import io.bayan.quran.user.User;

import java.util.Map;

public final class NotificationHandler
{
    /**
     * Created eagerly, so every caller shares the same instance and its giftId field.
     */
    private static NotificationHandler INSTANCE = new NotificationHandler();

    public static NotificationHandler getInstance()
    {
        return INSTANCE;
    }

    private NotificationHandler()
    {
    }

    /**
     * Ends with a warning when a required key is missing or the type is invalid, but ends silently
     * when nobody is logged in or the ids differ; PRAYER_TIMES matches no case and does nothing.
     */
    public final void handle(Map notification)
    {
        if (MapUtils.isEmpty(notification))
        {
            Logger.warn("Null or empty notifcation data");
            return;
        }
    
        // The userId value must be a String here, because the cast throws ClassCastException for
        // any other type.
        if (Strings.isNullOrEmpty((String) notification.get("userId")))
        {
            Logger.warn("Notifcation data doesn't contain key 'userId'");
            return;
        }

        // A userId string that fails to parse becomes 0, so it can only match a user whose id is
        // 0.
        long notificationUserId = getLongValue(notification, "userId");
        User currentUser = User.getCurrentUser();
        if (currentUser == null || currentUser.getId() != notificationUserId)
            return;

        String typeName = (String) notification.get("type");
        if (Strings.isNullOrEmpty(typeName))
        {
            Logger.warn("Notifcation data doesn't contain key 'type'");
            return;
        }

        NotificationType type;
        try
        {
            // valueOf needs the exact constant name, so "RECEIVED_GIFT" matches while
            // "received_gift" throws.
            type = NotificationType.valueOf(typeName);
        }
        catch (IllegalArgumentException ex)
        {
            // Unknown type names are reported as invalid below
            type = null;
        }
        if (type == null)
        {
            Logger.warn("Invalid notification type: [%s]", typeName);
            return;
        }

        switch (type)
        {
            case RECEIVED_GIFT:
                // Overwrites the previous value each time; a missing or unparsable id stores 0.
                giftId = getLongValue(notification, "id");
                break;

            case USER_PASS_WAITLIST:
                User user = User.getCurrentUser();
                if (user == null)
                {
                    Logger.warn("There is no current user");
                    break;
                }
                User.noOp();

                break;
        }
    }

    /**
     * Checks Long and Integer before other Numbers, and other Numbers are truncated, so 3.9 gives
     * 3. A string that fails to parse returns 0 without logging, while null or any other type logs
     * an error and returns 0.
     */
    private static long getLongValue(Map map, String key)
    {
        Object value = map.get(key);
        long result;
        if (value instanceof Long) result = (long) value;
        else if (value instanceof Integer) result = ((Integer) value).longValue();
        else if (value instanceof Number) result = ((Number) value).longValue();
        else if (value instanceof String)
        {
            result = 0;
            try
            {
                result = Long.parseLong((String) value);
            }
            catch (NumberFormatException ex)
            {
            }
        }
        else
        {
            Logger.error("Invalid value type for key '%s'", key);
            result = 0;
        }

        return result;
    }

    /**
     * Shared by all calls through the singleton and written only when a RECEIVED_GIFT notification
     * is handled.
     */
    private long giftId;
}
