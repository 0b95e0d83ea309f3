/*
 * Robolectric tests for home-screen drawer entries that hand off to other apps. Each test reaches
 * the home screen with reachHome, taps an entry by its label with clickText, and reads the intent
 * the home activity started from its shadow. The partner-app test first checks the store fallback
 * for a package that is not installed. It then registers a launchable package through install and
 * expects the next launch to target that package's component.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.elsanor.mobifitnessdemo.HomeScreenAppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Drawer actions that leave the app: calling the club and the partner apps. */
public class BaseActivityTest extends HomeScreenAppTest {

    @Test
    public void callClubDialsTheDefaultClubsPhone() {
        StartActivity home = reachHome();
        clickText(home, "Call the club");
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // getSchemeSpecificPart is the URI without its scheme, so only the dialled number is
        // compared, whatever scheme prefixes it.
        assertEquals("+74951234567", dial.getData().getSchemeSpecificPart());
    }

    @Test
    public void partnerAppIsLaunchedWhenInstalledElseItsStorePageOpens() {
        StartActivity home = reachHome();
        // Nothing has been installed under this package name in this test, so the entry must open
        // the market details URI instead of launching an app.
        clickText(home, "Wellness cloud");
        assertEquals("market://details?id=com.example.partner.wellnesscloud",
                shadowOf(home).getNextStartedActivity().getDataString());

        // From here on the package exists in the shadow package manager, so the same kind of
        // drawer entry must launch it directly.
        ComponentName partner = install("com.example.partner.lfconnect");
        clickText(home, "LF connect");
        assertEquals(partner, shadowOf(home).getNextStartedActivity().getComponent());
    }

    /**
     * Registers packageName with Robolectric's shadow package manager as an enabled app whose
     * packageName.MainActivity answers MAIN with the LAUNCHER category. A launch-intent lookup for
     * the package then resolves to that component, which is returned for the assertion.
     */
    private static ComponentName install(String packageName) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = true;
        pm.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        // The component is registered before the launcher filter below is attached to it.
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        return main;
    }
}
