package com.opera.max;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.util.List;

/**
 * Host setting (named in robolectric.properties): on a device every installed package is signed;
 * Robolectric leaves the app's own package unsigned. When signatures are asked for, each unsigned
 * package gets a certificate made of its name.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class SignedPackagesShadow extends ShadowApplicationPackageManager {
    @Implementation
    @Override
    public List<PackageInfo> getInstalledPackages(int flags) {
        List<PackageInfo> packages = super.getInstalledPackages(flags);
        for (PackageInfo p : packages) {
            sign(p, flags);
        }
        return packages;
    }

    @Implementation
    @Override
    public PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return sign(super.getPackageInfo(packageName, flags), flags);
    }

    private static PackageInfo sign(PackageInfo p, int flags) {
        if ((flags & PackageManager.GET_SIGNATURES) != 0 && p.signatures == null) {
            p.signatures = new Signature[] {new Signature(p.packageName.getBytes())};
        }
        return p;
    }
}
