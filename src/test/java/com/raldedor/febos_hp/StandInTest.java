package com.raldedor.febos_hp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.raldedor.febos_hp.activities.mainmenu.ActivityMainMenu;
import com.raldedor.febos_hp.activities.monitor.ActivityEnergyMonitor;
import com.raldedor.febos_hp.activities.startup.ActivityStartupCheck;

import com.raldedor.febos_hp.framework.remotedevice.DeviceManager;
import com.raldedor.febos_hp.framework.wifi.WiFiConfigurationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.DeviceStandIn;
import webservices.WebServicesServer;

/**
 * Base of the tests that run the app against the device stand-in on 127.0.0.1: starts it, saves
 * the settings that point the app at it, and waits for the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

    protected static final String SERIAL = "123456";
    protected static final String PIN = "24680";

    protected DeviceStandIn device;

    @Before
    public void startStandIn() throws Exception {
        device = new DeviceStandIn(SERIAL, PIN);
        // the user has granted what the app asks for at its start
        shadowOf((Application) context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
    }

    /** The screens a test has started; they leave the foreground when it ends, as on a phone. */
    private static final ArrayList<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();

    @After
    public void stopStandIn() {
        // a screen's background work (its AsyncTasks share one queue) stops when it is paused
        for (ActivityController<? extends Activity> screen : screens) {
            try {
                screen.pause().stop();
            } catch (RuntimeException alreadyStopped) {
            }
        }
        screens.clear();
        DeviceManager.dispose();
        device.close();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Saves the settings as the WiFi wizard does, and reloads them as the app's start does. */
    protected void saveSettings(Object... keysAndValues) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context()).edit();
        editor.putBoolean("installationWizardComplete", true);
        editor.putString("serialCode", SERIAL);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            if (value instanceof Integer)
                editor.putInt((String) keysAndValues[i], (Integer) value);
            else if (value instanceof Boolean)
                editor.putBoolean((String) keysAndValues[i], (Boolean) value);
            else
                editor.putString((String) keysAndValues[i], (String) value);
        }
        editor.commit();
        WiFiConfigurationManager.getActiveWifiConfiguration().load(context());
    }

    /** A direct connection to the stand-in, as the wizard leaves it. */
    protected void saveDirectSettings() {
        saveSettings("wifiConnectionType", 1, "remoteDeviceAddress", "127.0.0.1",
                "remoteDevicePort", String.valueOf(device.getDevicePort()));
    }

    /** Starts the app as Android does from its launcher icon, and returns the first screen. */
    protected static Activity launchApp() {
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        return start(launcher);
    }

    /** Creates, starts and resumes the screen that the intent names, as Android would. */
    protected static Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
            screens.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits for the app to start another screen (of the given class), and starts it.
     */
    protected static Activity next(final Class<? extends Activity> screen, long timeout) throws Exception {
        Intent intent = waitFor(new Callable<Intent>() {
            public Intent call() {
                Intent started = shadowOf((Application) context()).getNextStartedActivity();
                while (started != null && !started.getComponent().getClassName().equals(screen.getName()))
                    started = shadowOf((Application) context()).getNextStartedActivity();
                return started;
            }
        }, timeout);
        return start(intent);
    }

    /** The view is shown. */
    protected static Callable<Boolean> visible(final Activity screen, final int id) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(id).getVisibility() == View.VISIBLE;
            }
        };
    }

    /** The text view shows the text. */
    protected static Callable<Boolean> shows(final Activity screen, final int id, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(((TextView) screen.findViewById(id)).getText().toString());
            }
        };
    }

    /**
     * Runs the main looper, its clock following the real one, until the call gives a value that
     * is not null or false.
     */
    protected static <T> T waitFor(Callable<T> call, long timeout) throws Exception {
        long end = System.currentTimeMillis() + timeout;
        while (System.currentTimeMillis() < end) {
            T value = call.call();
            if (value != null && !Boolean.FALSE.equals(value))
                return value;
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        fail("not reached within " + timeout + " ms");
        return null;
    }

    /** Clicks an entry of the screen's list: a preference by its key, a menu entry by its text. */
    protected static void clickItem(Activity screen, int list, String item) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView view = (ListView) screen.findViewById(list);
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            Object entry = view.getAdapter().getItem(i);
            if (item.equals(entry instanceof Preference ? ((Preference) entry).getKey() : String.valueOf(((Map<?, ?>) entry).get("text")))) {
                view.performItemClick(null, i, view.getAdapter().getItemId(i));
                return;
            }
        }
        fail(item + " is not in the list");
    }

    /** Clicks the screen's button (a clickable text) that shows the text. */
    protected static void clickText(Activity screen, int text) {
        View button = find(screen.getWindow().getDecorView(), screen.getString(text));
        if (button == null)
            fail(screen.getString(text) + " is not on the screen");
        button.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isClickable() && text.equals(((TextView) view).getText().toString()))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /** Waits for the app to show a message (an alert that is not a progress dialog), and returns it. */
    protected static AlertDialog dialog(long timeout) throws Exception {
        return waitFor(new Callable<AlertDialog>() {
            public AlertDialog call() {
                AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
                return shown != null && shown.isShowing() && !(shown instanceof ProgressDialog) ? shown : null;
            }
        }, timeout);
    }

    /** Starts the web-service stand-in and points the app's webServiceUrl setting at it. */
    protected static WebServicesServer startWebServices(File data, File packages) throws IOException {
        // with the key that the app sends
        WebServicesServer server = new WebServicesServer(0, data, packages, "YOUR_SECURITY_KEY");
        server.start();
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putString("webServiceUrl", server.getBaseUrl()).commit();
        return server;
    }

    /** From the launcher through the startup check to the monitor, with a direct link to the stand-in. */
    protected Activity openMonitor() throws Exception {
        saveDirectSettings();
        launchApp();
        next(ActivityStartupCheck.class, 10000);
        return next(ActivityEnergyMonitor.class, 60000);
    }

    /** Taps the menu button of the screen's navigation bar, and returns the menu that it opens. */
    protected static Activity openMenu(Activity screen) throws Exception {
        screen.findViewById(R.id.buttonMenu).performClick();
        return next(ActivityMainMenu.class, 10000);
    }

    /** Taps the menu's row with the title. */
    protected static void tapMenuItem(Activity menu, int title) {
        ListView list = menu.findViewById(R.id.listViewMainMenu);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.menuItemText)).getText().toString().equals(menu.getString(title))) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        fail("no menu item " + menu.getString(title));
    }

    /** Taps the view of the screen that shows the text. */
    protected static void tap(Activity screen, String text) {
        ArrayList<View> views = new ArrayList<View>();
        screen.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : views)
            if (((TextView) view).getText().toString().equals(text)) {
                view.performClick();
                return;
            }
        fail("no " + text);
    }
}
