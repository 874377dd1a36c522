/*
 * Shows details for one installed package and offers actions on it. onCreate reads the package and
 * display name from the "packagename" and "name" extras, loads an AppPackageInfo, and looks up the
 * PlainRecord and SyncRecord stored for that package. It then wires each button and checkbox to a
 * listener and calls updateView to fill the labels and section lists. All listeners read the
 * packageName, appName, details, record and options fields that onCreate sets, so they only work
 * once onCreate has passed its extras checks. A successful uninstall call, the signature broadcast
 * and onStop without window focus all end the activity.
 */
package com.briterex.batteryaddon.detailview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briterex.batteryaddon.R;
import com.briterex.batteryaddon.app.AppController;
import com.briterex.batteryaddon.lists.BloatwareList;
import com.briterex.batteryaddon.disable.PolicyProvider;
import com.briterex.batteryaddon.license.LoginServiceBloatware;
import com.briterex.batteryaddon.model2.PlainRecord;
import com.briterex.batteryaddon.model2.SyncRecord;
import com.briterex.batteryaddon.startup.KnoxManager;
import com.briterex.batteryaddon.utils.ComponentChecks;
import com.briterex.batteryaddon.utils.ErrorDialog;
import com.briterex.batteryaddon.utils.PackageUtils;

import io.realm.Realm;

import org.json.JSONObject;

public class PackageDetailDialogActivity extends FragmentActivity {

    /**
     * The initial value is replaced in onCreate by the "packagename" extra, and onCreate finishes
     * when that extra is missing or empty.
     */
    private String packageName = "com.google.android.youtube";
    private String appName = "";
    /**
     * Null until onCreate loads it; updateView returns at once while it is null.
     */
    private AppPackageInfo details = null;
    /**
     * Looked up by packageName in onCreate and may be null. updateView reads its app type, and
     * saveOptions copies it into each new SyncRecord.
     */
    private PlainRecord record = null;

    /**
     * The stored SyncRecord for this package, or null when none exists. It drives the widget and
     * favorite checkboxes, and saveOptions keeps it in step with what it stores.
     */
    private SyncRecord options = null;

    /** Opened in onCreate for the stored records and their saves, and closed in onDestroy. */
    private Realm realm;

    /**
     * Set to this activity in onCreate; listeners use it for toasts, AppController preferences and
     * PolicyProvider calls.
     */
    private Context context;

    private Button uninstallButton;
    private Button clearDataButton;

    private CheckBox widgetCheckBox;
    private CheckBox favoriteCheckBox;
    private CheckBox disableCheckBox;

    private Button runButton;
    private Button reportButton;

    private long apkSize;
    private long dataSize;

