/*
 * One fragment class serves all three tutorial pages and picks its layout from the section_number
 * argument set in newInstance. Page 2 lets the user try the global orientation button and the
 * per-app portrait, landscape and disable toggles. The per-app choices live only in this
 * fragment's boolean fields, while the global state is read and written through RotationManager.
 * Page 3 toggles RotationManager's permanent-notification and service flags and starts or stops
 * OrientationService. onClick handles taps on every page by view id. Long presses go to separate
 * listener classes, which read and write this fragment's package-visible views and flags and then
 * call updatePerAppText or updateGlobalOrientation.
 */
package gr.teltezo.rotationmanager.Utils;

import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.spydiko.rotationmanagerpremium.R;

import gr.teltezo.rotationmanager.PremiumPreferences;
import gr.teltezo.rotationmanager.RotationManager;
import gr.teltezo.rotationmanager.Services.OrientationService;

/**
 * Tutorial fragments representing the three different pages.
 */
public final class TutorialFragment extends Fragment implements View.OnClickListener {
    /**
     * Demo state for page 2; each new instance starts with every flag false. inverted is shared by
     * both the portrait and the landscape long-press listeners.
     */
    public boolean portraitSelected = false, landscapeSelected = false, appDisabled = false, inverted = false;
    /**
     * Bound only on page 2 and null on the other pages, so updateGlobalOrientation and
     * updatePerAppText are only valid on a page 2 instance.
     */
    private ImageView globalOrientationButton;
    private TextView globalOrientationText;
    /**
     * Package-visible so the long-press listeners can redraw the other button.
     */
    ImageView portraitButton, landscapeButton;
    private ImageView premiumSettingsButton, appIconButton;
    private TextView perAppText;
    TextView disableAppText;
    /**
     * Bound only when this instance shows page 3.
     */
    private ImageView permanentNotificationIcon, enableApplicationIcon;
    private TextView permanentNotificationText, enableApplicationText;

