/*
 * Shows a screen of device details: name, model, build, root status, CPU, network, display,
 * sensors, storage and battery. onCreate loads the layout and registers a receiver whose battery
 * intents handleBatteryIntent formats into batteryInfo. It also starts an asynchronous device-name
 * lookup, caches /proc/cpuinfo and wires five section headers to toggle listeners.
 * updateDeviceViews fills every view but does nothing until the device-name callback has stored
 * deviceInfo, so it runs from onCreate and again from that callback. The toggle listeners share
 * static flags that blank or refill a section on each tap, and onDestroy unregisters the receiver.
 */
package com.briterex.batteryaddon.detailview;

import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.briterex.batteryaddon.R;
import com.briterex.batteryaddon.utils.ErrorDialog;
import com.briterex.batteryaddon.utils.NetworkUtils;
import com.briterex.batteryaddon.utils.TelephonyInfo;
import com.jaredrummler.android.device.DeviceName;
import com.scottyab.rootbeer.RootBeer;

import java.io.InputStream;
import java.util.List;

public class SystemInfoDialogActivity
  extends Activity
{
  /**
   * These toggle flags are static, so every instance of this activity shares them and they keep
   * their value across launches in the same process. Despite the names, true means the section's
   * text is blanked and its header shows "+", and each tap flips the flag.
   */
  private static boolean batteryExpanded;
  private static boolean cpuExpanded;
  private static boolean networkExpanded;
  private static boolean sensorExpanded;
  private static boolean storageExpanded;
  private TextView batterySeparator;
  private final BroadcastReceiver batteryReceiver;
  private final View.OnClickListener batteryToggleListener;
  /**
   * Holds the last formatted battery text. It stays empty until an intent with EXTRA_PRESENT true
   * has been handled.
   */
  private String batteryInfo = "";
  /**
   * Stays null until the DeviceName callback delivers it, and updateDeviceViews does nothing while
   * it is null.
   */
  private DeviceName.DeviceInfo deviceInfo = null;
  private String deviceId;
  private final AppPackageInfo packageInfo = null;
  
  private final String youtubePackage = "com.google.android.youtube";
  private String cpuInfo = "";

  private TextView networkSeparator;
  private TextView sensorSeparator;
  private TextView otherSeparator;


  String rootedStatus = "No";

  private final String launcherClassName = "";
  private TextView cpuSeparator;
  private final View.OnClickListener cpuToggleListener;
  private final View.OnClickListener networkToggleListener;
  private final View.OnClickListener sensorToggleListener;
  private final View.OnClickListener storageToggleListener;
  /**
   * Assigned in onCreate before the receiver is registered, so getBatteryCapacity in the battery
   * handler gets a non-null context.
   */
  private Context context;
  private String hardwareInfo = "";
  /**
   * Lets onDestroy call unregisterReceiver only after a registration, because Android throws
   * IllegalArgumentException for a receiver it does not know.
   */
  boolean receiverRegistered = false;
  
  View.OnClickListener emptyClickListener = new View.OnClickListener()
  {
    public void onClick(View view) {}
  };
  View.OnClickListener webSearchClickListener = new View.OnClickListener()
  {
    public void onClick(View view)
    {
      try
      {
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        // The query is built from youtubePackage, and any exception from starting the search, such
        // as no app handling ACTION_WEB_SEARCH, is dropped.
        intent.putExtra(SearchManager.QUERY, "What is  " + youtubePackage + " Android");
        startActivity(intent);
        return;
      }
      catch (Exception e) {}
    }
  };
  
  View.OnClickListener launchAppClickListener = new View.OnClickListener()
  {
    public void onClick(View view)
    {
      try
      {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // getLauncherClassName yields an empty class name when the package has no launch intent,
        // and the empty catch drops any exception from the start.
        intent.setComponent(new ComponentName(youtubePackage, getLauncherClassName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        return;
      }
      catch (Exception e) {}
    }
  };
  
  View.OnClickListener shareClickListener = new View.OnClickListener()
  {
    public void onClick(View view)
    {
      try
      {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Package Details");
        // The text extra is the summary only when packageInfo is set, and null otherwise.
        intent.putExtra(Intent.EXTRA_TEXT, packageInfo != null ? packageInfo.getSummary().toString() : null);
        startActivity(Intent.createChooser(intent, "Share package info"));
        return;
      }
      catch (Exception e) {}
    }
  };
  

  /**
   * The listeners are built here because they are final fields. They call findViewById only when
   * tapped, and taps can only happen after onCreate has set the content view and attached them.
   */
  public SystemInfoDialogActivity()
  {
    // When the flag is true, this restores the cached cpuInfo, clears the flag and shows "-".
    // Otherwise it sets the flag, blanks the text with spaces and shows "+". Unlike the other
    // toggles, it does not read /proc/cpuinfo again.
    cpuToggleListener = new View.OnClickListener()
    {
      public void onClick(View view)
      {
        TextView textView = (TextView)findViewById(R.id.app_sys_info_hw_info);
        if (cpuExpanded)
        {
          textView.setText(cpuInfo);
          cpuExpanded = false;
          cpuSeparator.setText(" - Processor n CPU Info");
          return;
        }
        cpuExpanded = true;
        textView.setText("    ");
        cpuSeparator.setText(" + Processor n CPU Info");
      }
    };
    // Same toggle pattern, but restoring rebuilds the text with getNetworkInfo, so it shows the
    // current connection.
    networkToggleListener = new View.OnClickListener()
    {
      public void onClick(View view)
      {
        TextView textView = (TextView)findViewById(R.id.app_sys_info_network_info);
        if (networkExpanded)
        {
          textView.setText(getNetworkInfo());
          networkExpanded = false;
          networkSeparator.setText(" - Network Info");
          return;
        }
        networkExpanded = true;
        textView.setText("    ");
        networkSeparator.setText(" + Network Info");
      }
    };
    // Restoring queries the sensor list again.
    sensorToggleListener = new View.OnClickListener()
    {
      public void onClick(View view)
      {
        TextView textView = (TextView)findViewById(R.id.app_sys_info_sensor_List);
        if (sensorExpanded)
        {
          textView.setText(getSensorInfo());
          sensorExpanded = false;
          sensorSeparator.setText(" - Sensor Info");
          return;
        }
        sensorExpanded = true;
        textView.setText("    ");
        sensorSeparator.setText(" + Sensor Info");
      }
    };
    // Restoring reads the storage figures again, and this listener is attached to the header kept
    // in otherSeparator.
    storageToggleListener = new View.OnClickListener()
    {
      public void onClick(View view)
      {
        TextView textView = (TextView)findViewById(R.id.app_sys_info_other_List);
        if (storageExpanded)
        {
          textView.setText(getStorageInfo());
          storageExpanded = false;
          otherSeparator.setText(" - Storage Info");
          return;
        }
        storageExpanded = true;
        textView.setText("    ");
        otherSeparator.setText(" + Storage Info");
      }
    };
    // Restoring shows the stored batteryInfo, which is only as fresh as the last battery intent
    // handled.
    batteryToggleListener = new View.OnClickListener()
    {
      public void onClick(View view)
      {
        TextView textView = (TextView)findViewById(R.id.app_sys_info_battery_List);
        if (batteryExpanded)
        {
          textView.setText(getBatteryInfo());
          batteryExpanded = false;
          batterySeparator.setText(" - Battery Info");
          return;
        }
        batteryExpanded = true;
        textView.setText("    ");
        batterySeparator.setText(" + Battery Info");
      }
    };
    // Receives ACTION_BATTERY_CHANGED and the power connect and disconnect broadcasts, and hands
    // each one to handleBatteryIntent.
    batteryReceiver = new BroadcastReceiver()
    {
      public void onReceive(Context context, Intent intent)
      {
        handleBatteryIntent(intent);
      }
    };
  }
  
  /**
   * Formats one battery intent into eight lines: health, percent, plug source, charging status,
   * technology, temperature, voltage and capacity. The last line has no trailing newline. A
   * missing value leaves its line empty, so each item keeps its position. An intent whose
   * EXTRA_PRESENT is missing or false leaves batteryInfo and the view unchanged.
   */
  private void handleBatteryIntent(Intent intent)
  {
    if (intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false))
    {
      String info = "Health : ";
      // Any value not listed, BATTERY_HEALTH_UNKNOWN included, is shown as "Unknown".
      switch (intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0))
      {
      case BatteryManager.BATTERY_HEALTH_GOOD: 
        info += "Good";
        break;
      case BatteryManager.BATTERY_HEALTH_OVERHEAT: 
        info += "Over Heat";
        break;
      case BatteryManager.BATTERY_HEALTH_DEAD: 
        info += "Dead";
        break;
      case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE: 
        info += "Over Voltage";
        break;
      case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE: 
        info += "Unspecified Failure Heat";
        break;
      case BatteryManager.BATTERY_HEALTH_COLD: 
        info += "Cold";
        break;
      default: 
        info += "Unknown";
        break;
      }
      info += "\n";
      int value = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
      int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
      // Both extras must be present. The percentage is cut to a whole number by the int cast, so
      // level 2 of scale 3 gives 66.67 and shows 66 %.
      if ((value != -1) && (scale != -1)) {
        info += "Battery Pct : " + (int)((float)value / scale * 100.0F) + " %";
      }
      info += "\n";
      info += "Plugged : ";
      // 0 or any other value is shown as "None".
      switch (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0))
      {
      case BatteryManager.BATTERY_PLUGGED_WIRELESS: 
        info += "Wireless";
        break;
      case BatteryManager.BATTERY_PLUGGED_AC: 
        info += "AC Main";
        break;
      case BatteryManager.BATTERY_PLUGGED_USB: 
        info += "USB";
        break;
      default: 
        info += "None";
        break;
      }
      info += "\n";
      info += "Battery Charging Status : ";
      // Any unlisted value, BATTERY_STATUS_NOT_CHARGING and a missing extra (-1) among them, falls
      // through to "Discharging".
      switch (intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1))
      {
      case BatteryManager.BATTERY_STATUS_FULL: 
        info += "Full";
        break;
      case BatteryManager.BATTERY_STATUS_UNKNOWN: 
        info += "Unknown";
        break;
      case BatteryManager.BATTERY_STATUS_CHARGING: 
        info += "Charging";
        break;
      case BatteryManager.BATTERY_STATUS_DISCHARGING: 
        info += "Discharging";
        break;
      default: 
        info += "Discharging";
        break;
      }
      info += "\n";
      if (intent.getExtras() != null)
      {
        String technology = intent.getExtras().getString(BatteryManager.EXTRA_TECHNOLOGY);
        if (!"".equals(technology)) {
          info += "Technology : " + technology;
        }
      }
      info += "\n";
      // Temperature arrives in tenths of a degree, so 305 shows as 30.5°C. Zero or negative values
      // are left out.
      value = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
      if (value > 0) {
        info += "Temperature : " + value / 10.0F + "°C";
      }
      info += "\n";
      // Voltage is shown as received, in millivolts, and non-positive values are left out.
      value = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
      if (value > 0) {
        info += "Voltage : " + value + " mV";
      }
      info += "\n";
      // getBatteryCapacity returns 0 when it has no figure, and that leaves this line empty.
      long capacity = getBatteryCapacity(this.context);
      if (capacity > 0L) {
        info += "Capacity : " + capacity + " mAh";
      }
      // The text is stored for updateDeviceViews and the battery toggle, and shown at once
      // unless the section is collapsed.
      this.batteryInfo = info;
      if (!batteryExpanded) {
        ((TextView)findViewById(R.id.app_sys_info_battery_List)).setText(info);
      }
    }
  }
  
  /**
   * Fills all views at once, reading /proc/cpuinfo again and writing every section whatever the
   * static toggle flags say. The battery view gets the stored text, which is empty if no battery
   * intent has been handled yet. One outer try means an exception silently skips all the views
   * after it.
   */
  private void updateDeviceViews()
  {
    if (this.deviceInfo == null) {
      return;
    }
    try
    {
      ((TextView)findViewById(R.id.app_sys_info_device_name)).setText(this.deviceInfo.marketName);
      ((TextView)findViewById(R.id.app_sys_info_manufacturer)).setText(this.deviceInfo.manufacturer);
      ((TextView)findViewById(R.id.app_sys_info_model)).setText(this.deviceInfo.model);
      ((TextView)findViewById(R.id.app_sys_info_code_name)).setText(this.deviceInfo.codename);
      ((TextView)findViewById(R.id.app_sys_info_srno)).setText(ErrorDialog.getSerialNumber());
      ((TextView)findViewById(R.id.app_sys_info_device_id)).setText(this.deviceId);
      ((TextView)findViewById(R.id.app_sys_info_android_version)).setText(ErrorDialog.getAndroidVersion());
      ((TextView)findViewById(R.id.app_sys_info_android_build)).setText(Build.DISPLAY);
      ((TextView)findViewById(R.id.app_sys_info_kernel_version)).setText(System.getProperty("os.version"));
      TextView textView = (TextView)findViewById(R.id.app_sys_info_rooted);
      try
      {
        // RootBeer is tried first, and if it throws, ErrorDialog.isRooted gives the answer
        // instead.
        textView.setText(new RootBeer(this.context).isRooted() ? "Yes" : "No");
      }
      catch (Exception e)
      {
        textView.setText(ErrorDialog.isRooted() ? "Yes" : "No");
      }
      ((TextView)findViewById(R.id.app_sys_info_hw_info)).setText(readCpuInfo());
      ((TextView)findViewById(R.id.app_sys_info_network_info)).setText(getNetworkInfo());
      ((TextView)findViewById(R.id.app_sys_info_display_info)).setText(getDisplayInfo());
      ((TextView)findViewById(R.id.app_sys_info_sensor_List)).setText(getSensorInfo());
      ((TextView)findViewById(R.id.app_sys_info_other_List)).setText(getStorageInfo());
      ((TextView)findViewById(R.id.app_sys_info_battery_List)).setText(this.batteryInfo);
    }
    catch (Exception e) {}
  }
  

  /**
   * Finds the launcher activity class of youtubePackage through its launch intent. It returns an
   * empty string when there is no launch intent, as when the package is not installed.
   */
  private String getLauncherClassName()
  {
    String className = "";
    Intent intent = getPackageManager().getLaunchIntentForPackage(youtubePackage);
    if ((intent != null) && (intent.getComponent() != null)) {
      className = intent.getComponent().getClassName();
    }
    return className;
  }
  
  /**
   * This runs cat as a child process and reads its output into the cpuInfo field, which each call
   * fills afresh.
   */
  private String readCpuInfo()
  {
    // Runs cat on /proc/cpuinfo and appends each chunk of up to 1024 bytes as it is read.
    String[] command = new String[2];
    command[0] = "/system/bin/cat";
    command[1] = "/proc/cpuinfo";
    byte[] buffer = new byte[1024];
    // Reset first, so a failed read returns only what arrived before the failure, possibly
    // nothing.
    this.cpuInfo = "";
    Process process = null;
    try
    {
      process = new ProcessBuilder(command).start();
      InputStream input = process.getInputStream();
      int count;
      while ((count = input.read(buffer)) != -1)
      {
        this.cpuInfo += new String(buffer, 0, count);
      }
      input.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      // Ends the child and closes its streams, also when reading failed.
      if (process != null) {
        process.destroy();
      }
    }
    return this.cpuInfo;
  }
  
  /**
   * The connection, wlan0 MAC and two IP lines are always added first. Each telephony value is
   * added only when it is non-null and non-empty. An exception ends the text with whatever was
   * built so far.
   */
  private String getNetworkInfo()
  {
    StringBuilder builder = new StringBuilder();
    try
    {
      builder.append(NetworkUtils.getConnectionInfo(this.context) + "\n");
      builder.append("MAC : " + NetworkUtils.getMacAddress("wlan0") + "\n");
      builder.append("IP Address V4 : " + NetworkUtils.getIpAddress(true) + "\n");
      builder.append("IP Address V6 : " + NetworkUtils.getIpAddress(false) + "\n");
      TelephonyInfo telephonyInfo = new TelephonyInfo(this.context);
      String value = telephonyInfo.getImei();
      if ((value != null) && (!value.isEmpty())) {
        builder.append("IMEI : " + value + "\n");
      }
      value = telephonyInfo.getOperator();
      if ((value != null) && (!value.isEmpty())) {
        builder.append("Operator : " + value + "\n");
      }
      value = telephonyInfo.getCountryCode();
      if ((value != null) && (!value.isEmpty())) {
        builder.append("Country Code : " + value + "\n");
      }
      value = telephonyInfo.getSimCountryCode();
      if ((value != null) && (!value.isEmpty())) {
        builder.append("SIM Country Code : " + value + "\n");
      }
      value = telephonyInfo.getSimSerialNumber();
      if ((value != null) && (!value.isEmpty())) {
        builder.append("SIM Sr No : " + value + "\n");
      }
      value = telephonyInfo.getMccMnc();
      if ((value != null) && (!value.isEmpty())) {
        builder.append("MCC + MNC : " + value + "\n");
      }
      value = telephonyInfo.getPhoneNumber();
      if ((value != null) && (!value.isEmpty())) {
        builder.append("Number : " + value + "\n");
      }
    }
    catch (Exception e) {}
    return builder.toString();
  }
  
  /**
   * Uses the current display metrics: xdpi and ydpi are the physical densities per axis, while
   * densityDpi is the density bucket.
   */
  private String getDisplayInfo()
  {
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    String text = "";
    text += "Resolution : " + metrics.widthPixels + " x " + metrics.heightPixels + " pixels\n";
    text += "Density scaling : " + metrics.density + "\n";
    text += "DPI : " + metrics.densityDpi + "\n";
    text += "Pixels per inch X : " + metrics.xdpi + "\n";
    return text + "Pixels per inch Y : " + metrics.ydpi + "\n";
  }
  
  private String getSensorInfo()
  {
    // An exception leaves only the names gathered so far, possibly none.
    StringBuilder builder = new StringBuilder();
    try
    {
      SensorManager sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
      // Every sensor on the device is listed, one name per line.
      List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
      int i = 0;
      while (i < sensors.size())
      {
        String name = sensors.get(i).getName();
        builder.append(name + "\n");
        i += 1;
      }
    }
    catch (Exception e) {}
    return builder.toString();
  }
  
  /**
   * This has no try, so an exception from ErrorDialog reaches the caller, and in updateDeviceViews
   * it ends the outer try.
   */
  private String getStorageInfo()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("Internal Storage : " + ErrorDialog.getInternalStorage() + "\n");
    builder.append("External Storage : " + ErrorDialog.getExternalStorage() + "\n");
    return builder.toString();
  }
  
  /**
   * This returns 0 below API 21, or when a property is null. The charge counter is in
   * microampere-hours and the capacity property is the remaining charge in percent, so the full
   * capacity in mAh is taken as counter / 1000 / percent * 100. For example, 2000000 at 50 % gives
   * 4000.
   */
  public long getBatteryCapacity(Context context)
  {
    long capacity = 0L;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
    {
      BatteryManager batteryManager = (BatteryManager)context.getSystemService(Context.BATTERY_SERVICE);
      Long chargeCounter = batteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
      Long percent = batteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
      if ((chargeCounter != null) && (percent != null))
      {
        capacity = (long)((float)chargeCounter.longValue() / 1000.0F / percent.longValue() * 100.0F);
      }
    }
    return capacity;
  }
  
  /**
   * Used by the battery toggle, and returns the stored text without reading the battery again.
   */
  String getBatteryInfo()
  {
    return this.batteryInfo;
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // setContentView must come before any findViewById, and the context is set before registering
    // so the battery handler can use it.
    setContentView(R.layout.activity_system_info_dialog);
    this.context = this;
    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_POWER_CONNECTED);
    filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
    filter.addAction(Intent.ACTION_BATTERY_CHANGED);
    // ACTION_BATTERY_CHANGED is sticky, so the current battery state is delivered soon after
    // registering, without waiting for a change.
    registerReceiver(this.batteryReceiver, filter);
    this.receiverRegistered = true;
    // The lookup reports back through onFinished, which stores whatever info it delivers and
    // refreshes the views.
    DeviceName.with(this).request(new DeviceName.Callback()
    {
      public void onFinished(DeviceName.DeviceInfo info, Exception error)
      {
        deviceInfo = info;
        updateDeviceViews();
      }
    });
    // This fills cpuInfo ahead of time for the CPU toggle. Each later call reads it again.
    readCpuInfo();
    // Read before updateDeviceViews, so the device-id view gets a value.
    this.deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    this.cpuSeparator = ((TextView)findViewById(R.id.app_sys_info_seprator_cpu_info));
    this.cpuSeparator.setOnClickListener(this.cpuToggleListener);
    this.networkSeparator = ((TextView)findViewById(R.id.app_sys_info_seprator_network_info));
    this.networkSeparator.setOnClickListener(this.networkToggleListener);
    this.sensorSeparator = ((TextView)findViewById(R.id.app_sys_info_seprator_sensor_info));
    this.sensorSeparator.setOnClickListener(this.sensorToggleListener);
    this.otherSeparator = ((TextView)findViewById(R.id.app_sys_info_seprator_other_list));
    this.otherSeparator.setOnClickListener(this.storageToggleListener);
    this.batterySeparator = ((TextView)findViewById(R.id.app_sys_info_seprator_battery_list));
    this.batterySeparator.setOnClickListener(this.batteryToggleListener);
    // Returns at once if the callback has not yet set deviceInfo, and in that case the callback's
    // own call fills the views.
    updateDeviceViews();
  }
  
  protected void onDestroy()
  {
    super.onDestroy();
    // The flag is cleared after unregistering, so a second call does not unregister again.
    if (this.receiverRegistered)
    {
      unregisterReceiver(this.batteryReceiver);
      this.receiverRegistered = false;
    }
  }
}
