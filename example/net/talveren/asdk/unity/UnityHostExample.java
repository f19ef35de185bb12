/*
 * Drives the plugins under Robolectric the way a Unity game would. run() first inserts photos from
 * the -Dphotos directory into the media provider, then launches the proxy activity with extras
 * from -Dlaunch and starts the activity it hands off to. After that, each call line is a JSON
 * array that call() dispatches: "idle" advances the main looper, "broadcast" delivers a push-style
 * intent, and anything else names a class and method reached by reflection through find(),
 * target() and convert(). lastResult and UnityPlayer's message list feed the "$last" argument, and
 * lastDialog stops printShown() from printing one dialog twice.
 */
package net.talveren.asdk.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.co.garnolia.unity.plugin.BBUnityPlugin;

import net.talveren.asdk.api.wallet.PaymentItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Unity's part: launches the app as Android would, then runs each line of the calls file
 * (-Dcalls) against the plugins, as Unity's C# scripts do, printing what each call returns and every
 * UnitySendMessage. Not a test: run it with mvn -q test -Dtest=UnityHostExample -Dcalls=FILE.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnityHostExample {
    /**
     * Prefixes tried in order by find(), so a bare class name in a call line resolves to the first
     * package that has it, and a same-named class in a later package is never reached.
     */
    private static final String[] PACKAGES = { "net.talveren.asdk.unity.", "net.talveren.asdk.unity.ad.",
            "jp.co.garnolia.unity.plugin." };

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Instances built by target() for classes without a static getInstance(), one per class,
     * reused by every later call line for the rest of the run.
     */
    private final Map<Class<?>, Object> instances = new HashMap<Class<?>, Object>();
    /**
     * Return value of the previous call line, read by lastKey() for "$last". It is set only after
     * the call and the looper idle succeed, so a failing line leaves the earlier value in place.
     */
    private Object lastResult;
    /**
     * The dialog printShown() printed last; compared by identity so an open dialog is not printed
     * again after later calls.
     */
    private AlertDialog lastDialog;

    @Test
    public void run() throws Exception {
        // Registers the media provider under the "media" authority before any photo is inserted or
        // activity starts, so MediaStore inserts and queries reach it.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        String photos = System.getProperty("photos");
        // A missing -Dphotos gives no photos; listFiles() returns null for a path that is not a
        // directory, and the loop treats that as empty too.
        File[] files = photos == null ? new File[0] : new File(photos).listFiles();
        for (File file : files == null ? new File[0] : files) {
            // Only names ending in .png, .jpg or .jpeg are added, case ignored, e.g. "Shot.JPEG"
            // matches after lower-casing.
            if (file.getName().toLowerCase().matches(".*\\.(png|jpe?g)")) {
                ContentValues values = new ContentValues();
                values.put("_data", file.getAbsolutePath());
                // Reads the EXIF orientation, defaulting to 1 when absent, and maps it to degrees:
                // ROTATE_90 gives 90, ROTATE_180 gives 180, ROTATE_270 gives 270, and every other
                // value, flips included, gives 0.
                int exif = new ExifInterface(file.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                values.put("orientation", exif == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                        : exif == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : exif == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0);
                // Prints the content URI the provider assigned next to the file name.
                System.out.println("photo " + app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                        + " " + file.getName());
            }
        }

        Intent launch = new Intent(app, GreeUnityPlayerProxyActivity.class);
        // -Dlaunch is a JSON object: a nested object becomes a Bundle extra of strings, and any
        // other value is passed in string form, e.g. {"n":3} puts the string "3" under n.
        JSONObject extras = new JSONObject(System.getProperty("launch", "{}"));
        for (Iterator<String> it = extras.keys(); it.hasNext();) {
            String key = it.next();
            Object value = extras.get(key);
            if (value instanceof JSONObject) {
                launch.putExtra(key, bundle((JSONObject) value));
            } else {
                launch.putExtra(key, String.valueOf(value));
            }
        }
        // setup() takes the proxy through create, start and resume. The next line reads the
        // activity it started and throws NullPointerException if it started none.
        Activity proxy = Robolectric.buildActivity(GreeUnityPlayerProxyActivity.class, launch).setup().get();
        Intent started = shadowOf(proxy).getNextStartedActivity();
        System.out.println("started " + started.getComponent().getClassName() + ", launcher finishing: " + proxy.isFinishing());
        // Robolectric only records the start, so the requested activity is built here by class
        // name with the same intent.
        Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();

        // Prints any dialog opened during launch before the first call line runs.
        printShown();

        String calls = System.getProperty("calls");
        if (calls == null) {
            System.out.println("no -Dcalls=FILE given");
            return;
        }
        // Lines are read as UTF-8 and blank ones skipped; every other line is echoed before its
        // result so the output pairs each call with its outcome.
        for (String line : Files.readAllLines(Paths.get(calls), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println(line);
            try {
                // The call runs first, then the main looper drains posted work, so callbacks and
                // dialogs the call triggered exist before anything is printed.
                Object result = call(new JSONArray(line));
                shadowOf(Looper.getMainLooper()).idle();
                lastResult = result;
                printShown();
                // Only AdTracking and GreeReward log lines are echoed, and the log is then
                // cleared. On an exception the clear is skipped, so those lines print after the
                // next successful call.
                for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                    if (item.tag.equals("AdTracking") || item.tag.equals("GreeReward")) {
                        System.out.println(item.tag + ": " + item.msg);
                    }
                }
                ShadowLog.clear();
                // Byte arrays print as their length, e.g. a 2048-byte icon prints "2048 bytes";
                // other results print through string concatenation, so null prints as "null".
                System.out.println("-> " + (result instanceof byte[] ? ((byte[]) result).length + " bytes" : result));
            } catch (Exception e) {
                // Reflection wraps the plugin's own exception in InvocationTargetException;
                // unwrapping prints the real cause. Each failure is printed and the loop moves on
                // to the next line.
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                System.out.println("-> exception: " + cause);
            }
        }
    }

    /** Prints a dialog that has opened since the last look. */
    private void printShown() {
        // getLatestAlertDialog() gives only the newest dialog, so if two open during one call only
        // the later one is printed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            System.out.println("shown: " + shadowOf(dialog).getTitle() + " | "
                    + String.valueOf(shadowOf(dialog).getMessage()).replace("\n", " | "));
        }
    }

    /**
     * A call line is ["Class", "method", arg...], so the argument count is the array length minus
     * two. The first public method with that name and count is used; overloads with the same count
     * are not told apart by argument type, and getMethods() has no fixed order.
     */
    private Object call(JSONArray line) throws Exception {
        String name = line.getString(0);
        if (name.equals("idle")) {
            // ["idle", ms] moves the main looper's clock forward by ms milliseconds and runs what
            // falls due, e.g. ["idle", 60000] fires work scheduled 60 seconds ahead.
            shadowOf(Looper.getMainLooper()).idleFor(line.getLong(1), TimeUnit.MILLISECONDS);
            return null;
        }
        if (name.equals("broadcast")) {
            // ["broadcast", action, {extras}]: the extras object is optional, and optJSONObject
            // gives null when it is missing.
            return broadcast(line.getString(1), line.optJSONObject(2));
        }
        Class<?> type = find(name);
        int count = line.length() - 2;
        for (Method method : type.getMethods()) {
            if (method.getName().equals(line.getString(1)) && method.getParameterTypes().length == count) {
                Object[] args = new Object[count];
                for (int i = 0; i < count; i++) {
                    args[i] = convert(line.get(i + 2), method.getParameterTypes()[i]);
                }
                // target() supplies null for static methods, otherwise a singleton or cached
                // instance.
                return method.invoke(target(type, method), args);
            }
        }
        // Reached when no public method of the class has that name and argument count.
        throw new NoSuchMethodException(name + "." + line.getString(1) + " with " + count + " arguments");
    }

    private static Class<?> find(String name) throws ClassNotFoundException {
        for (String prefix : PACKAGES) {
            try {
                return Class.forName(prefix + name);
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        // Falls back to the name as a fully qualified class name; its ClassNotFoundException goes
        // to the per-line handler in run().
        return Class.forName(name);
    }

    private Object target(Class<?> type, Method method) throws Exception {
        // Static methods are invoked with a null receiver.
        if (Modifier.isStatic(method.getModifiers())) {
            return null;
        }
        try {
            // A public getInstance() with no parameters is taken as the class's singleton and
            // called on every line; classes without one fall through to the cache below.
            return type.getMethod("getInstance").invoke(null);
        } catch (NoSuchMethodException e) {
            if (!instances.containsKey(type)) {
                // BBUnityPlugin subclasses are built with UnityPlayer.currentActivity, which the
                // launched player activity sets; other classes need a public no-argument
                // constructor.
                instances.put(type, BBUnityPlugin.class.isAssignableFrom(type)
                        ? type.getConstructor(Activity.class).newInstance(UnityPlayer.currentActivity)
                        : type.getConstructor().newInstance());
            }
            return instances.get(type);
        }
    }

    private Object convert(Object value, Class<?> type) throws Exception {
        // Any Context parameter gets the current Unity activity whatever JSON value sits there, so
        // a call line still needs a placeholder in that position.
        if (Context.class.isAssignableFrom(type)) {
            return UnityPlayer.currentActivity;
        }
        // "$last" is replaced before any type check, so it fits any parameter position but yields
        // only a String or null.
        if ("$last".equals(value)) {
            return lastKey();
        }
        // JSON null becomes Java null; for a primitive parameter invoke() then throws
        // IllegalArgumentException.
        if (value == JSONObject.NULL) {
            return null;
        }
        // Numbers are narrowed to the parameter's primitive type, e.g. 3.7 for an int parameter
        // becomes 3; a non-number here throws ClassCastException.
        if (type == int.class) {
            return ((Number) value).intValue();
        }
        if (type == long.class) {
            return ((Number) value).longValue();
        }
        if (type == float.class) {
            return ((Number) value).floatValue();
        }
        if (type == double.class) {
            return ((Number) value).doubleValue();
        }
        // A Bitmap argument is written as [width, height] and becomes a solid ARGB_8888 bitmap of
        // one fixed colour.
        if (type == Bitmap.class) {
            JSONArray size = (JSONArray) value;
            Bitmap bitmap = Bitmap.createBitmap(size.getInt(0), size.getInt(1), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(0x33, 0x66, 0x99));
            return bitmap;
        }
        if (type == String[].class) {
            JSONArray array = (JSONArray) value;
            String[] strings = new String[array.length()];
            for (int i = 0; i < strings.length; i++) {
                strings[i] = array.getString(i);
            }
            return strings;
        }
        // Each item object needs itemId, itemName, unitPrice and quantity; a missing key throws
        // JSONException.
        if (type == PaymentItem[].class) {
            JSONArray array = (JSONArray) value;
            PaymentItem[] items = new PaymentItem[array.length()];
            for (int i = 0; i < items.length; i++) {
                JSONObject item = array.getJSONObject(i);
                items[i] = new PaymentItem(item.getString("itemId"), item.getString("itemName"),
                        item.getDouble("unitPrice"), item.getInt("quantity"));
            }
            return items;
        }
        // String parameters get the value's string form, so 5 becomes "5". Any other type receives
        // the parsed JSON value, such as Integer, Boolean or JSONObject, and invoke() rejects a
        // mismatch.
        return type == String.class ? String.valueOf(value) : value;
    }

    /** For a "$last" argument: the string the previous call returned, else the last string a message carried. */
    private String lastKey() {
        // The previous call's String result takes precedence over messages.
        if (lastResult instanceof String) {
            return (String) lastResult;
        }
        // Walks UnityPlayer's sent messages newest first, parsing element 2 of each as a JSON
        // object with a "message" field.
        for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--) {
            try {
                String message = new JSONObject(UnityPlayer.messages.get(i)[2]).getString("message");
                // Wrapping the text in brackets lets a bare JSON value parse, e.g. "\"key-1\"" or
                // 42. Only a string value is returned, so a message holding a number or object is
                // passed over.
                Object value = new JSONArray("[" + message + "]").get(0);
                if (value instanceof String) {
                    return (String) value;
                }
            } catch (JSONException e) {
                // not a plugin's answer: look further back
            }
        }
        // null when neither the last result nor any message yields a string.
        return null;
    }

    /** Sends the intent to this package as the push service would, then runs the services it starts. */
    private Object broadcast(String action, JSONObject extras) throws Exception {
        // The intent names the app's package as both category and target package; extras are added
        // as strings through bundle().
        Intent intent = new Intent(action).addCategory(app.getPackageName()).setPackage(app.getPackageName());
        if (extras != null) {
            intent.putExtras(bundle(extras));
        }
        // Clears recorded service starts first, so only services started by this broadcast are
        // counted and run.
        shadowOf(app).clearStartedServices();
        app.sendOrderedBroadcast(intent, null);
        shadowOf(Looper.getMainLooper()).idle();
        int services = 0;
        // Started services are only recorded, so each one is built and created through Robolectric
        // and its onHandleIntent called on this thread. The number run becomes the call's result,
        // e.g. "1 service runs".
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; services++) {
            Class<?> type = Class.forName(service.getComponent().getClassName());
            Object instance = Robolectric.buildService(type.asSubclass(android.app.Service.class), service).create().get();
            type.getMethod("onHandleIntent", Intent.class).invoke(instance, service);
        }
        return services + " service runs";
    }

    /**
     * Each value is read with getString and stored with putString, so the Bundle holds strings
     * only.
     */
    private static Bundle bundle(JSONObject json) throws Exception {
        Bundle bundle = new Bundle();
        for (Iterator<String> it = json.keys(); it.hasNext();) {
            String key = it.next();
            bundle.putString(key, json.getString(key));
        }
        return bundle;
    }
}
