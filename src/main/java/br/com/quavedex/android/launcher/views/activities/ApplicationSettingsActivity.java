/*
 * A settings screen that binds two switches to boolean launcher preferences and has two buttons
 * that open system settings pages, one for usage access and one for overlay permission. Each
 * switch starts from its stored value, which defaults to false, and writes the new value back on
 * every toggle. Each button is enabled only when the running platform can serve it; otherwise it
 * is disabled and dimmed to 10% opacity.
 */
package br.com.quavedex.android.launcher.views.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import br.com.quavedex.android.launcher.R;
import br.com.quavedex.android.launcher.manager.ToolbarActivity;
import br.com.quavedex.android.launcher.preferences.LauncherPreferences;
import br.com.quavedex.android.launcher.util.Logger;

public class ApplicationSettingsActivity extends ToolbarActivity {
    protected LinearLayout usagePermissionsButton;
    protected LinearLayout collapseButton;
    protected SwitchCompat dialerEnableSwitch;
    protected SwitchCompat dialerAndroidSwitch;
    /**
     * Read once when the class loads. The enable checks compare it against API levels 21 and 23.
     */
    private static int sdkVersion = Build.VERSION.SDK_INT;
    protected Logger logger = Logger.getInstance();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before setupViews runs, or its findViewById calls would find no
        // views.
        setContentView(R.layout.list_configuracoes);

        setupViews();
    }

    private void setupViews() {
        toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar, getString(R.string.action_settings), true, true);

        dialerEnableSwitch = findViewById(R.id.dialerEnable);
        // The switch starts from the stored preference, so reopening the screen shows the last
        // toggle. A key that was never set shows as off.
        dialerEnableSwitch.setChecked(LauncherPreferences.getInstance().getBoolean("__ANDROID_CALLING_PREFERENCES__", false));
        dialerEnableSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The value is stored the moment the switch changes, with no separate save
                        // step, so simply leaving the screen keeps it.
                        LauncherPreferences.getInstance().putBoolean("__ANDROID_CALLING_PREFERENCES__", isChecked);
                        if(isChecked){
                            logger.logInfoWithTag("LIST_CONFIG", "Clicked to enable phone call");
                        }else{
                            logger.logInfoWithTag("LIST_CONFIG", "Clicked to remove phone call");
                        }
                    }
                }
        );

        dialerAndroidSwitch = findViewById(R.id.dialerAndroid);
        dialerAndroidSwitch.setChecked(LauncherPreferences.getInstance().getBoolean("__ANDROID_CALL_PATTERN__", false));
        dialerAndroidSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // This switch is stored the same way as the first one, but without
                        // logging.
                        LauncherPreferences.getInstance().putBoolean("__ANDROID_CALL_PATTERN__", isChecked);
                    }
                }
        );

        usagePermissionsButton = findViewById(R.id.usagePermissionsButton);
        usagePermissionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                startActivity(intent);
            }
        });

        // The ternary short-circuits, so below API 21 isUsageAccessAvailable is never called and
        // the button stays disabled.
        boolean isEnabled = sdkVersion >= 21 ? isUsageAccessAvailable(): false;

        usagePermissionsButton.setEnabled(isEnabled);
        usagePermissionsButton.setAlpha(isEnabled ? 1f : 0.1f);

        collapseButton = findViewById(R.id.collapseButton);
        collapseButton.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View view) {
                logger.logInfoWithTag("SETTINGS_ACT", "Clicked in permission to change action bar manager overlay permission");
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                // Request code 3110 tags this launch, but onActivityResult below does not inspect
                // it.
                startActivityForResult(intent, 3110);
            }
        });

        // The overlay-permission settings action exists only from API 23 on, so older platforms
        // get a disabled, dimmed button.
        isEnabled = sdkVersion >= 23;
        collapseButton.setEnabled(isEnabled);
        collapseButton.setAlpha(isEnabled ? 1f : 0.1f);
    }

    /**
     * Asks the package manager whether any activity resolves the usage access settings intent; a
     * null ActivityInfo means none does. Any exception is logged and counts as unavailable, so the
     * button is disabled and the screen does not crash.
     */
    private boolean isUsageAccessAvailable() {
        try {
            Intent potentialIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            ActivityInfo resolvedInfo = potentialIntent.resolveActivityInfo(
                    this.getPackageManager(), 0);
            return (resolvedInfo != null);
        } catch (Exception e) {
            logger.logErrorWithTag("SETTINGS_ACT", "Fail during verify usage permissions: " + e.getMessage());
            return false;
        }
    }

    /**
     * The body is empty, so coming back from the overlay settings screen triggers no action here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
