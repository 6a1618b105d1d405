package com.bririra.app;

import android.webkit.WebSettings;
import androidx.webkit.WebSettingsCompat;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric has no WebView APK, so WebSettingsCompat.setAlgorithmicDarkeningAllowed throws
 * there (a phone has one). This stands in for it as a no-op; see robolectric.properties.
 */
@Implements(value = WebSettingsCompat.class, isInAndroidSdk = false)
public class ShadowWebSettingsCompat {
  @Implementation
  protected static void setAlgorithmicDarkeningAllowed(WebSettings settings, boolean allow) {}
}
