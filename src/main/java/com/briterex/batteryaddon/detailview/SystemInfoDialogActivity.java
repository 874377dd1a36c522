package com.briterex.batteryaddon.detailview;

import android.app.Activity;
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
  private static boolean batteryExpanded;
  private static boolean cpuExpanded;
  private static boolean networkExpanded;
  private static boolean sensorExpanded;
  private static boolean storageExpanded;
  private TextView batterySeparator;
  private final BroadcastReceiver batteryReceiver;
  private final View.OnClickListener batteryToggleListener;
  private String batteryInfo = "";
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
  private Context context;
  private String hardwareInfo = "";
  boolean receiverRegistered = false;
  
  View.OnClickListener emptyClickListener = new View.OnClickListener()
  {
    public void onClick(View paramAnonymousView) {}
  };
  View.OnClickListener webSearchClickListener = new View.OnClickListener()
  {
    public void onClick(View paramAnonymousView)
    {
      try
      {
        Intent localIntent = new Intent("android.intent.action.WEB_SEARCH");
        // Any failure, such as having no activity to handle web search, is silently ignored.
        localIntent.putExtra("query", "What is  " + "com.google.android.youtube" + " Android");
        startActivity(localIntent);
        return;
      }
      catch (Exception localException) {}
    }
  };
  
  View.OnClickListener launchAppClickListener = new View.OnClickListener()
  {
    public void onClick(View paramAnonymousView)
    {
      try
      {
        Intent localIntent = new Intent("android.intent.action.MAIN");
        localIntent.addCategory("android.intent.category.LAUNCHER");
        // The class name comes from the package's launch intent. If it is empty or the app is
        // missing, startActivity throws, and the exception is ignored.
        localIntent.setComponent(new ComponentName("com.google.android.youtube", getLauncherClassName()));
        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(localIntent);
        return;
      }
      catch (Exception localException) {}
    }
  };
  
  View.OnClickListener shareClickListener = new View.OnClickListener()
  {
    public void onClick(View paramAnonymousView)
    {
      try
      {
        Intent localIntent = new Intent("android.intent.action.SEND");
        localIntent.setType("text/plain");
        localIntent.putExtra("android.intent.extra.SUBJECT", "Package Details");
        // packageInfo is final and null, so the shared text extra is null.
        localIntent.putExtra("android.intent.extra.TEXT", packageInfo != null ? packageInfo.getSummary().toString() : null);
        startActivity(Intent.createChooser(localIntent, "Share package info"));
        return;
      }
      catch (Exception localException) {}
    }
  };
  

  public SystemInfoDialogActivity()
  {
    // The expanded flags are static, so their state is shared by every instance and outlives a
    // recreated activity. The flag starts false, so the first tap blanks the text and shows "+". A
    // tap while it is true refills the text and shows "-".
    cpuToggleListener = new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        TextView localTextView = (TextView)findViewById(R.id.app_sys_info_hw_info);
        if (cpuExpanded)
        {
          localTextView.setText(cpuInfo);
          cpuExpanded = false;
          cpuSeparator.setText(" - Processor n CPU Info");
          return;
        }
        cpuExpanded = true;
        localTextView.setText("    ");
        cpuSeparator.setText(" + Processor n CPU Info");
      }
    };
    networkToggleListener = new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        TextView localTextView = (TextView)findViewById(R.id.app_sys_info_network_info);
        if (networkExpanded)
        {
          // The network text is rebuilt on every expand, so it reflects the current connection.
          localTextView.setText(getNetworkInfo());
          networkExpanded = false;
          networkSeparator.setText(" - Network Info");
          return;
        }
        networkExpanded = true;
        localTextView.setText("    ");
        networkSeparator.setText(" + Network Info");
      }
    };
    sensorToggleListener = new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        TextView localTextView = (TextView)findViewById(R.id.app_sys_info_sensor_List);
        if (sensorExpanded)
        {
          localTextView.setText(getSensorInfo());
          sensorExpanded = false;
          sensorSeparator.setText(" - Sensor Info");
          return;
        }
        sensorExpanded = true;
        localTextView.setText("    ");
        sensorSeparator.setText(" + Sensor Info");
      }
    };
    storageToggleListener = new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        TextView localTextView = (TextView)findViewById(R.id.app_sys_info_other_List);
        if (storageExpanded)
        {
          localTextView.setText(getStorageInfo());
          storageExpanded = false;
          otherSeparator.setText(" - Storage Info");
          return;
        }
        storageExpanded = true;
        localTextView.setText("    ");
        otherSeparator.setText(" + Storage Info");
      }
    };
    batteryToggleListener = new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        TextView localTextView = (TextView)findViewById(R.id.app_sys_info_battery_List);
        if (batteryExpanded)
        {
          // This shows the latest text stored by the battery receiver. It is not refreshed on its
          // own while expanded.
          localTextView.setText(getBatteryInfo());
          batteryExpanded = false;
          batterySeparator.setText(" - Battery Info");
          return;
        }
        batteryExpanded = true;
        localTextView.setText("    ");
        batterySeparator.setText(" + Battery Info");
      }
    };
    batteryReceiver = new BroadcastReceiver()
    {
      public void onReceive(Context paramAnonymousContext, Intent paramAnonymousIntent)
      {
        handleBatteryIntent(paramAnonymousIntent);
      }
    };
  }
  
  private void handleBatteryIntent(Intent paramIntent)
  {
    // Nothing is built unless the intent reports a battery as present, so batteryInfo keeps its
    // last value, or stays empty, when there is none.
    if (paramIntent.getBooleanExtra("present", false))
    {
      String localInfo = "Health : ";
      // Any value not listed, BATTERY_HEALTH_UNKNOWN included, is shown as "Unknown".
      switch (paramIntent.getIntExtra("health", 0))
      {
      case BatteryManager.BATTERY_HEALTH_GOOD: 
        localInfo += "Good";
        break;
      case BatteryManager.BATTERY_HEALTH_OVERHEAT: 
        localInfo += "Over Heat";
        break;
      case BatteryManager.BATTERY_HEALTH_DEAD: 
        localInfo += "Dead";
        break;
      case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE: 
        localInfo += "Over Voltage";
        break;
      case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE: 
        localInfo += "Unspecified Failure Heat";
        break;
      case BatteryManager.BATTERY_HEALTH_COLD: 
        localInfo += "Cold";
        break;
      default: 
        localInfo += "Unknown";
        break;
      }
      localInfo += "\n";
      int i = paramIntent.getIntExtra("level", -1);
      int j = paramIntent.getIntExtra("scale", -1);
      // Both level and scale must be present. For example, level 45 and scale 100 give (int)(45 /
      // 100f * 100) = 45 %.
      if ((i != -1) && (j != -1)) {
        localInfo += "Battery Pct : " + (int)((float)i / j * 100.0F) + " %";
      }
      localInfo += "\n";
      localInfo += "Plugged : ";
      // 0 or any other value is shown as "None".
      switch (paramIntent.getIntExtra("plugged", 0))
      {
      case BatteryManager.BATTERY_PLUGGED_WIRELESS: 
        localInfo += "Wireless";
        break;
      case BatteryManager.BATTERY_PLUGGED_AC: 
        localInfo += "AC Main";
        break;
      case BatteryManager.BATTERY_PLUGGED_USB: 
        localInfo += "USB";
        break;
      default: 
        localInfo += "None";
        break;
      }
      localInfo += "\n";
      localInfo += "Battery Charging Status : ";
      // Any unlisted value, BATTERY_STATUS_NOT_CHARGING and a missing extra (-1) among them, falls
      // through to "Discharging".
      switch (paramIntent.getIntExtra("status", -1))
      {
      case BatteryManager.BATTERY_STATUS_FULL: 
        localInfo += "Full";
        break;
      case BatteryManager.BATTERY_STATUS_UNKNOWN: 
        localInfo += "Unknown";
        break;
      case BatteryManager.BATTERY_STATUS_CHARGING: 
        localInfo += "Charging";
        break;
      case BatteryManager.BATTERY_STATUS_DISCHARGING: 
        localInfo += "Discharging";
        break;
      default: 
        localInfo += "Discharging";
        break;
      }
      localInfo += "\n";
      if (paramIntent.getExtras() != null)
      {
        String localTechnology = paramIntent.getExtras().getString("technology");
        // A missing extra gives null, which still passes this test and is printed as "Technology :
        // null". Only an empty string is skipped.
        if (!"".equals(localTechnology)) {
          localInfo += "Technology : " + localTechnology;
        }
      }
      localInfo += "\n";
      // The extra is in tenths of a degree, so 312 is shown as 31.2°C. Zero or below counts as not
      // reported.
      i = paramIntent.getIntExtra("temperature", 0);
      if (i > 0) {
        localInfo += "Temperature : " + i / 10.0F + "°C";
      }
      localInfo += "\n";
      i = paramIntent.getIntExtra("voltage", 0);
      if (i > 0) {
        localInfo += "Voltage : " + i + " mV";
      }
      localInfo += "\n";
      // The context field is set in onCreate. An intent that arrives before then gives
      // getBatteryCapacity a null context.
      long l = getBatteryCapacity(this.context);
      if (l > 0L) {
        localInfo += "Capacity : " + l + " mAh";
      }
      // The text is stored for updateDeviceViews and the battery toggle, and shown at once
      // unless the section is collapsed.
      this.batteryInfo = localInfo;
      if (!batteryExpanded) {
        ((TextView)findViewById(R.id.app_sys_info_battery_List)).setText(localInfo);
      }
    }
  }
  
  /**
   * This runs both from onCreate and from the device-info callback, and does nothing until that
   * callback has supplied deviceInfo. Any exception stops the remaining fields from being filled
   * and is swallowed.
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
      TextView localTextView = (TextView)findViewById(R.id.app_sys_info_rooted);
      // If the RootBeer check throws, the ErrorDialog check is used as a fallback instead.
      try
      {
        localTextView.setText(new RootBeer(this.context).isRooted() ? "Yes" : "No");
      }
      catch (Exception localException1)
      {
        localTextView.setText(ErrorDialog.isRooted() ? "Yes" : "No");
      }
      ((TextView)findViewById(R.id.app_sys_info_hw_info)).setText(readCpuInfo());
      ((TextView)findViewById(R.id.app_sys_info_network_info)).setText(getNetworkInfo());
      ((TextView)findViewById(R.id.app_sys_info_display_info)).setText(getDisplayInfo());
      ((TextView)findViewById(R.id.app_sys_info_sensor_List)).setText(getSensorInfo());
      ((TextView)findViewById(R.id.app_sys_info_other_List)).setText(getStorageInfo());
      ((TextView)findViewById(R.id.app_sys_info_battery_List)).setText(this.batteryInfo);
    }
    catch (Exception localException2) {}
  }
  

  /**
   * This returns "" when YouTube has no launch intent, so the component built from it then has an
   * empty class name.
   */
  private String getLauncherClassName()
  {
    String str = "";
    Intent localIntent = getPackageManager().getLaunchIntentForPackage("com.google.android.youtube");
    if ((localIntent != null) && (localIntent.getComponent() != null)) {
      str = localIntent.getComponent().getClassName();
    }
    return str;
  }
  
  /**
   * This runs cat as a child process and reads its output into the cpuInfo field, which each call
   * fills afresh.
   */
  private String readCpuInfo()
  {
    String[] arrayOfString = new String[2];
    arrayOfString[0] = "/system/bin/cat";
    arrayOfString[1] = "/proc/cpuinfo";
    byte[] arrayOfByte = new byte[1024];
    this.cpuInfo = "";
    Process localProcess = null;
    try
    {
      localProcess = new ProcessBuilder(arrayOfString).start();
      InputStream localInputStream = localProcess.getInputStream();
      int count;
      while ((count = localInputStream.read(arrayOfByte)) != -1)
      {
        // Each chunk is decoded on its own with the default charset.
        this.cpuInfo += new String(arrayOfByte, 0, count);
      }
      localInputStream.close();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    finally
    {
      // Ends the child and closes its streams, also when reading failed.
      if (localProcess != null) {
        localProcess.destroy();
      }
    }
    return this.cpuInfo;
  }
  
  /**
   * Every telephony value is added only when it is non-null and non-empty. An exception ends the
   * list at that point, and whatever was built so far is returned.
   */
  private String getNetworkInfo()
  {
    StringBuilder localStringBuilder = new StringBuilder();
    try
    {
      localStringBuilder.append(NetworkUtils.getConnectionInfo(this.context) + "\n");
      localStringBuilder.append("MAC : " + NetworkUtils.getMacAddress("wlan0") + "\n");
      localStringBuilder.append("IP Address V4 : " + NetworkUtils.getIpAddress(true) + "\n");
      localStringBuilder.append("IP Address V6 : " + NetworkUtils.getIpAddress(false) + "\n");
      TelephonyInfo localTelephonyInfo = new TelephonyInfo(this.context);
      String localObject = localTelephonyInfo.getImei();
      if ((localObject != null) && (!localObject.isEmpty())) {
        localStringBuilder.append("IMEI : " + localObject + "\n");
      }
      localObject = localTelephonyInfo.getOperator();
      if ((localObject != null) && (!localObject.isEmpty())) {
        localStringBuilder.append("Operator : " + localObject + "\n");
      }
      localObject = localTelephonyInfo.getCountryCode();
      if ((localObject != null) && (!localObject.isEmpty())) {
        localStringBuilder.append("Country Code : " + localObject + "\n");
      }
      localObject = localTelephonyInfo.getSimCountryCode();
      if ((localObject != null) && (!localObject.isEmpty())) {
        localStringBuilder.append("SIM Country Code : " + localObject + "\n");
      }
      localObject = localTelephonyInfo.getSimSerialNumber();
      if ((localObject != null) && (!localObject.isEmpty())) {
        localStringBuilder.append("SIM Sr No : " + localObject + "\n");
      }
      localObject = localTelephonyInfo.getMccMnc();
      if ((localObject != null) && (!localObject.isEmpty())) {
        localStringBuilder.append("MCC + MNC : " + localObject + "\n");
      }
      localObject = localTelephonyInfo.getPhoneNumber();
      if ((localObject != null) && (!localObject.isEmpty())) {
        localStringBuilder.append("Number : " + localObject + "\n");
      }
    }
    catch (Exception localException) {}
    return localStringBuilder.toString();
  }
  
  private String getDisplayInfo()
  {
    DisplayMetrics localDisplayMetrics = getResources().getDisplayMetrics();
    String str = "";
    str += "Resolution : " + localDisplayMetrics.widthPixels + " x " + localDisplayMetrics.heightPixels + " pixels\n";
    str += "Density scaling : " + localDisplayMetrics.density + "\n";
    str += "DPI : " + localDisplayMetrics.densityDpi + "\n";
    str += "Pixels per inch X : " + localDisplayMetrics.xdpi + "\n";
    return str + "Pixels per inch Y : " + localDisplayMetrics.ydpi + "\n";
  }
  
  private String getSensorInfo()
  {
    StringBuilder localStringBuilder = new StringBuilder();
    try
    {
      SensorManager localSensorManager = (SensorManager)getSystemService("sensor");
      // Every sensor on the device is listed, one name per line.
      List localObject = localSensorManager.getSensorList(Sensor.TYPE_ALL);
      int i = 0;
      while (i < localObject.size())
      {
        String str = ((Sensor)localObject.get(i)).getName();
        localStringBuilder.append(str + "\n");
        i += 1;
      }
    }
    catch (Exception localException) {}
    return localStringBuilder.toString();
  }
  
  private String getStorageInfo()
  {
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append("Internal Storage : " + ErrorDialog.getInternalStorage() + "\n");
    localStringBuilder.append("External Storage : " + ErrorDialog.getExternalStorage() + "\n");
    return localStringBuilder.toString();
  }
  
  /**
   * This returns 0 below API 21, or when a property is null. The charge counter is in
   * microampere-hours and the capacity property is the remaining charge in percent, so the full
   * capacity in mAh is taken as counter / 1000 / percent * 100. For example, 2000000 at 50 % gives
   * 4000.
   */
  public long getBatteryCapacity(Context paramContext)
  {
    long l1 = 0L;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
    {
      BatteryManager localBatteryManager = (BatteryManager)paramContext.getSystemService("batterymanager");
      // getLongProperty returns a primitive long, so the boxed values here are never null.
      Long localLong = localBatteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
      Long localPercent = localBatteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
      if ((localLong != null) && (localPercent != null))
      {
        l1 = (long)((float)localLong.longValue() / 1000.0F / localPercent.longValue() * 100.0F);
      }
    }
    return l1;
  }
  
  String getBatteryInfo()
  {
    return this.batteryInfo;
  }
  
  /**
   * The receiver is registered before the views are looked up. A sticky BATTERY_CHANGED can
   * therefore be delivered right away, but it only fills batteryInfo.
   */
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.activity_system_info_dialog);
    this.context = this;
    IntentFilter localIntentFilter = new IntentFilter();
    localIntentFilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
    localIntentFilter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
    localIntentFilter.addAction("android.intent.action.BATTERY_CHANGED");
    registerReceiver(this.batteryReceiver, localIntentFilter);
    // This flag lets onDestroy unregister the receiver exactly once.
    this.receiverRegistered = true;
    // The callback may run after onCreate returns, so updateDeviceViews is called both from here
    // and at the end of onCreate.
    DeviceName.with(this).request(new DeviceName.Callback()
    {
      public void onFinished(DeviceName.DeviceInfo paramAnonymousDeviceInfo, Exception paramAnonymousException)
      {
        deviceInfo = paramAnonymousDeviceInfo;
        updateDeviceViews();
      }
    });
    // This fills cpuInfo ahead of time for the CPU toggle. Each later call reads it again.
    readCpuInfo();
    // ANDROID_ID is stored for updateDeviceViews, which runs at the end of this method.
    this.deviceId = Settings.Secure.getString(getContentResolver(), "android_id");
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
    // Storing deviceInfo is what makes this call show anything. Until the callback has run, it
    // returns without filling the fields.
    updateDeviceViews();
  }
  
  protected void onDestroy()
  {
    super.onDestroy();
    if (this.receiverRegistered)
    {
      // This is guarded by the flag so the receiver is unregistered only once. Unregistering a
      // receiver that is not registered throws.
      unregisterReceiver(this.batteryReceiver);
      this.receiverRegistered = false;
    }
  }
}
