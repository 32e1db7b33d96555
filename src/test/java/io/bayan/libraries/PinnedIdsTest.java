/*
 * Reads by reflection every R.color and R.dimen field whose name starts with "menu_". It checks
 * that each id resolves, in the Robolectric application's resources, to an entry of that name and
 * type.
 */
package io.bayan.libraries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ids that io.bayan.libraries.R fixes for the verse menu resolve to the app's resources of their type and name. */
@RunWith(RobolectricTestRunner.class)
public class PinnedIdsTest {

    @Test
    public void menuIdsResolveToTheirColoursAndDimens() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        int pinned = 0;
        for (Class<?> type : new Class<?>[] {R.color.class, R.dimen.class}) {
            for (Field field : type.getFields()) {
                if (field.getName().startsWith("menu_")) {
                    // The fields are static, so they are read with a null receiver.
                    int id = field.getInt(null);
                    assertEquals(field.getName(), resources.getResourceEntryName(id));
                    // The simple names of the nested classes, "color" and "dimen", are the
                    // resource type names.
                    assertEquals(type.getSimpleName(), resources.getResourceTypeName(id));
                    if (type == R.color.class) {
                        // The colour value is not used; the call only has to resolve, and
                        // Resources throws if the id has no colour.
                        resources.getColor(id, null);
                    } else {
                        assertTrue(field.getName(), resources.getDimension(id) >= 0);
                    }
                    pinned++;
                }
            }
        }
        // The total over both classes must be 8, so a removed or renamed menu field fails the test
        // instead of being skipped.
        assertEquals(8, pinned);
    }
}
