/*
 * Orders app-list rows, which are HashMaps holding the package under "key", so that apps with any
 * mode enabled come before apps with none. Pairs that are alike compare as 0, so a stable sort
 * keeps their earlier order.
 */
package gr.teltezo.rotationmanager.Utils;

import gr.teltezo.rotationmanager.RotationManager;

import java.util.Comparator;
import java.util.HashMap;

public final class ModesFirstComparator implements Comparator {

    @Override
    public final int compare(Object obj1, Object obj2) {
        String key1 = (String) ((HashMap<String, Object>) obj1).get("key");
        String key2 = (String) ((HashMap<String, Object>) obj2).get("key");
        if (RotationManager.hasAnyModeEnabled(key1) && !RotationManager.hasAnyModeEnabled(key2)) {
            return -1;
        }
        if (RotationManager.hasAnyModeEnabled(key2) && !RotationManager.hasAnyModeEnabled(key1)) {
            return 1;
        }
        return 0;
    }
}
