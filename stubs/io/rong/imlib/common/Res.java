// Stand-in for the RongCloud IM client's Res: looks up the app's resource ids by name.
package io.rong.imlib.common;

import android.content.Context;

public class Res {

    private final Context context;

    private Res(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Res getInstance(Context context) {
        return new Res(context);
    }

    public int id(String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
