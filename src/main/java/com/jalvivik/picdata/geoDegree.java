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

    /**
     * Pone grados decimales con signo en un tag GPS en la forma racional de EXIF,
     * "grados/1,minutos/1,milesimas de segundo/1000", y su referencia segun el signo. null quita
     * los dos tags; un texto vacio no cambia nada.
     */
    static void escribir(ExifInterface exif, String tag, String tagRef, String decimal, String positiva, String negativa) {
        if (decimal == null) {
            exif.setAttribute(tag, null);
            exif.setAttribute(tagRef, null);
        } else if (!decimal.isEmpty()) {
            double valor = Double.parseDouble(decimal);
            long milesimas = Math.round(Math.abs(valor) * 3600000);
            exif.setAttribute(tag, milesimas / 3600000 + "/1," + milesimas / 60000 % 60 + "/1," + milesimas % 60000 + "/1000");
            exif.setAttribute(tagRef, valor < 0 ? negativa : positiva);
        }
    }
}
