/*
 * Screen that edits three per-package settings: screen brightness, screen timeout and master
 * volume, each with an on/off checkbox and a value control. onCreate builds every preference key
 * by appending a fixed suffix to the "packageName" intent extra, stores the key as the view's tag,
 * and loads the saved state into the views before attaching listeners. Each callback reads the tag
 * back as its key and writes through the one shared editor. Toggling a checkbox also enables or
 * disables its summary text and value control. Seek bars are saved only when a drag ends, and the
 * spinner is saved on selection as a millisecond value.
 */
package gr.teltezo.rotationmanager;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.spydiko.rotationmanagerpremium.R;

public class PremiumPreferences extends Activity implements AdapterView.OnItemSelectedListener,
                                                            CheckBox.OnCheckedChangeListener,
                                                            SeekBar.OnSeekBarChangeListener {

    private SharedPreferences preferences;
    private CheckBox brightnessCheck;
    private CheckBox timeoutCheck;
    private CheckBox masterVolumeCheck;
    private SeekBar brightnessBar;
    private SeekBar masterVolumeBar;
    private Spinner timeoutSpinner;
    private static final String TAG = PremiumPreferences.class.getSimpleName();
    private TextView brightnessSum;
    private TextView timeoutSum;
    private TextView masterVolumeSum;
    /**
     * Created once in onCreate and reused by every callback; each write is committed with apply,
     * which is asynchronous.
     */
    SharedPreferences.Editor editor;


    @Override
    public void onNothingSelected(AdapterView parent) {
    }

    /**
     * Does not disable the bar. It swaps the touch listener: a pass-through listener when the mode
     * is on, a consuming one when it is off, so drags are ignored while the mode is off.
     */
    private void lockSeekBarTouch(SeekBar seekBar, boolean isEnabled){
        if(isEnabled){
            seekBar.setOnTouchListener(new PassThroughTouchListener(this));
        } else {
            seekBar.setOnTouchListener(new ConsumeTouchListener(this));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The tag is the full preference key, for example packageName + "brightness_mode_status",
        // so the same key is read in onCreate and by RotationManager.
        editor.putBoolean(button.getTag().toString(), isChecked);
        editor.apply();
        // Routing is by key suffix. Any checkbox whose tag matches neither brightness nor timeout
        // falls into the master volume branch.
        if(button.getTag().toString().contains("brightness_mode_status")) {
            brightnessSum.setEnabled(isChecked);
            lockSeekBarTouch(brightnessBar, isChecked);
        }
        else if(button.getTag().toString().contains("timeout_mode_status")) {
            timeoutSum.setEnabled(isChecked);
            // The timeout setting has a spinner instead of a seek bar, so it is enabled directly
            // rather than through lockSeekBarTouch.
            timeoutSpinner.setEnabled(isChecked);
        }
        else {
            masterVolumeSum.setEnabled(isChecked);
            lockSeekBarTouch(masterVolumeBar, isChecked);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_preferences);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry a packageName extra; every key built below depends on
        // it.
        String packageName = extras.getString("packageName");
        brightnessCheck = ((CheckBox) findViewById(R.id.brightness_check));
        timeoutCheck = ((CheckBox) findViewById(R.id.timeout_check));
        masterVolumeCheck = ((CheckBox) findViewById(R.id.mastervolume_check));
        brightnessCheck.setTag(packageName.concat("brightness_mode_status"));
        timeoutCheck.setTag(packageName.concat("timeout_mode_status"));
        masterVolumeCheck.setTag(packageName.concat("master_volume_mode_status"));
        boolean brightnessChecked = preferences.getBoolean(brightnessCheck.getTag().toString(), false);
        boolean timeoutChecked = preferences.getBoolean(timeoutCheck.getTag().toString(), false);
        boolean masterVolumeChecked = preferences.getBoolean(masterVolumeCheck.getTag().toString(), false);
        // The checkboxes are set before their listener is attached, so loading saved state does
        // not trigger onCheckedChanged and rewrite the same preferences.
        brightnessCheck.setChecked(brightnessChecked);
        timeoutCheck.setChecked(timeoutChecked);
        masterVolumeCheck.setChecked(masterVolumeChecked);
        brightnessCheck.setOnCheckedChangeListener(this);
        timeoutCheck.setOnCheckedChangeListener(this);
        masterVolumeCheck.setOnCheckedChangeListener(this);
        brightnessBar = ((SeekBar) findViewById(R.id.brightness_value));
        masterVolumeBar = ((SeekBar) findViewById(R.id.mastervolume_value));
        brightnessBar.setTag(packageName.concat("brightness_mode_value"));
        masterVolumeBar.setTag(packageName.concat("master_volume_mode_value"));
        // A bar whose value was never saved starts at 0.
        int brightnessValue = preferences.getInt(brightnessBar.getTag().toString(), 0);
        int masterVolumeValue = preferences.getInt(masterVolumeBar.getTag().toString(), 0);
        brightnessBar.setProgress(brightnessValue);
        masterVolumeBar.setProgress(masterVolumeValue);
        // Drag blocking follows the saved checkbox state, the same rule onCheckedChanged applies
        // later.
        lockSeekBarTouch(brightnessBar, brightnessChecked);
        lockSeekBarTouch(masterVolumeBar, masterVolumeChecked);
        brightnessBar.setOnSeekBarChangeListener(this);
        masterVolumeBar.setOnSeekBarChangeListener(this);
        timeoutSpinner = (Spinner) findViewById(R.id.timeout_value);
        timeoutSpinner.setTag(packageName.concat("timeout_mode_value"));
        // The default of 15000 ms matches the default used by RotationManager.getTimeoutValue, so
        // an unsaved timeout shows as the first spinner entry.
        int timeoutValue = preferences.getInt(timeoutSpinner.getTag().toString(), 15000);
        int timeoutPosition = 0;
        // Maps stored milliseconds to a spinner position, the inverse of onItemSelected. For
        // example, 60000 gives position 2. Any value not listed leaves position 0.
        switch (timeoutValue){
            case 15000:
                timeoutPosition = 0;
                break;
            case 30000:
                timeoutPosition = 1;
                break;
            case 60000:
                timeoutPosition = 2;
                break;
            case 120000:
                timeoutPosition = 3;
                break;
            case 600000:
                timeoutPosition = 4;
                break;
            case 1800000:
                timeoutPosition = 5;
                break;
        }
        // The selection is made before the item listener is attached.
        timeoutSpinner.setSelection(timeoutPosition);
        timeoutSpinner.setEnabled(timeoutChecked);
        timeoutSpinner.setOnItemSelectedListener(this);
        brightnessSum = (TextView) findViewById(R.id.brightness_sum);
        timeoutSum = (TextView) findViewById(R.id.timeout_sum);
        masterVolumeSum = (TextView) findViewById(R.id.mastervolume_sum);
        // Summary text enabled state mirrors the loaded checkbox state, matching what
        // onCheckedChanged does on later toggles.
        brightnessSum.setEnabled(brightnessChecked);
        timeoutSum.setEnabled(timeoutChecked);
        masterVolumeSum.setEnabled(masterVolumeChecked);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only the final progress is stored when a drag ends. onProgressChanged does nothing, so
        // programmatic progress changes are never saved.
        editor.putInt(seekBar.getTag().toString(), seekBar.getProgress());
        editor.apply();
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        // Maps the spinner position to milliseconds: 1→30000, 2→60000, 3→120000, 4→600000,
        // 5→1800000. Position 0 or any other position gives 15000. For example, selecting position
        // 3 stores 120000.
        editor.putInt(parent.getTag().toString(), parent.getSelectedItemPosition()==1?30000:parent.getSelectedItemPosition()==2?60000:parent.getSelectedItemPosition()==3?120000:parent.getSelectedItemPosition()==4?600000:parent.getSelectedItemPosition()==5?1800000:15000);
        editor.apply();
    }
}
