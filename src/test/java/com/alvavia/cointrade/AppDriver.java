package com.alvavia.cointrade;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.alvavia.cointrade.activity.MainActivity;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.util.BasicUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for the start command and the tests, as Android and a user would under Robolectric:
 * the backend stand-in on a loopback port, the launcher activity from the manifest, the permission answer,
 * the main looper's clock, and the activity each screen starts.
 */
public final class AppDriver {
    private static BackendServer backend;

    private AppDriver() {
    }

    /** The backend stand-in (started once per JVM), with the app pointed at it. */
    public static BackendServer backend() {
        if (backend == null) {
            try {
                backend = BackendServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        BasicUtil.WEBSERVER_URL_FRONT = backend.baseUrl();
        return backend;
    }

    /** Runs the main looper, its clock moving on, while other threads work, until done says yes or ms pass. */
    public static boolean runUntil(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return done.getAsBoolean();
    }

    /** Starts the manifest's launcher activity and answers its permission request as a user tapping "allow". */
    public static Activity launch() {
        backend();
        Application app = RuntimeEnvironment.getApplication();
        device(app);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return allow(start(intent));
    }

    /** Answers the activity's permission request, if it made one, as a user tapping "allow". */
    public static Activity allow(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            shadowOf(activity).getNextStartedActivity();
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        return activity;
    }

    /**
     * The phone's part: storage mounted, the install-time (normal) permissions the manifest asks for granted, and
     * the per-process state a new process starts without (Robolectric keeps class statics from test to test).
     */
    private static void device(Application app) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            Field dir = AppApplication.class.getDeclaredField("externalStorageDir");
            dir.setAccessible(true);
            dir.set(null, Environment.getExternalStorageDirectory().getPath());
            AppApplication.imageCacheDir = Environment.getExternalStorageDirectory().getPath() + "/cointrade/images/";
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
            PackageManager pm = app.getPackageManager();
            for (String permission : pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions) {
                if (NORMAL_PERMISSIONS.contains(permission)) {
                    shadowOf(app).grantPermissions(permission);
                }
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The manifest's permissions that Android grants at install (protection level normal). */
    private static final List<String> NORMAL_PERMISSIONS = Arrays.asList(Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE);

    /** Creates, starts and resumes the activity an intent names, as Android does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        if (intent.getComponent() == null) {
            throw new AssertionError("not an activity of this app: " + intent);
        }
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until the activity starts another one, then starts that one. */
    public static <T extends Activity> T next(Activity from, long ms) {
        if (!runUntil(() -> shadowOf(from).peekNextStartedActivity() != null, ms)) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** The home screen, reached from the launcher. */
    public static MainActivity home() {
        return next(launch(), 30000);
    }

    /** On the login screen: types the phone, asks for the code, types the code the SMS gateway sent, logs in. */
    public static void logIn(Activity login, String phone) {
        String before = AppApplication.consumer.getToken();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        login.findViewById(R.id.btn_getVerifyCode).performClick();
        if (!runUntil(() -> backend().lastSmsCode(phone) != null, 10000)) {
            throw new AssertionError("no SMS code sent to " + phone);
        }
        ((EditText) login.findViewById(R.id.et_validateCode)).setText(backend().lastSmsCode(phone));
        login.findViewById(R.id.btn_login).performClick();
        if (!runUntil(() -> !TextUtils.isEmpty(AppApplication.consumer.getToken())
                && !AppApplication.consumer.getToken().equals(before), 10000)) {
            throw new AssertionError("login did not finish for " + phone);
        }
    }

    /** The texts the screen shows, in view order. */
    public static List<String> shownTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
