/*
 * Returns true only the first time a key is passed, across restarts, by storing a once_triggered_
 * flag per key in nth_run_gate_prefs; null or empty input returns false without writing.
 */
package br.com.peldafen.bibliasagrada.almeida.util;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class OneTimeTrigger {

    public static boolean triggerOnce(Context context, String key) {
        if (context == null || key == null || key.isEmpty()) {
            return false;
        }

        SharedPreferences sh = context.getApplicationContext()
                .getSharedPreferences("nth_run_gate_prefs", Context.MODE_PRIVATE);

        boolean alreadyTriggered = sh.getBoolean("once_triggered_" + key, false);
        if (alreadyTriggered) {
            return false;
        }

        // apply() updates the in-memory preferences at once, so an immediate repeat call already
        // returns false.
        sh
                .edit()
                .putBoolean("once_triggered_" + key, true)
                .apply();

        return true;
    }
}
