// Stand-in for the ad network's download installer (and the system package installer behind it), which can't be
// had here: it records each install event it is handed.
package com.meltezo.base.sdk.ad.stub;

import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdInstaller {
    public static final List<Bundle> INSTALLS = new CopyOnWriteArrayList<>();

    public static void install(Bundle event) {
        INSTALLS.add(event);
        Log.d("AdInstaller", "install " + event.getString("package_name") + " event " + event.getInt("event_id"));
    }
}
