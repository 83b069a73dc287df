package start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.Prefs;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the server stand-in is started on this machine, the setting "server_address" points the app
 * at it before the app starts, the app starts, and a screen given by name opens with the extras the host
 * would pass, the permissions that the app asks for granted (-Dgrant=false: refused). Its texts are printed and a screenshot is written to target/screens/<screen>.png.
 * mvn -q test -Dtest=StartApp -Dscreen=com.evnevio.proxy.ServerListActivity -Dextras="listid=-1" -Ddata=stubs/server-data
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StartApp.Device.class, qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp {

    /** The device: a new process of the host application, with the setting stored before it starts. */
    public static class Device extends ApplicationLoader {
        static StubServer server;

        /** The setting's value: the server stand-in's address. */
        protected String serverAddress() throws Exception {
            if (server == null) server = StubServer.start(new File(System.getProperty("data", "stubs/server-data")), 0);
            return "http://127.0.0.1:" + server.getPort();
        }

        @Override
        public void onCreate() {
            try {
                for (String[] f : new String[][]{{"app.storage.DataCenter", "instance"},
                        {"ixbezo.cucumbering.util.smartads.SmartAdManager", "Instance"},
                        {"ixbezo.cucumbering.util.smartads.RewardManager", "instance"},
                        {"ixbezo.cucumbering.ui.widget.medium.ads.AdPoolManager", "instance"},
                        {"ixbezo.cucumbering.ui.widget.medium.ads.NativeAdManager", "instance"},
                        {"ixbezo.cucumbering.ui.widget.medium.ads.GoogleNativeAdLoader", "instance"},
                        {"ixbezo.cucumbering.ui.widget.medium.ads.GoogleNativeBannerLoader", "instance"}}) {
                    java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
                    field.setAccessible(true);
                    field.set(null, null);
                }
                for (String name : new String[]{"listeners", "loaded"}) { // a new process's Unity SDK: no listeners, nothing loaded, not initialised
                    java.lang.reflect.Field unity = com.unity3d.ads.UnityAds.class.getDeclaredField(name);
                    unity.setAccessible(true);
                    ((List<?>) unity.get(null)).clear();
                }
                java.lang.reflect.Field unityInit = com.unity3d.ads.UnityAds.class.getDeclaredField("initialized");
                unityInit.setAccessible(true);
                unityInit.setBoolean(null, false);
                java.lang.reflect.Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache"); // the last process's folders
                paths.setAccessible(true);
                ((java.util.Map<?, ?>) paths.get(null)).clear();
                applicationContext = this;
                Prefs.putValue("server_address", serverAddress());
                // the process installs the manifest's providers before the application's onCreate
                for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                    android.content.ContentProvider instance = (android.content.ContentProvider) Class.forName(provider.name).newInstance();
                    instance.attachInfo(this, provider);
                    ShadowContentResolver.registerProviderInternal(provider.authority, instance);
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ApplicationLoader);
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (!"false".equals(System.getProperty("grant"))) { // the user allowed what the app asks for
            shadowOf((android.app.Application) app).grantPermissions(info.requestedPermissions);
        }
        settle(20);

        String screen = System.getProperty("screen", "com.evnevio.proxy.ServerListActivity");
        Intent intent = new Intent(app, Class.forName(screen));
        String extras = System.getProperty("extras", "");
        for (String pair : extras.split(";")) {
            if (!pair.contains("=")) continue;
            String key = pair.substring(0, pair.indexOf('=')), value = pair.substring(pair.indexOf('=') + 1);
            if (value.matches("-?\\d+")) intent.putExtra(key, Integer.parseInt(value));
            else if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
            else intent.putExtra(key, value);
        }
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(Class.forName(screen).asSubclass(Activity.class), intent).setup();
        settle(30);

        View root = controller.get().getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Screen " + screen + ":");
        for (String text : texts) System.out.println("  " + text);

        File dir = new File("target/screens");
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, screen.substring(screen.lastIndexOf('.') + 1) + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // a screen may show no text, but it opens: its window's content holds its view
        assertTrue(((ViewGroup) root.findViewById(android.R.id.content)).getChildCount() > 0);
    }

    /** Lets background work finish and the main looper run what it posted. */
    static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
