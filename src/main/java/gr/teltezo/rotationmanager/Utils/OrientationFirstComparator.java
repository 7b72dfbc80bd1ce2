/*
 * Orders app-list rows, which are HashMaps holding the package under "key", so that an app with a
 * portrait or landscape flag comes before an app with neither.
 */
package gr.teltezo.rotationmanager.Utils;

import gr.teltezo.rotationmanager.RotationManager;

import java.util.Comparator;
import java.util.HashMap;

public final class OrientationFirstComparator implements Comparator {

    @Override
    public final int compare(Object o1, Object o2) {
        String key1 = (String) ((HashMap<String, Object>) o1).get("key");
        String key2 = (String) ((HashMap<String, Object>) o2).get("key");
        // Example: A has only the landscape flag (false) and B has no flag, so compare(A, B) is
        // -1. compare(B, A) passes this check and returns 1 from the next one. Two flagged apps,
        // or two unflagged apps, compare as 0.
        if ((RotationManager.isAppOrientationAllowed(key1, false) || RotationManager.isAppOrientationAllowed(key1, true)) &&
                !RotationManager.isAppOrientationAllowed(key2, false) && !RotationManager.isAppOrientationAllowed(key2, true)) {
            return -1;
        }
        if ((RotationManager.isAppOrientationAllowed(key2, false) || RotationManager.isAppOrientationAllowed(key2, true)) &&
                !RotationManager.isAppOrientationAllowed(key1, false) && !RotationManager.isAppOrientationAllowed(key1, true)) {
            return 1;
        }
        return 0;
    }
}
