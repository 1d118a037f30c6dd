package com.lorrolor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.lorrolor.events.EventDetailsActivity;
import com.lorrolor.events.EventListFragment;
import com.lorrolor.music.MediaPlayerService;
import com.lorrolor.music.MixtapeActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.LocalWeb;

/**
 * Base of the app's tests: the stubs/ web replacement, a MediaPlayer that can prepare any source,
 * and the app's process-wide statics reset, so that each test starts like a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startLikeNewProcess() throws Exception {
        LocalWeb.install();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));

        for (Class<?> singleton : new Class<?>[]{com.lorrolor.events.FeedAccount.class, com.lorrolor.music.FeedAccount.class,
                com.lorrolor.video.FeedAccount.class, com.lorrolor.radio.FeedAccount.class,
                com.lorrolor.categories.FeedAccount.class, MediaPlayerService.class}) {
            Constructor<?> constructor = singleton.getDeclaredConstructor();
            constructor.setAccessible(true);
            setStatic(singleton, "ourInstance", constructor.newInstance());
        }
        for (Class<?> screen : new Class<?>[]{EventListFragment.class, EventDetailsActivity.class, MoreFragment.class,
                SearchActivity.class, MixtapeActivity.class}) {
            setStatic(screen, "inflater", null);
        }
        setStatic(MoreFragment.class, "moreTitles", null);
        // FileProvider keeps the cache folder of the first test that shared; each test has its own
        setStatic(FileProvider.class, "sCache", new HashMap<>());
        CommonFunctions.strCurrentDownload = null;
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs what the main looper has due within the next 50 ms. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper while background tasks work, until the condition holds (at most 10 s). */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(25);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
