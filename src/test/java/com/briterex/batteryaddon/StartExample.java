package com.briterex.batteryaddon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.briterex.batteryaddon.activity.MainActivity;
import com.briterex.batteryaddon.startup.BeginActivity;

import licenceserver.LicenceServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a launcher would, on a device with a few sample packages and the engine, and
 * prints the screen it lands on. Run with: mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        LicenceServerStandIn server = new LicenceServerStandIn();
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            TestDevice.installSamples(app);
            TestDevice.installEngine(app);

            BeginActivity begin = Robolectric.buildActivity(BeginActivity.class).setup().get();
            Intent next = shadowOf(begin).getNextStartedActivity();
            ActivityController<MainActivity> controller =
                    Robolectric.buildActivity(MainActivity.class, next).setup();
            TestDevice.settle();
            MainActivity main = controller.get();

            System.out.println("Screen: " + main.getClass().getSimpleName()
                    + " \u2014 " + main.getSupportActionBar().getTitle());
            RecyclerView list = main.findViewById(R.id.rv_recycler_view);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                System.out.println("  " + ((TextView) row.findViewById(R.id.row_label)).getText()
                        + "  (" + ((TextView) row.findViewById(R.id.row_package)).getText() + ")");
            }

            View root = main.getWindow().getDecorView().getRootView();
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
