// Stand-in for com.amplitude.api.Identify (Amplitude Android SDK, not served): only the member the app
// calls. Collects the user-property operations ({"$set": {name: value}}) as Amplitude does.
package com.amplitude.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Identify {
    final JSONObject userPropertiesOperations = new JSONObject();

    public Identify set(String property, String value) {
        try {
            JSONObject set = userPropertiesOperations.optJSONObject("$set");
            if (set == null) {
                set = new JSONObject();
                userPropertiesOperations.put("$set", set);
            }
            // A repeated property overwrites its value here; the SDK keeps the first operation and
            // ignores the repeat.
            set.put(property, value);
        } catch (JSONException e) {
            // a null property name: Amplitude drops such an operation
        }
        return this;
    }
}
