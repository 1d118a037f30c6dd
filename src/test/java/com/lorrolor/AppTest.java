package com.lorrolor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.lorrolor.music.MediaPlayerService;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.LocalWeb;

/**
 * Base of the app's tests: the stubs/ web replacement, a MediaPlayer that can prepare any source,
 * and the app's process-wide statics reset, so that each test starts like a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** Gives the string resources in VALUES other values, for the tests that run with it. */
    @Implements(Resources.class)
    public static class Strings extends ShadowResources {
        public static final Map<Integer, String> VALUES = new HashMap<>();

        @RealObject
        private Resources resources;

        @Implementation
        protected String getString(int id) {
            return VALUES.containsKey(id) ? VALUES.get(id) : reflector(ResourcesReflector.class, resources).getString(id);
        }
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        String getString(int id);
    }

    @Before
    public void startLikeNewProcess() throws Exception {
        Strings.VALUES.clear();
        LocalWeb.install();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));

        for (Class<?> singleton : new Class<?>[]{com.lorrolor.events.FeedAccount.class, com.lorrolor.music.FeedAccount.class,
                com.lorrolor.video.FeedAccount.class, com.lorrolor.radio.FeedAccount.class,
                com.lorrolor.categories.FeedAccount.class, MediaPlayerService.class}) {
            Constructor<?> constructor = singleton.getDeclaredConstructor();
            constructor.setAccessible(true);
            setStatic(singleton, "ourInstance", constructor.newInstance());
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
