/*
 * Wraps LocalBroadcastManager so components can send and receive action-only events inside the
 * process. A receiver registered for an action gets each Intent that sendEvent sends with that
 * action, until unregisterReceiver is called with the same receiver object.
 */
package com.garlano.mytuner.dataprovider.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The app's own events (for example "com.garlano.mytuner.events.SHOW_RATER"), broadcast inside the
 * process.
 */
public class EventsHelper {

    public static void registerReceiver(Context context, BroadcastReceiver receiver, String action) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(action));
    }

    public static void sendEvent(Context context, String action) {
        // The Intent carries only the action, with no extras.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
}
