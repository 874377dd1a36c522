/*
 * Shows the activity_package_permissions layout in a title-less window. It reads no extras and
 * only stores itself as context, so all of its content comes from the layout.
 */
package com.briterex.batteryaddon.detailview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.briterex.batteryaddon.R;

public class PermissionDetailsActivity extends Activity {

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_package_permissions);

        context = PermissionDetailsActivity.this;
    }
}
