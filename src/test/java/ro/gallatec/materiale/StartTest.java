package ro.gallatec.materiale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ro.gallatec.materiale.client.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsTheMainScreenWithTheDemoLine() {
        MainActivity activity = Start.launch().get();
        assertEquals("Demo: 30 zile rămase", ((TextView) activity.findViewById(R.id.licenseInfoText)).getText().toString());
        // The home sections, the catalogue's brands in their spinner and the buttons are there.
        assertNotNull(activity.findViewById(R.id.homeMaterialsSection));
        assertEquals("Bticino", activity.brandSpinner3.getItemAtPosition(1));
        assertEquals("Adaugă modul", activity.addModuleBtn.getText().toString());
    }
}
