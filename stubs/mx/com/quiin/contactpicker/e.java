/*
 * Stand-in for the contact item of the Quiin ContactPicker library (mx.com.quiin.contactpicker,
 * not on Maven Central), under the obfuscated name the app uses: a picked contact whose public
 * field bWh holds its email address or phone number. Items are sorted in a TreeSet by that value.
 * Only the members the app calls are here.
 */
package mx.com.quiin.contactpicker;

import java.io.Serializable;

public class e implements Serializable, Comparable<e> {

    private static final long serialVersionUID = 1L;

    public String bWh;

    @Override
    public int compareTo(e other) {
        if (bWh == null) return other.bWh == null ? 0 : -1;
        return other.bWh == null ? 1 : bWh.compareTo(other.bWh);
    }

    @Override
    public String toString() {
        return String.valueOf(bWh);
    }
}
