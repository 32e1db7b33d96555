/*
 * Turns a billing response code into a "code:description" text; store codes 0 to 8 and the
 * helper's negative codes are kept in two separate tables.
 */
package io.bayan.quran.service.billing;

/**
 * Describes the in-app billing response codes (Play billing API 3, plus the helper's own
 * negative codes).
 */
final class BillingUtils {

    private BillingUtils() {
    }

    /**
     * Both tables are rebuilt by splitting on "/" on every call.
     */
    static String getResponseDescription(int code) {
        String[] storeCodes = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
                + "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
        String[] helperCodes = ("0:OK/-1001:Remote exception during initialization/-1002:Bad response received/"
                + "-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/"
                + "-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/"
                + "-1009:Subscriptions not available/-1010:Invalid consumption attempt").split("/");
        if (code <= -1000) {
            // Helper codes map by offset from -1000: -1003 gives index 3, its description; -1000
            // gives index 0, the OK entry.
            int index = -1000 - code;
            return index >= 0 && index < helperCodes.length ? helperCodes[index] : code + ":Unknown IAB Helper Error";
        }
        // Store codes index directly; 12 or a negative above -1000 give text such as "12:Unknown".
        return code >= 0 && code < storeCodes.length ? storeCodes[code] : code + ":Unknown";
    }
}
