package com.norvotia.bbc;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.norvotia.bbc.database.DatabaseIO;
import com.norvotia.bbc.database.SyncHelper;
import com.norvotia.bbc.player.PlayerService;
import com.norvotia.bbc.util.SpeechUtil;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for the tests: a fresh app whose bindService hands over the real
 * PlayerService's binder, MediaPlayer sources that Robolectric can prepare, and AsyncTasks run
 * in place. The app's own singletons outlive a test, so each test starts them anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected PlayerService service;
    protected ActivityController<TabActivity> launcher;

    @Before
    public void setUpHost() throws Exception {
        clearStatic(DatabaseIO.class, "databaseIO");
        clearStatic(SyncHelper.class, "syncHelper");
        clearStatic(SpeechUtil.class, "helper");
        PlayerService.mInstance = null;
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        service = Robolectric.buildService(PlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, PlayerService.class),
                new ComponentName(app, PlayerService.class), service.onBind(null));
    }

    /** A playing service would go on polling into the next test. */
    @After
    public void stopHost() {
        service.onDestroy();
    }

    private static void clearStatic(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        if (field.get(null) instanceof SQLiteOpenHelper) {
            ((SQLiteOpenHelper) field.get(null)).close();
        }
        field.set(null, null);
    }

    /** The launcher, once the sync it starts is over, so that sync's toast lands before the job's. */
    protected TabActivity startApp() throws Exception {
        launcher = Robolectric.buildActivity(TabActivity.class).setup();
        TabActivity activity = launcher.get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !SyncHelper.newInstance(app).isSyncing();
            }
        });
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: some work runs on the app's own threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            idle();
            Thread.sleep(20);
        }
    }

    /** The list of one tab, once its clicks are wired. */
    protected static ListView tabList(TabActivity activity, int tab) throws Exception {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(tab);
        idle();
        final ListView list = (ListView) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab).getView().findViewById(android.R.id.list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getOnItemClickListener() != null;
            }
        });
        return list;
    }

    protected static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Starts the activity that the app asked for last, as Android would. */
    protected <T extends Activity> T follow(Class<T> cls) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(cls.getName())) {
            fail("expected " + cls.getSimpleName() + ", got " + intent);
        }
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }
}
