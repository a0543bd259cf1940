/*
 * Reports whether a package is installed by asking PackageManager for its info;
 * NameNotFoundException means it is absent.
 */
package com.alvavio.earndogecoin;

import android.content.Context;
import android.content.pm.PackageManager;

public class InstallAppChecker {

    public boolean isAppInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
