/*
 * Shows a fullscreen page of checkboxes that mirror device policies held by PolicyProvider and
 * writes each change back through it. onCreate inflates the layout and then calls initCheckBoxes,
 * which reads every policy and sets its box. Every box except the status bar one is checked when
 * its feature is blocked, so most click handlers pass the negated checkbox state to the matching
 * setter. The two package-based boxes instead ask PackageUtils about installed packages, and they
 * are greyed out when the package is absent.
 */
package com.briterex.batteryaddon.detailview;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.briterex.batteryaddon.R;
import com.briterex.batteryaddon.model2.PlainRecord;
import com.briterex.batteryaddon.disable.PolicyProvider;
import com.briterex.batteryaddon.utils.PackageUtils;

import io.realm.Realm;

public class HwSettingsActivity extends Activity {

  /**
   * Package name read by isGearVrEnabled and toggled by onClickEnableDisableGearVR.
   */
  final String gearVrPackage = "com.samsung.android.hmt.vrsvc";

  private void initCheckBoxes() {
    // An exception from any read skips that box and all later ones, leaving them at their layout
    // defaults.
    try {
      ((CheckBox)findViewById(R.id.checkboxEnableStatusbar)).setChecked(PolicyProvider.getInstance().getStatusBarShown(this) == 1);
      ((CheckBox)findViewById(R.id.checkboxEnableDisableVolUp)).setChecked(!(PolicyProvider.getInstance().getKeyAllowed(KeyEvent.KEYCODE_VOLUME_UP, this) == 1));
      ((CheckBox)findViewById(R.id.checkboxEnableDisableVolDown)).setChecked(!(PolicyProvider.getInstance().getKeyAllowed(KeyEvent.KEYCODE_VOLUME_DOWN, this) == 1));
      ((CheckBox)findViewById(R.id.checkboxEnableBackButton)).setChecked(!(PolicyProvider.getInstance().getKeyAllowed(KeyEvent.KEYCODE_BACK, this) == 1));
      ((CheckBox)findViewById(R.id.checkboxFactoryReset)).setChecked(!(PolicyProvider.getInstance().getFactoryResetAllowed(this) == 1));
      ((CheckBox)findViewById(R.id.checkboxSVoice)).setChecked(PolicyProvider.getInstance().getSVoiceDisabled(this) == 1);
      ((CheckBox)findViewById(R.id.checkboxAppSwitch)).setChecked(!(PolicyProvider.getInstance().getKeyAllowed(KeyEvent.KEYCODE_APP_SWITCH, this) == 1));
      ((CheckBox)findViewById(R.id.checkboxHomeButton)).setChecked(!(PolicyProvider.getInstance().getKeyAllowed(KeyEvent.KEYCODE_HOME, this) == 1));
      ((CheckBox)findViewById(R.id.checkboxPowerButton)).setChecked(!(PolicyProvider.getInstance().getKeyAllowed(KeyEvent.KEYCODE_POWER, this) == 1));
      ((CheckBox)findViewById(R.id.checkboxOTA)).setChecked(!(PolicyProvider.getInstance().isOtaAllowed(this)));
      ((CheckBox)findViewById(R.id.checkboxEnableGearVR)).setChecked(isGearVrEnabled());
      ((CheckBox)findViewById(R.id.checkbixbypackages)).setChecked(!(isBixbyEnabled()));
    } catch (Exception e) { }
  }

  /**
   * Returns true when the package is installed but disabled, so a checked box means disabled. When
   * the package is not installed it greys out the box as a side effect and reports false.
   */
  boolean isGearVrEnabled() {
    if (PackageUtils.isPackageInstalled(gearVrPackage, this)) {
      return !(PackageUtils.isAppEnabled(gearVrPackage, getPackageManager()));
    } else {
      findViewById(R.id.checkboxEnableGearVR).setEnabled(false);
      return false;
    }
  }

  /**
   * Opposite sense to isGearVrEnabled: true means the agent package is installed and enabled, and
   * initCheckBoxes negates it.
   */
  boolean isBixbyEnabled() {
    if (PackageUtils.isPackageInstalled("com.samsung.android.bixby.agent", this)) {
      return PackageUtils.isAppEnabled("com.samsung.android.bixby.agent", getPackageManager());
    } else {
      findViewById(R.id.checkbixbypackages).setEnabled(false);
      return false;
    }
  }

  /**
   * Realm.init must come before getDefaultInstance. It applies disablePackage to every record
   * matched on this package-name string. With no matching records, nothing happens.
   */
  void disableBixbyPackages() {
    Realm.init(this);
    Realm realm = Realm.getDefaultInstance();
    for(PlainRecord r: realm.where(PlainRecord.class).beginsWith("packageName", "com.samsung.android.bixby").findAll()) {
      PolicyProvider.getInstance().disablePackage(r.getPackageName(), this);
    }
    realm.close();
  }

