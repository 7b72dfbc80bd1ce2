/*
 * Reuses AboutActivity's whole screen and changes only the string it shows, through the textId
 * override.
 */
package gr.teltezo.rotationmanager;

import com.spydiko.rotationmanagerpremium.R;

/**
 * The licence notices of the libraries the app ships.
 */
public class LicenseActivity extends AboutActivity {

    @Override
    int textId() {
        return R.string.license_text;
    }
}
