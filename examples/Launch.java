import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ansca.corona.CoronaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Android host's part of a start: the app is built from the manifest, CoronaActivity runs the
 * game script given as -Dscript=FILE (default examples/main.lua), then it is paused, resumed and
 * destroyed.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoronaActivity.class)
                .putExtra(CoronaActivity.EXTRA_SCRIPT, System.getProperty("script", "examples/main.lua"));
        // setup() takes the activity through create, start and resume, so the extra pause and
        // resume give the runtime one trip to the background before stop and destroy.
        Robolectric.buildActivity(CoronaActivity.class, intent).setup()
                .pause().resume().pause().stop().destroy();
        // Runs what the teardown posted to the main looper, so it happens inside this test.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