  /**
   * This mirrors disableBixbyPackages, calling enablePackage for each matched record.
   */
  void enableBixbyPackages() {
    Realm.init(this);
    Realm realm = Realm.getDefaultInstance();
    for(PlainRecord r: realm.where(PlainRecord.class).beginsWith("packageName", "com.samsung.android.bixby").findAll()) {
      PolicyProvider.getInstance().enablePackage(r.getPackageName(), this);
    }
    realm.close();
  }

 /**
  * Only closes the page, since every change has already been applied in its click handler.
  */
 public void onClickCloseButton(View v) {
   this.finish();
 }

 /**
  * One box governs both the app-switch and menu keys, so both are blocked or allowed together,
  * while initCheckBoxes reads only the app-switch key.
  */
 public void onClickDisableAppSwitch(View v) {
   boolean checked = ((CheckBox) v).isChecked();
   PolicyProvider.getInstance().setKeyAllowed(!checked, KeyEvent.KEYCODE_APP_SWITCH, this);
   PolicyProvider.getInstance().setKeyAllowed(!checked, KeyEvent.KEYCODE_MENU, this);
 }

 public void onClickDisableBixby(View v) {
   boolean checked = ((CheckBox) v).isChecked();
   // Checked means block, so the stored packages matching the prefix are disabled.
   if (checked) {
     disableBixbyPackages();
   } else {
     enableBixbyPackages();
   }
 }

 /**
  * A checked box means factory reset is not allowed, matching initCheckBoxes checking it when
  * getFactoryResetAllowed is not 1.
  */
 public void onClickDisableFactoryReset(View v) {
   boolean checked = ((CheckBox) v).isChecked();
   PolicyProvider.getInstance().setFactoryResetAllowed(!checked, this);
 }

 public void onClickDisableHome(View v) {
   boolean checked = ((CheckBox) v).isChecked();
   PolicyProvider.getInstance().setKeyAllowed(!checked, KeyEvent.KEYCODE_HOME, this);
 }

 /**
  * Passes the negated state to setSVoiceEnabled, matching initCheckBoxes checking the box when
  * getSVoiceDisabled returns 1.
  */
 public void onClickDisableSVoice(View v) {
   boolean checked = ((CheckBox) v).isChecked();
   PolicyProvider.getInstance().setSVoiceEnabled(!checked, this);
 }

 public void onClickEnableBackButton(View v) {
   boolean checked = ((CheckBox) v).isChecked();
   PolicyProvider.getInstance().setKeyAllowed(!checked, KeyEvent.KEYCODE_BACK, this);
 }

 public void onClickEnableDisableGearVR(View v) {
   boolean checked = ((CheckBox) v).isChecked();
   // Checked disables gearVrPackage, consistent with isGearVrEnabled returning true for a disabled
   // package.
   if (checked) {
     PolicyProvider.getInstance().disablePackage(gearVrPackage, this);
   } else {
     PolicyProvider.getInstance().enablePackage(gearVrPackage, this);
   }
 }

 /**
  * Unlike the other handlers, this passes the checkbox state as is, matching initCheckBoxes
  * checking it when getStatusBarShown returns 1.
  */
 public void onClickEnableDisableStatusBar(View v) {
   boolean checked = ((CheckBox) v).isChecked();
   PolicyProvider.getInstance().setStatusBarShown(checked, this);
 }

 public void onClickEnableDisableVolDown(View v) {
   boolean checked = ((CheckBox) v).isChecked();
   PolicyProvider.getInstance().setKeyAllowed(!checked, KeyEvent.KEYCODE_VOLUME_DOWN, this);
 }

 public void onClickEnableDisableVolUp(View v) {
   boolean checked = ((CheckBox) v).isChecked();
   PolicyProvider.getInstance().setKeyAllowed(!checked, KeyEvent.KEYCODE_VOLUME_UP, this);
 }

 /**
  * Checked blocks OTA, mirroring the negated isOtaAllowed in initCheckBoxes.
  */
 public void onClickOTA(View v) {
   boolean checked = ((CheckBox) v).isChecked();
   PolicyProvider.getInstance().setOtaAllowed(!checked, this);
 }

 /**
  * Same pattern as the other key handlers: checked blocks the power key.
  */
 public void onClickPowerButton(View v) {
   boolean checked = ((CheckBox) v).isChecked();
   PolicyProvider.getInstance().setKeyAllowed(!checked, KeyEvent.KEYCODE_POWER, this);
 }

 @Override
 protected void onCreate(Bundle savedInstanceState) {
   super.onCreate(savedInstanceState);

   requestWindowFeature(Window.FEATURE_NO_TITLE);   // Hide the window title.
   // Fullscreen hides the system status bar for this window only, separate from the status bar
   // policy.
   getWindow().setFlags(
      WindowManager.LayoutParams.FLAG_FULLSCREEN,
      WindowManager.LayoutParams.FLAG_FULLSCREEN);

   setContentView(R.layout.activity_esdk_settings2);
   // Must follow setContentView, because initCheckBoxes and the package checks look up views that
   // only exist once the layout is inflated.
   initCheckBoxes();
 }
}