    /**
     * Changes the passed drawable in place with a saturation-0 color matrix, which renders it in
     * greyscale, and returns that same object.
     */
    protected static Drawable desaturate(Drawable d) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        d.setColorFilter(filter);
        return d;
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static TutorialFragment newInstance(int sectionNumber) {
        TutorialFragment fragment = new TutorialFragment();
        Bundle args = new Bundle();
        // onCreateView reads this key back; TutorialPagerAdapter passes 1 to 3.
        args.putInt("section_number", sectionNumber);
        // The arguments must be in place before the fragment is added.
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Updates the per-app settings text to reflect the selected ones
     */
    final void updatePerAppText() {
        // The text comes from the two selected flags, with inverted choosing the _inverse
        // variants. Example: inverted true, portrait false, landscape true gives
        // per_app_landscape_inverse. With nothing selected, both modes use the same per_app_none
        // string.
        if (!inverted) {
            if (portraitSelected && landscapeSelected) {
                perAppText.setText(R.string.tutorial_page_2_per_app_both);
            } else if (portraitSelected) {
                perAppText.setText(R.string.tutorial_page_2_per_app_portrait);
            } else if (landscapeSelected) {
                perAppText.setText(R.string.tutorial_page_2_per_app_landscape);
            } else {
                perAppText.setText(R.string.tutorial_page_2_per_app_none);
            }
        } else {
            if (portraitSelected && landscapeSelected) {
                perAppText.setText(R.string.tutorial_page_2_per_app_both_inverse);
            } else if (portraitSelected) {
                perAppText.setText(R.string.tutorial_page_2_per_app_portrait_inverse);
            } else if (landscapeSelected) {
                perAppText.setText(R.string.tutorial_page_2_per_app_landscape_inverse);
            } else {
                perAppText.setText(R.string.tutorial_page_2_per_app_none);
            }
        }
    }

    /**
     * Update the notification helper texts
     */
    private void updateNotificationTexts() {
        // The flags are read fresh on each call, so calling this after a toggle shows the new
        // values.
        if (RotationManager.isPermanentNotification()) {
            permanentNotificationText.setText(R.string.permanent_notification_instruction_on);
        } else {
            permanentNotificationText.setText(R.string.permanent_notification_instruction_off);
        }
        if (RotationManager.isServiceUserRunning()) {
            enableApplicationText.setText(R.string.application_enable_instruction_on);
        } else {
            enableApplicationText.setText(R.string.application_enable_instruction_off);
        }

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        // Expects arguments from newInstance. Any section number other than 1 or 2 falls through
        // to page 3.
        if (getArguments().getInt("section_number") == 1) {
            //First tutorial page
            rootView = inflater.inflate(R.layout.fragment_tutorial1, container, false);
        } else if (getArguments().getInt("section_number") == 2) {
            //Second tutorial page: global orientation and per-app settings
            rootView = inflater.inflate(R.layout.fragment_tutorial2, container, false);
            // All page 2 views are looked up before updateGlobalOrientation and updatePerAppText
            // run, since both write into them.
            globalOrientationButton = (ImageView) rootView.findViewById(R.id.global_orientation_button);
            portraitButton = (ImageView) rootView.findViewById(R.id.tutorial_page2_list_item_portrait);
            landscapeButton = (ImageView) rootView.findViewById(R.id.tutorial_page2_list_item_landscape);
            premiumSettingsButton = (ImageView) rootView.findViewById(R.id.tutorial_page2_premiumSettings_icon);
            appIconButton = (ImageView) rootView.findViewById(R.id.tutorial_page2_app_icon);
            globalOrientationText = (TextView) rootView.findViewById(R.id.global_orientation_button_text);
            perAppText = (TextView) rootView.findViewById(R.id.per_app_tutorial);
            disableAppText = (TextView) rootView.findViewById(R.id.disable_app_tutorial);
            //Add listeners
            appIconButton.setOnClickListener(this);
            updateGlobalOrientation(); //To properly show them
            updatePerAppText(); //To properly show them
            // Matches appDisabled starting false in a new instance.
            disableAppText.setText(R.string.tutorial_page_2_disable_off);
            portraitButton.setOnClickListener(this);
            // A tap toggles the selection in onClick, while a long press toggles inverted. The
            // long-press listeners return true, so one gesture never does both.
            portraitButton.setOnLongClickListener(new PortraitLongClickListener(this));
            landscapeButton.setOnLongClickListener(new LandscapeLongClickListener(this));
            landscapeButton.setOnClickListener(this);
            premiumSettingsButton.setOnClickListener(this);
            appIconButton.setOnLongClickListener(new DisableAppLongClickListener(this));
            globalOrientationButton.setOnClickListener(this);
            globalOrientationButton.setOnLongClickListener(new OrientationLongClickListener(this));
        } else {
            //Third tutorial page: permanent notification + enable application
            //Find items
            rootView = inflater.inflate(R.layout.fragment_tutorial3, container, false);
            permanentNotificationIcon = (ImageView) rootView.findViewById(R.id.permanent_notification_icon);
            enableApplicationIcon = (ImageView) rootView.findViewById(R.id.tutorial_page_3_enable_application_icon);
            permanentNotificationText = (TextView) rootView.findViewById(R.id.permanent_notification_text);
            enableApplicationText = (TextView) rootView.findViewById(R.id.tutorial_page_3_enable_application_text);

            //Set defaults according to state
            if (RotationManager.isServiceUserRunning()) {
                enableApplicationIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_on_button));
            } else {
                enableApplicationIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_off_button));
            }
            if (RotationManager.isPermanentNotification()) {
                permanentNotificationIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_perm_notif_on));
            } else {
                permanentNotificationIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_perm_notif_off));
            }
            //Add listeners
            permanentNotificationIcon.setOnClickListener(this);
            enableApplicationIcon.setOnClickListener(this);
            //Update notification texts
            updateNotificationTexts();
        }
        return rootView;
    }

    @Override
    public final void onClick(View item) {
        // Views from page 2 and page 3 all register this fragment, so one switch on the view id
        // handles both pages.
        switch (item.getId()) {
            case R.id.tutorial_page2_list_item_landscape:
                // The selection is toggled first. The drawable then depends on the new selection
                // and on inverted. Example: inverted true and landscapeSelected going from true to
                // false gives land_off_inv. The same pulse animation plays in every branch.
                landscapeSelected = !landscapeSelected;
                if (!inverted) {
                    if (landscapeSelected) {
                        item.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.round_pulse));
                        ((ImageView) item).setImageDrawable(getResources().getDrawable(R.drawable.land_on));
                    } else {
                        item.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.round_pulse));
                        ((ImageView) item).setImageDrawable(getResources().getDrawable(R.drawable.land_off));
                    }
                } else {
                    if (landscapeSelected) {
                        item.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.round_pulse));
                        ((ImageView) item).setImageDrawable(getResources().getDrawable(R.drawable.land_on_inv));
                    } else {
                        item.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.round_pulse));
                        ((ImageView) item).setImageDrawable(getResources().getDrawable(R.drawable.land_off_inv));
                    }
                }
                // Refreshed after every toggle so the sentence always matches both buttons.
                updatePerAppText();
                break;
            case R.id.tutorial_page2_list_item_portrait:
                // Same scheme as the landscape case, using the port_ drawables.
                portraitSelected = !portraitSelected;
                if (!inverted) {
                    if (portraitSelected) {
                        item.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.round_pulse));
                        ((ImageView) item).setImageDrawable(getResources().getDrawable(R.drawable.port_on));
                    } else {
                        item.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.round_pulse));
                        ((ImageView) item).setImageDrawable(getResources().getDrawable(R.drawable.port_off));
                    }
                } else {
                    if (portraitSelected) {
                        item.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.round_pulse));
                        ((ImageView) item).setImageDrawable(getResources().getDrawable(R.drawable.port_on_inv));
                    } else {
                        item.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.round_pulse));
                        ((ImageView) item).setImageDrawable(getResources().getDrawable(R.drawable.port_off_inv));
                    }
                }
                updatePerAppText();
                break;
            case R.id.tutorial_page2_premiumSettings_icon:
                // Opens PremiumPreferences with a fixed packageName extra instead of a real app
                // from the device.
                Intent intent = new Intent(getActivity(), PremiumPreferences.class);
                intent.putExtra("packageName", "tutorial_dummy_package");
                getActivity().startActivity(intent);
                break;
            case R.id.tutorial_page2_app_icon:
                // A tap only shows a hint; disabling happens on long press through
                // DisableAppLongClickListener.
                Toast.makeText(getActivity(), getResources().getString(R.string.try_long_click), Toast.LENGTH_SHORT).show();
                break;
            case R.id.global_orientation_button:
                //Cycle to the next global state
                switch (RotationManager.getGlobalState()) {
                    case 0:
                        RotationManager.setGlobalState(1);
                        break;
                    case 1:
                        RotationManager.setGlobalState(2);
                        break;
                    case 2:
                        RotationManager.setGlobalState(3);
                        break;
                    case 3:
                        RotationManager.setGlobalState(4);
                        break;
                    case 4:
                        RotationManager.setGlobalState(0);
                        break;
                    case 7:
                        RotationManager.setGlobalState(8);
                        break;
                    case 8:
                        RotationManager.setGlobalState(7);
                        break;
                }
                // Redraws the button and text from the new state.
                updateGlobalOrientation();
                break;
            case R.id.permanent_notification_icon:
                // The flag is flipped, then read back to choose the icon.
                RotationManager.setPermanentNotification(!RotationManager.isPermanentNotification());
                if (RotationManager.isPermanentNotification()) {
                    permanentNotificationIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_perm_notif_on));
                } else {
                    permanentNotificationIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_perm_notif_off));
                }
                // Sends a start request to OrientationService only while it is marked
                // user-running, so this toggle does not start a disabled service.
                if (RotationManager.isServiceUserRunning()) {
                    getActivity().startService(new Intent(getActivity(), OrientationService.class));
                }
                updateNotificationTexts();
                break;
            case R.id.tutorial_page_3_enable_application_icon:
                // The flag is flipped first, and the service is then started or stopped to match
                // it.
                RotationManager.setServiceUserRunning(!RotationManager.isServiceUserRunning());
                if (RotationManager.isServiceUserRunning()) {
                    enableApplicationIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_on_button));
                    getActivity().startService(new Intent(getActivity(), OrientationService.class));
                    //Let's see if we need to do something with usage access from the settings menu
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && RotationManager.hasUsageStatsAccess(getActivity())) {
                        Intent intent2 = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        getActivity().startActivity(intent2);
                    }
                } else {
                    enableApplicationIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_off_button));
                    getActivity().stopService(new Intent(getActivity(), OrientationService.class));
                }
                // Both helper texts are refreshed because the enable text depends on the flag just
                // changed.
                updateNotificationTexts();
                break;

        }

    }

    /**
     * Updates the global orientation button and text to reflect the current state
     */
    public final void updateGlobalOrientation() {
        // Each known global state has its own drawable and text. States 5 and 6, or any value not
        // listed, leave the button and text as they were.
        switch (RotationManager.getGlobalState()) {
            case 0:
                globalOrientationButton.setImageDrawable(getResources().getDrawable(R.drawable.notification_auto_rotate_on));
                globalOrientationText.setText(R.string.tutorial_page_2_global_auto_rotate_on);
                break;
            case 1:
                globalOrientationButton.setImageDrawable(getResources().getDrawable(R.drawable.notification_auto_rotate_off));
                globalOrientationText.setText(R.string.tutorial_page_2_global_auto_rotate_off);
                break;
            case 2:
                globalOrientationButton.setImageDrawable(getResources().getDrawable(R.drawable.notification_forced_portrait));
                globalOrientationText.setText(R.string.tutorial_page_2_global_forced_portrait);
                break;
            case 3:
                globalOrientationButton.setImageDrawable(getResources().getDrawable(R.drawable.notification_forced_landscape));
                globalOrientationText.setText(R.string.tutorial_page_2_global_forced_landscape);
                break;
            case 4:
                globalOrientationButton.setImageDrawable(getResources().getDrawable(R.drawable.notification_forced_auto));
                globalOrientationText.setText(R.string.tutorial_page_2_global_forced_auto);
                break;
            case 7:
                globalOrientationButton.setImageDrawable(getResources().getDrawable(R.drawable.inverse_notification_forced_portrait));
                globalOrientationText.setText(R.string.tutorial_page_2_global_forced_portrait_inverse);
                break;
            case 8:
                globalOrientationButton.setImageDrawable(getResources().getDrawable(R.drawable.inverse_notification_forced_landscape));
                globalOrientationText.setText(R.string.tutorial_page_2_global_forced_landscape_inverse);
                break;
        }
    }

}
