package com.elsanor.mobifitnessdemo;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.SystemClock;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric as Android starts an app: a fresh process for each test (the app's singletons, Prefs'
 * cached settings, the default EventBus and ButterKnife's click debouncing, which a sandbox keeps
 * from test to test, are cleared) whose manifest content providers, e.g. Facebook's initialiser,
 * are created before Application.onCreate. The stand-in server is started once, before any test,
 * in the JVM's own class loader, which every sandbox shares (so tests reach the one running server).
 * The phone's part, for the start and every test alike: {@link Phone} and Android's WebView
 * (both named as shadows in robolectric.properties).
 */
public class AppTestRunner extends RobolectricTestRunner {

    private static final String[] OTHER_STATICS = {
            "com.elsanor.mobifitnessdemo.utils.Prefs#colorSettings",
            "com.elsanor.mobifitnessdemo.utils.Prefs#navigationActionInfo",
            "de.greenrobot.event.EventBus#defaultInstance"};

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        StubServer.start();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        ClassLoader loader = sandbox.getRobolectricClassLoader();
        List<Field> statics = new ArrayList<>();
        collectSingletons(new File("target/classes"), "", loader, statics);
        for (String s : OTHER_STATICS) {
            statics.add(Class.forName(s.substring(0, s.indexOf('#')), false, loader).getDeclaredField(s.substring(s.indexOf('#') + 1)));
        }
        for (Field field : statics) {
            field.setAccessible(true);
            field.set(null, null);
        }
        Field clicks = Class.forName("butterknife.internal.DebouncingOnClickListener", false, loader).getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.set(null, true);

        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    /** The static, non-final fields of the app's classes whose type is their own class. */
    private static void collectSingletons(File dir, String pkg, ClassLoader loader, List<Field> out) throws Exception {
        for (File f : dir.listFiles()) {
            String name = pkg + f.getName();
            if (f.isDirectory()) {
                collectSingletons(f, name + ".", loader, out);
            } else if (name.startsWith("com.elsanor.") && name.endsWith(".class") && !name.contains("$")) {
                Class<?> c = Class.forName(name.substring(0, name.length() - 6), false, loader);
                for (Field field : c.getDeclaredFields()) {
                    int m = field.getModifiers();
                    if (Modifier.isStatic(m) && !Modifier.isFinal(m) && field.getType() == c) out.add(field);
                }
            }
        }
    }

    /**
     * What a phone gives every app, set as the application is attached (before its content providers
     * and onCreate): the manifest's install-time permissions granted, the public DCIM folder inside
     * the external storage root, and a GPS fix.
     */
    @Implements(Application.class)
    public static class Phone extends ShadowApplication {

        /** The manifest's dangerous permissions: the user grants them when the app asks. */
        private static final List<String> RUNTIME_PERMISSIONS = Arrays.asList(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        @Override
        public void callAttach(Context context) {
            super.callAttach(context);
            if ("android".equals(context.getPackageName())) return; // Robolectric's system context
            try {
                List<String> granted = new ArrayList<>(Arrays.asList(context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions));
                granted.removeAll(RUNTIME_PERMISSIONS);
                grantPermissions(granted.toArray(new String[0]));
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
            ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
            Location gps = new Location(LocationManager.GPS_PROVIDER); // the phone stands in FitDemo Central (seed.json)
            gps.setLatitude(55.7640);
            gps.setLongitude(37.6060);
            gps.setAccuracy(5);
            gps.setTime(System.currentTimeMillis());
            gps.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubserver")
                .build();
    }
}