    /**
     * Returns null for null or empty input and when parsing throws, so every caller must
     * null-check. API 24 and later uses the flag form with legacy mode; older versions use the
     * one-argument call.
     */
    private static Spanned toSpanned(String htmlText) {
        if (htmlText == null || htmlText.isEmpty()) {
            return null;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return (Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY));
            } else {
                return (Html.fromHtml(htmlText));
            }
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    /**
     * Shows a title-less dialog with the message and a skip checkbox. On accept, it stores the
     * checkbox state under key, so a later tap can skip the dialog. Only the "notshow_signature"
     * key also runs broadcastCertificate; any other key only stores the flag.
     */
    private void showDontAskDialog(String message, final String key) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_dont_ask_again);

        TextView textView = (TextView) dialog.findViewById(R.id.textView_ask_message);
        textView.setText(message);

        Button acceptButton = (Button) dialog.findViewById(R.id.button_dontask);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.checkbox_skip);
                AppController.putBooleanPref(context, key, checkBox.isChecked());
                if (key.contentEquals("notshow_signature")) {
                    broadcastCertificate();
                }
            }
        });

        dialog.show();
    }


    /**
     * Requires runButton, uninstallButton and the three checkboxes to be assigned first, as
     * onCreate does. Any exception stops the rest silently, so a failure part-way leaves later
     * sections, button states and checkboxes as the layout defines them.
     */
    private void updateView() {

        try {
            if (details == null) {
                return;
            }

            ((TextView) findViewById(R.id.apk_size)).setText(ErrorDialog.formatFileSize(apkSize));
            ((TextView) findViewById(R.id.text_datasize)).setText(ErrorDialog.formatFileSize(dataSize));

            ((TextView) findViewById(R.id.app_details_installedon)).setText(details.getFirstInstallTime());
            ((TextView) findViewById(R.id.app_details_updatedon)).setText(details.getLastUpdateTime());
            ((TextView) findViewById(R.id.app_details_version_name)).setText(details.getVersionName() + "\n");
            ((TextView) findViewById(R.id.app_details_version_code)).setText(details.getVersionCode() + "");
            ((TextView) findViewById(R.id.app_details_targetsdk)).setText(details.getTargetSdkVersion() + "");
            ((TextView) findViewById(R.id.app_details_playstore_app)).setText(details.getInstallSource() + "");
            ((TextView) findViewById(R.id.app_details_package)).setText(details.getPackageName());
            ((TextView) findViewById(R.id.app_details_package_path)).setText(details.getApkPath());

            ((TextView) findViewById(R.id.apk_size)).setText(ErrorDialog.formatFileSize(KnoxManager.getInstance(context).getApplicationCodeSize(packageName)));
            ((TextView) findViewById(R.id.text_datasize)).setText(ErrorDialog.formatFileSize(KnoxManager.getInstance(context).getApplicationDataSize(packageName)));


            // Every section below follows the same rule: it shows only when its ComponentChecks
            // switch is on and the converted text is longer than one character. Otherwise both the
            // list and its heading are hidden, so a one-character result is hidden just like a
            // null one.
            if (ComponentChecks.isShowPermissionList(context)) {
                final TextView permissionListTextView = (TextView) findViewById(R.id.permission_list);
                Spanned permissionsHtmlSpanned = toSpanned(details.getPermissionsHtml());
                if (permissionsHtmlSpanned != null && permissionsHtmlSpanned.toString().length() > 1) {
                    permissionListTextView.setText(permissionsHtmlSpanned);
                } else {
                    hideViews(findViewById(R.id.permission_list), findViewById(R.id.heading_permissions));
                }
                // The tap opens PermissionDetailsActivity with no extras, so nothing about this
                // package is passed along.
                permissionListTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(context, PermissionDetailsActivity.class));
                    }
                });

            } else {
                hideViews(findViewById(R.id.permission_list), findViewById(R.id.heading_permissions));
            }

            if (ComponentChecks.isShowActivities(context)) {
                final TextView activityTextView = (TextView) findViewById(R.id.activity_list);
                Spanned activitiesHtmlSpanned = toSpanned(details.getActivitiesHtml());
                if (activitiesHtmlSpanned != null && activitiesHtmlSpanned.toString().length() > 1) {
                    activityTextView.setText(activitiesHtmlSpanned);
                } else {
                    hideViews(findViewById(R.id.activity_list), findViewById(R.id.heading_activitys));
                }


            } else {
                hideViews(findViewById(R.id.activity_list), findViewById(R.id.heading_activitys));
            }

            if (ComponentChecks.isShowService(context)) {
                final TextView servicesTextView = (TextView) findViewById(R.id.serverce_list);

                Spanned servicesHtmlSpanned = toSpanned(details.getServicesHtml());
                if (servicesHtmlSpanned != null && servicesHtmlSpanned.toString().length() > 1) {
                    servicesTextView.setText(servicesHtmlSpanned);
                } else {
                    hideViews(findViewById(R.id.serverce_list), findViewById(R.id.heading_services));
                }

            } else {
                hideViews(findViewById(R.id.serverce_list), findViewById(R.id.heading_services));
            }

            if (ComponentChecks.isShowReceivers(context)) {
                final TextView receiversTextView = (TextView) findViewById(R.id.recever_list);
                Spanned receiversHtmlSpanned = toSpanned(details.getReceiversHtml());
                if (receiversHtmlSpanned != null && receiversHtmlSpanned.toString().length() > 1) {
                    receiversTextView.setText(receiversHtmlSpanned);
                } else {
                    hideViews(findViewById(R.id.recever_list), findViewById(R.id.heading_receivers));
                }

            } else {
                hideViews(findViewById(R.id.recever_list), findViewById(R.id.heading_receivers));
            }

            if (ComponentChecks.isShowSharedLibrary(context)) {
                final TextView libraryTextView = (TextView) findViewById(R.id.shared_libraries_list);
                // Libraries are shown as plain text, not converted HTML. String concatenation
                // never yields null, so only the length check can hide this section.
                String librariesInfo = details.getSharedLibrariesInfo() + details.getNativeLibrariesInfo();

                if (librariesInfo != null && librariesInfo.length() > 1) {
                    libraryTextView.setText(librariesInfo);
                } else {
                    hideViews(findViewById(R.id.shared_libraries_list), findViewById(R.id.heading_libraries));
                }

            } else {
                hideViews(findViewById(R.id.shared_libraries_list), findViewById(R.id.heading_libraries));
            }

            if (ComponentChecks.isShowContentProviders(context)) {
                final TextView providerTextView = (TextView) findViewById(R.id.shared_content_provider_list);
                Spanned infoSpanned = toSpanned(details.getProvidersHtml());
                if (infoSpanned != null && infoSpanned.toString().length() > 1) {
                    providerTextView.setText(infoSpanned);
                } else {
                    hideViews(findViewById(R.id.shared_content_provider_list), findViewById(R.id.heading_provider));
                }
            } else {
                hideViews(findViewById(R.id.shared_content_provider_list), findViewById(R.id.heading_provider));
            }
            // The certificate text is set only when non-empty; otherwise the layout's own text
            // stays.
            final TextView certTextView = (TextView) findViewById(R.id.application_certificate);
            Spanned certSpanned = toSpanned(details.getSignatureHashes());
            if (certSpanned != null && certSpanned.length() > 0) {
                certTextView.setText(certSpanned);
            }


            // Run is enabled only when the package manager reports a launch activity, since
            // getLaunchClassName returns an empty string otherwise.
            if (!getLaunchClassName().isEmpty()) {
                runButton.setEnabled(true);
            } else {
                runButton.setEnabled(false);
            }

            // Uninstall is disabled exactly when the stored app type equals 1; with no stored
            // record it stays enabled.
            if (record == null || record.getAppType() != 1) {
                uninstallButton.setEnabled(true);
            } else {
                uninstallButton.setEnabled(false);
            }

            // With no SyncRecord, the widget and favorite checkboxes keep their layout state.
            if (options != null) {
                widgetCheckBox.setChecked(options.isWhitelisted());
                favoriteCheckBox.setChecked(options.isEnabled());
            }

            // Checked when PackageUtils reports the package as not enabled.
            disableCheckBox.setChecked(!PackageUtils.isAppEnabled(packageName, context.getPackageManager()));

        } catch (Exception ex) {
            // Ignore
        }
    }

    /**
     * Attached to app_details_button_disable. It opens the system application-details settings
     * screen through a "package:" URI; a failure to start it is ignored.
     */
    private final View.OnClickListener settingsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            try {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + packageName));
                startActivity(intent);
            } catch (Exception ex) {
            }

        }

    };
    /**
     * Builds a web search from the names. For appName "Maps" and package "com.example.maps", the
     * query is "What is Maps com.example.maps Android".
     */
    private final View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                intent.putExtra(SearchManager.QUERY, "What is " + appName + " " + packageName + " Android");
                startActivity(intent);
            } catch (Exception ex) {
            }
        }

    };
    /**
     * Starts the launch activity in a new task, which is required when starting from outside an
     * existing task stack. Failures are ignored; the button is disabled anyway when no launch
     * class exists.
     */
    private final View.OnClickListener runClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setComponent(new ComponentName(packageName, getLaunchClassName()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception ex) {
                // Ignore
            }

        }

    };
    /**
     * Calls uninstallPackage with false. A result of 1 closes the activity; any other result
     * shows "Not supported".
     */
    private final View.OnClickListener uninstallClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            try {
                if (PolicyProvider.getInstance().uninstallPackage(packageName, false, context) == 1) {
                    finish();
                } else {
                    Toast.makeText(context, "Not supported", Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
            }
        }
    };

    /**
     * A result of 1 from clearPackageData sets the data-size label to a bare "0", not a formatted
     * size. Any other result shows "Not supported".
     */
    private final View.OnClickListener clearDataClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {

                if (PolicyProvider.getInstance().clearPackageData(packageName, context) == 1) {
                    ((TextView) findViewById(R.id.text_datasize)).setText("0");
                } else {
                    Toast.makeText(context, "Not supported", Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
            }
        }

    };


    /**
     * The message ends with the package in parentheses and a newline, and showReportDialog appends
     * the question on the next line.
     */
    private final View.OnClickListener reportClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            try {
                String message = "Please help us to identify bloatwares\n" +
                        "Why the app\n" + appName + "(" + packageName + ")\n";

                showReportDialog(context, "Report bloatware", message);
            } catch (Exception ex) {
                // Ignore
            }

        }
    };

    /**
     * Shares the package summary as plain text through a chooser, so the user picks the target
     * app.
     */
    private final View.OnClickListener shareClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Package Details");
                sendIntent.putExtra(Intent.EXTRA_TEXT, details.getSummary().toString());
                startActivity(Intent.createChooser(sendIntent, "Share package info"));
            } catch (Exception ex) {
            }
        }

    };

    /**
     * If "notshow_signature" is already true, it broadcasts at once. Otherwise the dialog stores
     * the flag and broadcasts when accepted.
     */
    private final View.OnClickListener signatureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (AppController.getBooleanPref(context, "notshow_signature")) {
                broadcastCertificate();
            } else {

                showDontAskDialog("List apps, sharing signature of this app (i.e. List of apps signed with same key)"
                        , "notshow_signature");

            }
        }
    };

    private void init() {

    }

    /**
     * Puts this package's signatures under "package_certificate" in a "show_certificate_match"
     * intent, sends it through the support-library call below, then closes the activity.
     */
    private void broadcastCertificate() {
        Intent i = new Intent("show_certificate_match");
        i.putExtra("package_certificate", PackageUtils.getSignatures(packageName, this));
        android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(i);
        finish();
    }

    private void setupCheckListeners() {
        // Only react to changes made by the user, not to setChecked() calls
        widgetCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!widgetCheckBox.isPressed()) {
                    return;
                }
                saveOptions();
            }
        });

        // Favorite and widget share one save path, so either change rewrites both flags together.
        favoriteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!favoriteCheckBox.isPressed()) {
                    return;
                }
                saveOptions();
            }
        });

        disableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!disableCheckBox.isPressed()) {
                    return;
                }

                // The checkbox state picks the PolicyProvider call. Neither return value is read,
                // and the package state is not re-read afterward.
                if (isChecked) {
                    PolicyProvider.getInstance().disablePackage(packageName, context);
                } else {
                    PolicyProvider.getInstance().enablePackage(packageName, context);
                }
            }
        });
    }

    /**
     * Exceptions are swallowed after the write is rolled back. options is refreshed to the record
     * stored, or null once it is deleted.
     */
    private void saveOptions() {
        try {
            realm.beginTransaction();
            // Example: favorite checked and widget clear gives a new record with enabled true and
            // whitelisted false. With both clear, the existing options are deleted from the Realm,
            // and nothing happens when there are none.
            if (favoriteCheckBox.isChecked() || widgetCheckBox.isChecked()) {
                SyncRecord optionRecord = new SyncRecord(record);
                optionRecord.setEnabled(favoriteCheckBox.isChecked());
                optionRecord.setWhitelisted(widgetCheckBox.isChecked());
                options = realm.copyToRealmOrUpdate(optionRecord);
            } else {
                if (options != null) {
                    options.deleteFromRealm();
                    options = null;
                }
            }
            realm.commitTransaction();
        } catch (Exception ignored) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }
    }

    /**
     * Returns an empty string, never null, when there is no launch intent or it has no component.
     * updateView and runClickListener rely on that.
     */
    private String getLaunchClassName() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            if (intent.getComponent() != null) {
                return (intent.getComponent().getClassName());
            }
        }
        return "";
    }

    /**
     * Builds a report dialog whose question and type depend on BloatwareList. A listed package
     * gets "is not a bloatware ?" with type "Not Bloatware"; any other gets "is a bloatware ?"
     * with "Yes Bloatware". Confirming stores a JSON string in AppController, then starts the
     * upload service LoginServiceBloatware.
     */
    void showReportDialog(Context context, String title, String message) {

        // This parameter shadows the field. The positive button's toast and store use the field
        // explicitly through PackageDetailDialogActivity.this.

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);

        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.dialog_report_bloatware, null);

        final EditText editText = (EditText) promptsView.findViewById(R.id.editText_reason_bloatware);

        String type = "Not Bloatware";

        if (BloatwareList.contains(packageName)) {

            message += "is not a bloatware ?";

        } else {
            type = "Yes Bloatware";
            message += "is a bloatware ?";
        }
        // A final copy is needed so the anonymous listener can capture the chosen type.
        final String bloatType = type;

        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        alertDialogBuilder.setPositiveButton("Report Bloatware",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            JSONObject jsonobj = new JSONObject();
                            jsonobj.put("bloatpackagename", packageName);
                            jsonobj.put("bloattype", bloatType);
                            String reason = editText.getText().toString();
                            // An empty reason is stored as "None", so "bloatreason" is always
                            // present.
                            if (reason.isEmpty()) {
                                jsonobj.put("bloatreason", "None");
                            } else {
                                jsonobj.put("bloatreason", reason);
                            }
                            AppController.putStringPref(PackageDetailDialogActivity.this.context, "KEY_JSON_BLOATWARE", jsonobj.toString());
                            startService(new Intent(PackageDetailDialogActivity.this.context, LoginServiceBloatware.class));
                            Toast.makeText(PackageDetailDialogActivity.this.context, "Thanks for reporting", Toast.LENGTH_LONG).show();
                        } catch (Exception ex) {
                        }
                    }
                });
        alertDialogBuilder.show();
    }


    /**
     * GONE removes both views from the layout. A null argument throws, and updateView's catch then
     * stops the remaining sections.
     */
    void hideViews(View view1, View view2) {
        view1.setVisibility(View.GONE);
        view2.setVisibility(View.GONE);
    }

    /**
     * Holds the latest value from onWindowFocusChanged, which onStop reads.
     */
    private boolean windowFocused = false;

    /**
     * Finishes before wiring anything if there are no extras, if either extra is missing or empty,
     * or if AppPackageInfo fails to load. The Throwable catch means a later failure leaves the
     * activity partly wired and still open.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_package_detail_dialog);

        context = PackageDetailDialogActivity.this;

        TextView titleView = (TextView) findViewById(R.id.title);
        ImageView headerView = (ImageView) findViewById(R.id.header);
        widgetCheckBox = (CheckBox) findViewById(R.id.package_checkbox_widget);
        favoriteCheckBox = (CheckBox) findViewById(R.id.package_checkbox_favorite);
        disableCheckBox = (CheckBox) findViewById(R.id.package_checkbox_disable);
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {

                packageName = bundle.getString("packagename");
                if (packageName == null || packageName.isEmpty()) {
                    finish();
                    return;
                }
                appName = bundle.getString("name");
                if (appName == null || appName.isEmpty()) {
                    finish();
                    return;
                }

                titleView.setText(appName);
                try {
                    Drawable appIcon = getPackageManager().getApplicationIcon(packageName);
                    if (null != appIcon) {
                        headerView.setImageDrawable(appIcon);
                    }
                } catch (Exception ignored) {
                }

                try {
                    details = AppPackageInfo.getInstance(PackageDetailDialogActivity.this, packageName);
                } catch (Exception e) {
                    finish();
                    return;
                }

                Realm.init(context);
                realm = Realm.getDefaultInstance();
                // Both lookups match on the packageName field; either result may be null when no
                // record is stored.
                record = realm.where(PlainRecord.class).equalTo("packageName", packageName).findFirst();
                options = realm.where(SyncRecord.class).equalTo("packageName", packageName).findFirst();

                ((Button) findViewById(R.id.app_details_button_disable)).setOnClickListener(settingsClickListener);

                final Button searchButton = (Button) findViewById(R.id.app_details_button_googleit);
                searchButton.setOnClickListener(searchClickListener);

                runButton = (Button) findViewById(R.id.app_details_button_run);
                runButton.setOnClickListener(runClickListener);

                uninstallButton = (Button) findViewById(R.id.app_details_button_uninstall);
                uninstallButton.setOnClickListener(uninstallClickListener);

                Button shareButton = (Button) findViewById(R.id.app_details_button_share_details);
                shareButton.setOnClickListener(shareClickListener);

                Button signatureButton = (Button) findViewById(R.id.app_details_signature);
                signatureButton.setOnClickListener(signatureClickListener);

                clearDataButton = (Button) findViewById(R.id.app_details_button_clear_data);
                clearDataButton.setOnClickListener(clearDataClickListener);

                this.reportButton = (Button) findViewById(R.id.app_details_button_reportas);
                this.reportButton.setOnClickListener(reportClickListener);

                // Listeners are attached before updateView, so its setChecked calls reach them.
                // The isPressed guard keeps those calls from saving or changing the package.
                setupCheckListeners();
                updateView();
                init();
            } else {
                finish();
            }
        } catch (Throwable ex) {
            // Ignore
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (realm != null) {
            realm.close();
        }
    }

    /**
     * If the window still had focus when stopped, the activity stays open and resumes later.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Close the dialog once it is left without holding the window focus
        if (!windowFocused) {
            finish();
        }
    }

    /**
     * Each focus change overwrites the flag, so only the last value before onStop counts.
     */
    @Override
    public void onWindowFocusChanged(boolean focus) {
        super.onWindowFocusChanged(focus);
        windowFocused = focus;
    }
}
