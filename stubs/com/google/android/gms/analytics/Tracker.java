// Stand-in de Google Analytics (el servicio ya no existe): registra cada hit en lugar de enviarlo.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String pantalla;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        pantalla = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i("Tracker", trackingId + " " + pantalla + " " + hit);
    }
}
