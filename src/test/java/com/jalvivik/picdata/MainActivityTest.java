/*
 * Drives the app's launch activity under Robolectric through every user path: starting empty,
 * picking a photo, editing with back or save, deleting metadata, opening the map, recreating, and
 * fetching trackers. Picking works by clicking the image, catching the pick intent and answering
 * it with a content uri that Galeria resolves to the static Foto file. Galeria is registered under
 * the "media" authority before each test. Background AsyncTasks queue on the paused executor
 * Fondo. Any step that loads or writes therefore needs correr before its results can be checked.
 */
package com.jalvivik.picdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;

import javax.imageio.ImageIO;

/**
 * Cada trabajo de la app desde su inicio. La galeria y MediaStore son del sistema: aqui los hace
 * el proveedor Galeria, que da la foto elegida.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * Static because Robolectric, not the test, creates the Galeria instance. elegir sets it
     * before delivering the pick result, and every later query or openFile serves this file.
     */
    static File Foto;

    public static class Galeria extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Ignores the uri, projection, selection and sort order, and always returns one row whose
         * DATA column holds Foto's path, so any uri under this authority resolves to that file.
         */
        public Cursor query(Uri uri, String[] proj, String sel, String[] args, String orden) {
            MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
            cursor.addRow(new Object[] { Foto.getPath() });
            return cursor;
        }
        /**
         * The requested mode is ignored: the file is always opened read-only.
         */
        public ParcelFileDescriptor openFile(Uri uri, String modo) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(Foto, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Insert, delete and update do nothing and report no rows, so this provider only supports
         * reading the photo.
         */
        public Uri insert(Uri uri, ContentValues valores) { return null; }
        public int delete(Uri uri, String sel, String[] args) { return 0; }
        public int update(Uri uri, ContentValues valores, String sel, String[] args) { return 0; }
    }

    /**
     * Holds each submitted task until runAll is called, so background work runs only when a test
     * asks for it.
     */
    PausedExecutorService Fondo = new PausedExecutorService();

    @Before
    public void preparar() {
        // Must run before iniciar so that tasks started during setup already queue on Fondo
        // instead of running on their own.
        ShadowPausedAsyncTask.overrideExecutor(Fondo);
        Robolectric.buildContentProvider(Galeria.class).create("media");
    }

    /** La actividad que el manifiesto lanza al iniciar la app. */
    @SuppressWarnings("unchecked")
    ActivityController<MainActivity> iniciar() throws Exception {
        Intent lanzar = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.jalvivik.picdata");
        // The class name comes from the manifest's launcher entry, so the test starts whatever
        // activity the app really launches. The cast is unchecked because Class.forName returns
        // Class<?>.
        Class<MainActivity> clase = (Class<MainActivity>) Class.forName(lanzar.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so menus and views
        // exist before any assertion.
        return Robolectric.buildActivity(clase, lanzar).setup();
    }

    File crearFoto(boolean conExif) throws Exception {
        File archivo = File.createTempFile("foto", ".jpg");
        // Makes a 40x30 black JPEG. Later tests expect height 30 in ET_Largo and width 40 in
        // ET_Ancho.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", archivo);
        if (conExif) {
            ExifInterface exif = new ExifInterface(archivo.getPath());
            exif.setAttribute(ExifInterface.TAG_DATETIME, "2015:03:05 09:07:00");
            exif.setAttribute(ExifInterface.TAG_MAKE, "Canon");
            exif.setAttribute(ExifInterface.TAG_MODEL, "EOS 70D");
            // 40/1,25/1,0/1 with N is 40 + 25/60 ≈ 40.4167. The longitude 3/1,42/1,0/1 with W is
            // -(3 + 42/60) = -3.7. These are the values elegirFotoLeeSusMetadatos checks.
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "40/1,25/1,0/1");
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "3/1,42/1,0/1");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "W");
            // saveAttributes rewrites the file. Without conExif the JPEG carries none of these
            // tags.
            exif.saveAttributes();
        }
        return archivo;
    }

    /**
     * The first idle runs main-thread work that queues tasks. runAll executes them on Fondo. The
     * second idle delivers the results they post back to the main thread. Without that last idle,
     * the views would not show the outcome yet.
     */
    void correr() {
        shadowOf(Looper.getMainLooper()).idle();
        Fondo.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Toca la foto, y la galeria devuelve el archivo dado. */
    void elegir(Activity activity, File archivo) {
        // Set before the click, because the result handled below reads the file through Galeria.
        Foto = archivo;
        activity.findViewById(R.id.imageView).performClick();
        // The click must have started an activity for result. Its intent must be a pick from
        // external images.
        Intent pedido = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pedido.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pedido.getData());
        // The id in the uri has no effect, because Galeria ignores the uri and always serves Foto.
        shadowOf(activity).receiveResult(pedido, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        correr();
    }

    Menu menu(Activity activity) {
        // The menu lives on the appcompat action bar Toolbar, so it is looked up with the support
        // library's id.
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    String texto(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    void responder(int boton) {
        // Clicks a button on the most recent dialog, so a dialog must already be showing. correr
        // then lets any work started by the answer finish.
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        dialogo.getButton(boton).performClick();
        correr();
    }

    @Test
    public void inicioMuestraTodoDeshabilitado() throws Exception {
        MainActivity activity = iniciar().get();
        Menu menu = menu(activity);
        int[] ids = { R.id.action_settings_edit, R.id.action_settings_save,
                R.id.action_settings_delete, R.id.action_settings_location };
        // Exactly four items in the order edit, save, delete, location. Each is disabled until a
        // photo is picked.
        assertEquals(4, menu.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(ids[i], menu.getItem(i).getItemId());
            assertFalse(menu.getItem(i).isEnabled());
        }
        assertFalse(activity.findViewById(R.id.ET_Marca).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ET_Date).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.datePicker).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.timePicker).getVisibility());
        assertTrue(((ImageView) activity.findViewById(R.id.imageView)).getDrawable() instanceof BitmapDrawable);
        // The Tracker stub logs each hit under the tag "Tracker" as trackingId, screen name and
        // hit. The first entry must therefore carry the start screen's name.
        assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.contains("PicData - Inicio"));
    }

    @Test
    public void elegirFotoLeeSusMetadatos() throws Exception {
        MainActivity activity = iniciar().get();
        elegir(activity, crearFoto(true));
        ImageView img = (ImageView) activity.findViewById(R.id.imageView);
        assertEquals(R.drawable.border_image, shadowOf(img.getBackground()).getCreatedFromResId());
        assertEquals(30, img.getDrawable().getIntrinsicHeight());
        assertEquals("2015/03/05", texto(activity, R.id.ET_Date));
        assertEquals("09:07:00", texto(activity, R.id.ET_Time));
        // ET_Largo holds the height (30) and ET_Ancho the width (40).
        assertEquals("30", texto(activity, R.id.ET_Largo));
        assertEquals("40", texto(activity, R.id.ET_Ancho));
        assertEquals(40.4167, Double.parseDouble(texto(activity, R.id.ET_Latitud)), 1e-4);
        assertEquals(-3.7, Double.parseDouble(texto(activity, R.id.ET_Longitud)), 1e-4);
        assertEquals("Canon", texto(activity, R.id.ET_Marca));
        assertEquals("EOS 70D", texto(activity, R.id.ET_Modelo));
        Menu menu = menu(activity);
        assertTrue(menu.findItem(R.id.action_settings_edit).isEnabled());
        assertTrue(menu.findItem(R.id.action_settings_delete).isEnabled());
        assertTrue(menu.findItem(R.id.action_settings_location).isEnabled());
        // Save stays disabled until edit mode is entered.
        assertFalse(menu.findItem(R.id.action_settings_save).isEnabled());
    }

    @Test
    public void fotoSinExifDejaCamposVaciosTrasOtraConGps() throws Exception {
        MainActivity activity = iniciar().get();
        elegir(activity, crearFoto(true));
        // The second photo has no EXIF, so the values shown for the first photo must be cleared,
        // not kept. Location is disabled because there is no GPS.
        elegir(activity, crearFoto(false));
        assertEquals("", texto(activity, R.id.ET_Date));
        assertEquals("", texto(activity, R.id.ET_Longitud));
        assertFalse(menu(activity).findItem(R.id.action_settings_location).isEnabled());
    }

    @Test
    public void editarYAtras() throws Exception {
        MainActivity activity = iniciar().get();
        File foto = crearFoto(true);
        elegir(activity, foto);
        // The modification time is saved to prove that backing out of edit mode writes nothing.
        long antes = foto.lastModified();
        // Guardar no responde fuera de edicion.
        shadowOf(activity).clickMenuItem(R.id.action_settings_save);
        // No dialog has been shown in this test, so save outside edit mode opened none.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(activity).clickMenuItem(R.id.action_settings_edit);
        assertTrue(activity.findViewById(R.id.ET_Marca).isEnabled());
        // Edit mode swaps the date text field for the date and time pickers.
        assertEquals(View.GONE, activity.findViewById(R.id.ET_Date).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.datePicker).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.timePicker).getVisibility());
        assertTrue(menu(activity).findItem(R.id.action_settings_save).isEnabled());

        ((EditText) activity.findViewById(R.id.ET_Marca)).setText("Nikon");
        // The first back press only leaves edit mode. The typed "Nikon" is discarded, the file
        // keeps "Canon" and its time, and the activity stays open.
        activity.onBackPressed();
        correr();
        assertFalse(activity.findViewById(R.id.ET_Marca).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ET_Date).getVisibility());
        assertFalse(menu(activity).findItem(R.id.action_settings_save).isEnabled());
        assertFalse(activity.isFinishing());
        assertEquals("Canon", new ExifInterface(foto.getPath()).getAttribute(ExifInterface.TAG_MAKE));
        assertEquals(antes, foto.lastModified());

        // Outside edit mode, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void guardarEscribeLosCamposEnElArchivo() throws Exception {
        MainActivity activity = iniciar().get();
        File foto = crearFoto(true);
        elegir(activity, foto);
        // Sin tocar los pickers, el archivo conserva su fecha.
        shadowOf(activity).clickMenuItem(R.id.action_settings_edit);
        ((EditText) activity.findViewById(R.id.ET_Marca)).setText("Nikon");
        shadowOf(activity).clickMenuItem(R.id.action_settings_save);
        // The pickers were not touched, so DATETIME must read back unchanged after a confirmed
        // save.
        responder(DialogInterface.BUTTON_POSITIVE);
        assertEquals("2015:03:05 09:07:00", new ExifInterface(foto.getPath()).getAttribute(ExifInterface.TAG_DATETIME));

        shadowOf(activity).clickMenuItem(R.id.action_settings_edit);
        // DatePicker months start at zero, so 6 is July and is written as 2016:07:09. Hour 8 and
        // minute 5 become 08:05:00.
        activity.datePicker.updateDate(2016, 6, 9);
        activity.timePicker.setHour(8);
        activity.timePicker.setMinute(5);
        ((EditText) activity.findViewById(R.id.ET_Modelo)).setText("D750");
        ((EditText) activity.findViewById(R.id.ET_Latitud)).setText("-33.5");
        ((EditText) activity.findViewById(R.id.ET_Longitud)).setText("151.25");

        shadowOf(activity).clickMenuItem(R.id.action_settings_save);
        // The negative answer cancels the save, so the file keeps its model.
        responder(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("EOS 70D", new ExifInterface(foto.getPath()).getAttribute(ExifInterface.TAG_MODEL));

        shadowOf(activity).clickMenuItem(R.id.action_settings_save);
        // -33.5 is 33°30' S and 151.25 is 151°15' E. Both are whole minutes, so they read back
        // within 1e-6.
        responder(DialogInterface.BUTTON_POSITIVE);
        ExifInterface exif = new ExifInterface(foto.getPath());
        assertEquals("2016:07:09 08:05:00", exif.getAttribute(ExifInterface.TAG_DATETIME));
        assertEquals("Nikon", exif.getAttribute(ExifInterface.TAG_MAKE));
        assertEquals("D750", exif.getAttribute(ExifInterface.TAG_MODEL));
        float[] posicion = new float[2];
        assertTrue(exif.getLatLong(posicion));
        assertEquals(-33.5, posicion[0], 1e-6);
        assertEquals(151.25, posicion[1], 1e-6);
        // clear() zeroes the milliseconds and set() uses the local time zone and July (month 6).
        // The file's modification time must equal the newly saved EXIF date.
        Calendar fecha = Calendar.getInstance();
        fecha.clear();
        fecha.set(2016, 6, 9, 8, 5, 0);
        assertEquals(fecha.getTimeInMillis(), foto.lastModified());
        assertEquals("2016/07/09", texto(activity, R.id.ET_Date));
        assertEquals("08:05:00", texto(activity, R.id.ET_Time));
        // A confirmed save leaves edit mode.
        assertFalse(menu(activity).findItem(R.id.action_settings_save).isEnabled());
    }

    @Test
    public void borrarQuitaFechaMarcaModeloYPosicion() throws Exception {
        MainActivity activity = iniciar().get();
        File foto = crearFoto(true);
        elegir(activity, foto);

        shadowOf(activity).clickMenuItem(R.id.action_settings_delete);
        // Declining the delete must leave the GPS tags in place.
        responder(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new ExifInterface(foto.getPath()).getLatLong(new float[2]));

        shadowOf(activity).clickMenuItem(R.id.action_settings_delete);
        responder(DialogInterface.BUTTON_POSITIVE);
        ExifInterface exif = new ExifInterface(foto.getPath());
        // Deleted tags read back as empty strings, and the position can no longer be read.
        assertEquals("", exif.getAttribute(ExifInterface.TAG_DATETIME));
        assertEquals("", exif.getAttribute(ExifInterface.TAG_MAKE));
        assertEquals("", exif.getAttribute(ExifInterface.TAG_MODEL));
        assertFalse(exif.getLatLong(new float[2]));
        assertEquals("", texto(activity, R.id.ET_Date));
        assertEquals("", texto(activity, R.id.ET_Marca));

        // Picking the same file again shows no position and disables the map action.
        elegir(activity, foto);
        assertEquals("", texto(activity, R.id.ET_Longitud));
        assertFalse(menu(activity).findItem(R.id.action_settings_location).isEnabled());
    }

    @Test
    public void ubicacionAbreElMapa() throws Exception {
        MainActivity activity = iniciar().get();
        elegir(activity, crearFoto(true));
        shadowOf(activity).clickMenuItem(R.id.action_settings_location);
        // The map intent is ACTION_VIEW, and its data ends with "latitude,longitude" exactly as
        // shown in the fields.
        Intent mapa = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mapa.getAction());
        assertTrue(mapa.getDataString().endsWith(
                texto(activity, R.id.ET_Latitud) + "," + texto(activity, R.id.ET_Longitud)));
    }

    @Test
    public void rotarConservaLaFoto() throws Exception {
        ActivityController<MainActivity> controlador = iniciar();
        // Even with no photo picked, the initial bitmap must survive recreation.
        Bitmap vacia = imagen(controlador.get());
        controlador.recreate();
        assertTrue(vacia.sameAs(imagen(controlador.get())));

        elegir(controlador.get(), crearFoto(true));
        Bitmap foto = imagen(controlador.get());
        controlador.recreate();
        // Height 30 shows the picked photo is displayed, not the initial image.
        assertEquals(30, foto.getHeight());
        assertTrue(foto.sameAs(imagen(controlador.get())));

        // El estado pasa por un Binder, de 1 MB como mucho: una foto de camara no cabe.
        File grande = File.createTempFile("grande", ".jpg");
        // At four bytes per pixel, a 2000x1500 bitmap is 12,000,000 bytes, far above what the
        // state may hold.
        ImageIO.write(new BufferedImage(2000, 1500, BufferedImage.TYPE_INT_RGB), "jpg", grande);
        elegir(controlador.get(), grande);
        Bundle estado = new Bundle();
        // File descriptors are forbidden in the parcel, so the state cannot pass the size check by
        // handing one over.
        estado.setAllowFds(false);
        controlador.saveInstanceState(estado);
        Parcel parcel = Parcel.obtain();
        estado.writeToParcel(parcel, 0);
        // The saved state must stay under 1,000,000 bytes.
        assertTrue(parcel.dataSize() < 1000000);
    }

    Bitmap imagen(Activity activity) {
        // Assumes the image view always holds a BitmapDrawable, as inicioMuestraTodoDeshabilitado
        // checks.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageView)).getDrawable()).getBitmap();
    }

    @Test
    public void unTrackerPorNombre() throws Exception {
        MainActivity activity = iniciar().get();
        // getTracker must return the same tracker for repeated calls with one name, and different
        // trackers for different names.
        assertSame(activity.getTracker(MainActivity.TrackerName.APP_TRACKER),
                activity.getTracker(MainActivity.TrackerName.APP_TRACKER));
        assertSame(activity.getTracker(MainActivity.TrackerName.ECOMMERCE_TRACKER),
                activity.getTracker(MainActivity.TrackerName.ECOMMERCE_TRACKER));
        assertNotSame(activity.getTracker(MainActivity.TrackerName.APP_TRACKER),
                activity.getTracker(MainActivity.TrackerName.GLOBAL_TRACKER));
    }
}
