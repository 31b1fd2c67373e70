/*
 * Host gap: on SDK 35 Robolectric fails in this check when LocalActivityManager starts the tabs.
 * No intent of this app is an SDK sandbox activity.
 */
package org.jraf.android.batteryfun.shadows;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        return false;
    }
}
