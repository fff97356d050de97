/*
 * Checks the Lua function cydeniaLib.Packages against packages installed into Robolectric's
 * package manager. The 'get' action returns the package names joined by semicolons, a non-string
 * action returns no value, and any other action returns something other than that list.
 */
package com.cydenia.doctorpets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.cydenia.LuaHost;

import org.junit.Test;

public class CoronaApplicationTest extends LuaHost {

    /**
     * Adds a package with this name and these ApplicationInfo flags to the shadow package manager,
     * so the Lua call sees it as installed.
     */
    private void install(String name, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = flags;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void packagesGetListsInstalledCydeniaAndPilcomGames() {
        install("com.cydenia.catcare", 0);
        install("si.pilcom.farm", 0);
        install("com.example.other", 0);
        install("com.cydenia.preloaded", ApplicationInfo.FLAG_SYSTEM);

        String packages = lua("return cydeniaLib.Packages('get')");

        // Splitting, sorting through a TreeSet and rejoining with ';' at both ends makes the check
        // independent of order. The expected set holds com.cydenia.doctorpets, which the test
        // never installs, and leaves out com.example.other and the FLAG_SYSTEM package.
        assertEquals(";com.cydenia.catcare;com.cydenia.doctorpets;si.pilcom.farm;",
                ";" + String.join(";", new java.util.TreeSet<>(java.util.Arrays.asList(packages.split(";")))) + ";");
        // mistake: a non-string action gives no value, another action no package list
        assertEquals("0", lua("return select('#', cydeniaLib.Packages({}))"));
        assertNotEquals(packages, lua("return cydeniaLib.Packages('set')"));
    }
}
