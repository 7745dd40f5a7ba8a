package com.jalvivik.picdata;

import android.media.ExifInterface;

/**
 * Posicion GPS de los tags EXIF en grados decimales con signo. Solo es valida cuando el archivo
 * tiene latitud y longitud con sus referencias; si no, Latitude y Longitude quedan null.
 */
public class geoDegree {
    private boolean valid = false;
    Float Latitude, Longitude;

    public geoDegree(ExifInterface exif) {
        // getLatLong ya hace la conversion y devuelve false cuando falta algun tag.
        float[] latLong = new float[2];
        if (exif.getLatLong(latLong)) {
            valid = true;
            Latitude = latLong[0];
            Longitude = latLong[1];
        }
    }

    public boolean isValid() {
        return valid;
    }
}
