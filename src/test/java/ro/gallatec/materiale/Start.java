package ro.gallatec.materiale;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

/**
 * Starts the app as a phone starts an installed one: the package is signed, then MainActivity is
 * created and shown. The screen is drawn into target/screen.png and its texts are printed.
 * Run it with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Signs the package with the given certificate, as installing a signed app does.
     */
    public static void sign(byte[] certificate) {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.signingInfo = null;
        if (certificate != null) {
            info.signingInfo = Shadow.newInstanceOf(SigningInfo.class);
            shadowOf(info.signingInfo).setSignatures(new Signature[]{new Signature(certificate)});
        }
    }

    /**
     * Signs the package with the app's certificate and starts MainActivity.
     */
    public static ActivityController<MainActivity> launch() {
        sign(new byte[]{0x30, 0x0d, 0x06, 0x09});
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Lays the activity's screen out at 1080x2400, as a phone of that size does, and returns it.
     */
    public static View layOut(MainActivity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2400);
        return root;
    }

    @Test
    public void start() throws Exception {
        View root = layOut(launch().get());
        Bitmap bitmap = Bitmap.createBitmap(1080, 2400, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        print(root);
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof Spinner && ((Spinner) view).getSelectedItem() != null) {
            System.out.println("[" + ((Spinner) view).getSelectedItem() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
