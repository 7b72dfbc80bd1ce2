/*
 * Orders app entries, each a HashMap, by the String under the "appname" key, ignoring case, and
 * reduces the result to -1, 0 or 1.
 */
package gr.teltezo.rotationmanager.Utils;

import java.util.Comparator;
import java.util.HashMap;

public final class AppNameComparator implements Comparator {

    private static String KEY_FIELD = "key";
    private static String IMAGE_FIELD = "image";
    private static String APPNAME_FIELD = "appname";

    @Override
    public final int compare(Object app0, Object app1) {
        int i;
        String fst = (String) ((HashMap) app0).get(APPNAME_FIELD);
        String snd = (String) ((HashMap) app1).get(APPNAME_FIELD);
        // Both entries need a non-null String under that key. For example, "camera" against
        // "Browser" gives a positive result and so returns 1.
        int result = fst.compareToIgnoreCase(snd);
        if (result < 0) {
            i = -1;
        } else if (result == 0) {
            i = 0;
        } else {
            i = 1;
        }
        return i;
    }
}
