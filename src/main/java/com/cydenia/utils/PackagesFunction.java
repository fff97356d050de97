/*
 * Lua-callable function named Packages: with the argument "get" it scans the apps installed on the
 * device, skips system apps, and returns as one string the package names that contain either of
 * two fixed substrings.
 */
package com.cydenia.utils;

import android.content.pm.PackageInfo;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.List;

public class PackagesFunction implements NamedJavaFunction {
    private String action;

    @Override
    public String getName() {
        return "Packages";
    }

    @Override
    public int invoke(LuaState L) {
        try {
            // checkString raises a Lua error when argument 1 is not a string or number; it is
            // caught here and the call returns no values.
            action = L.checkString(1);

        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }

        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

        if (activity == null) {return 0;}

        // Any other action returns nil.
        if (action.equals("get")) {
            PackageInfo p;
            List<PackageInfo> packs = activity.getPackageManager().getInstalledPackages(0);
            String result = "";
            for(int i=0; i < packs.size(); i++) {
                p = packs.get(i);
                // A zero FLAG_SYSTEM bit means the app is not a system app.
                if ((p.applicationInfo.flags &  p.applicationInfo.FLAG_SYSTEM) == 0) {
                    String name = p.applicationInfo.packageName;
                    // Lowercasing the name makes the match case-insensitive; the two substrings
                    // are already lowercase.
                    if (name.toLowerCase().contains("com.cydenia") || name.toLowerCase().contains("si.pilcom")) {
                        // Result is semicolon-terminated, for example
                        // "com.cydenia.a;com.cydenia.b;", or empty when nothing matches.
                        result += name + ";";
                    }
                }
            }
            L.pushString(result);
        } else {
            L.pushNil();
        }

        return 1;

    }

}
