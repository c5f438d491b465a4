// Plain stand-in for com.welvefen.adlib_android.AdActivity, the ad screen of the Welvefen adlib
// ad SDK, which the repository lacks. It shows nothing.
package com.welvefen.adlib_android;

import android.app.Activity;

public class AdActivity extends Activity {
}
