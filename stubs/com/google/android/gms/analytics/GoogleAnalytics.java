// Stand-in de Google Analytics (el servicio ya no existe): crea trackers que solo registran.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instancia;
    private final Context contexto;

    private GoogleAnalytics(Context contexto) {
        this.contexto = contexto;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instancia == null)
            instancia = new GoogleAnalytics(context.getApplicationContext());
        return instancia;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /**
     * Keeps only the resource name; the real library reads the XML config.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(contexto.getResources().getResourceEntryName(configResId));
    }
}
