/*
 * Keeps one process-wide list of marketing plugins and forwards each SDK event to every plugin in
 * it, in the order the manifest names them. The list is built on the first forwarded event, from
 * whichever context that call passes, and is never rebuilt afterwards.
 */
package com.velvonex.base.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.UserInfo;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.MetaInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards the SDK's events to the marketing plugins named in the manifest meta-data JH_PLUGINS,
 * created by reflection on first use.
 */
public class PluginManager {
    private static final PluginManager sInstance = new PluginManager();
    /**
     * Null until the first event; after that the same list serves every call, whatever context
     * later calls pass.
     */
    private List<Plugin> mPlugins;

    private PluginManager() {
    }

    public static PluginManager getInstance() {
        return sInstance;
    }

    /**
     * Synchronized so that two threads sending their first events at once cannot build the list
     * twice. Names are split on commas and trimmed, and empty entries are skipped: "a.B, ,c.D"
     * tries a.B and c.D. An empty meta-data value gives an empty list, which makes every forward a
     * no-op.
     */
    private synchronized List<Plugin> getPlugins(Context context) {
        if (mPlugins == null) {
            mPlugins = new ArrayList<>();
            for (String name : MetaInfo.getPlugins(context).split(",")) {
                if (name.trim().isEmpty()) {
                    continue;
                }
                try {
                    // Needs a no-argument constructor. Any failure, including a class that does
                    // not implement Plugin, is logged and that name is skipped while the remaining
                    // names still load.
                    mPlugins.add((Plugin) Class.forName(name.trim()).getDeclaredConstructor().newInstance());
                } catch (Exception e) {
                    Log.e("PluginManager cannot create " + name + ": " + e);
                }
            }
        }
        return mPlugins;
    }

    public void onInit(Context context) {
        // An exception thrown by a plugin is not caught here, so it reaches the caller and later
        // plugins miss the event; the same holds for every forwarding method.
        for (Plugin plugin : getPlugins(context)) {
            plugin.onInit(context);
        }
    }

    public void onRegister(Context context, boolean success) {
        for (Plugin plugin : getPlugins(context)) {
            plugin.onRegister(context, success);
        }
    }

    public void onLoginResponse(Activity activity, UserInfo userInfo) {
        // Activity-based events pass the activity as the context for the first-use lookup.
        for (Plugin plugin : getPlugins(activity)) {
            plugin.onLoginResponse(activity, userInfo);
        }
    }

    public void onPay(Context context, Order order) {
        for (Plugin plugin : getPlugins(context)) {
            plugin.onPay(context, order);
        }
    }

    public void onExit(Activity activity) {
        for (Plugin plugin : getPlugins(activity)) {
            plugin.onExit(activity);
        }
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        for (Plugin plugin : getPlugins(activity)) {
            plugin.onCreate(activity, savedInstanceState);
        }
    }

    public void onResume(Activity activity) {
        for (Plugin plugin : getPlugins(activity)) {
            plugin.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        for (Plugin plugin : getPlugins(activity)) {
            plugin.onPause(activity);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        for (Plugin plugin : getPlugins(activity)) {
            plugin.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }
}
