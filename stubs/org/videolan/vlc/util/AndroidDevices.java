// Stand-in for the VLC app's AndroidDevices: whether the device shows an on-screen navigation bar
// (it has no hardware back and home keys).
package org.videolan.vlc.util;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;

public class AndroidDevices {

    public static boolean hasNavBar() {
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
        return !(hasBackKey && hasHomeKey);
    }
}
