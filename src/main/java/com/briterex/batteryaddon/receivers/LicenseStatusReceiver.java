/*
 * Maps license-status broadcasts from two actions onto one stored string, "OK" or "Failed", under
 * a single preference key. Both branches treat any value other than exactly "OK" as a failure.
 */
package com.briterex.batteryaddon.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.briterex.batteryaddon.app.AppController;

public class LicenseStatusReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		if(intent.getAction().contentEquals("com.pdp.split.result")){
			
		// In this branch an empty status is stored as "Failed".
		boolean splitOk = intent.getStringExtra("License_Status").contentEquals("OK");
			
		String licenseStatus;
		if(!splitOk){	
			licenseStatus = "Failed";
		}
		else{
			licenseStatus = "OK";
		}
		
		AppController.putStringPref(context, "oem_license_activated", licenseStatus);
			
		}
		else if(intent.getAction().contentEquals("com.pdp.lgmdm.result")){
			
			String licenseSts = intent.getStringExtra("License_Status") ;
			
			// Unlike the split action, a missing or empty status here leaves the stored value
			// untouched.
			if(licenseSts == null || licenseSts.isEmpty())
			{
				return;
			}
			
			
			String licenseStatus;
			
			if(!licenseSts.contentEquals("OK")){
				licenseStatus = "Failed";
			}
			else{
				licenseStatus = "OK";
			}
			
			AppController.putStringPref(context, "oem_license_activated", licenseStatus);
				
			
		}
		
		
		
	}

}
