/*
 * Activity that shows a photo's EXIF metadata and lets the user edit it or blank it. A photo
 * picked from the gallery is shown by URI, its path is looked up in the media store, and
 * MetadataExtract reads date, size, make, model and GPS into DataHash on a background thread, then
 * fills the fields and enables the menu. Edit swaps the date and time fields for pickers; Save or
 * Delete puts new values into DataHash, and MetadataWriter writes them to the file and sets its
 * modification time from the pickers. DataHash and RutaActual are shared by both tasks and the
 * dialogs, and the menu items must be inflated before a task finishes, because both onPostExecute
 * methods use them. Ads are loaded only when Produccion is true, and an analytics screen view is
 * sent on each creation.
 */
package com.jalvivik.picdata;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class MainActivity extends ActionBarActivity {

    /**
     * Metadata fields, read-only until Controles(true). In edit mode ET_Date and ET_Time are
     * hidden and the pickers take their place.
     */
    EditText ET_Date;
    /**
     * Hidden except while editing. On save, the date and time come from these pickers through
     * ObtenerFechaYhora and setFechaCracion, not from ET_Date or ET_Time.
     */
    DatePicker datePicker;
    TimePicker timePicker;
    EditText ET_Largo;
    EditText ET_Ancho;
    EditText ET_Latitud;
    EditText ET_longitud;
    EditText ET_Marca;
    EditText ET_modelo;
    EditText ET_Time;
    /**
     * Taken by position in onCreateOptionsMenu and null until then. The menu handler and both
     * tasks' onPostExecute read and change their enabled state.
     */
    MenuItem Editar;
    MenuItem Guardar;
    MenuItem Borrar;
    MenuItem Ubicacion;

    /**
     * File-system path of the picked photo. Either task's doInBackground sets it, and only when
     * the file exists. MetadataWriter is started with it, and setFechaCracion touches that file.
     */
    String RutaActual;

    /**
     * Content URI of the shown photo, kept across recreation instead of its bitmap.
     */
    Uri ImagenActual;

    /**
     * Created only by InstanciarAnuncios, so it exists only when Produccion is true. It is
     * replaced after each show, so a fresh ad loads for the next save or delete.
     */
    InterstitialAd mInterstitialAd;


    /**
     * True from Edit until a confirmed save or Back. Back uses it to leave edit mode instead of
     * closing the activity.
     */
    boolean Editando = false;

    /**
     * Maps EXIF tag names to string values. MetadataExtract fills it from the file, the Save and
     * Delete dialogs overwrite it, and MetadataWriter and both onPostExecute methods read it.
     * Values may be null when a tag is missing from the file.
     */
    HashMap<String,String> DataHash = new HashMap<String,String>();

    /**
     * When false, no ads are created, and Save and Delete skip the interstitial, whose field would
     * then be null.
     */
    boolean Produccion = true;

    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before the views are looked up, and the lookups must come
        // before Controles, which uses every field.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only the photo whose URI was saved under "image" comes back. RutaActual, DataHash and the
        // menu state start fresh.
        if (savedInstanceState != null) {
            ImagenActual = savedInstanceState.getParcelable("image");
            ImageView Img = (ImageView)findViewById(R.id.imageView);
            if (ImagenActual != null)
                Img.setImageURI(ImagenActual);
        }
        ET_Date = (EditText)findViewById(R.id.ET_Date);
        ET_Largo = (EditText)findViewById(R.id.ET_Largo);
        ET_Ancho = (EditText)findViewById(R.id.ET_Ancho);
        ET_Latitud = (EditText)findViewById(R.id.ET_Latitud);
        ET_longitud = (EditText)findViewById(R.id.ET_Longitud);
        ET_Marca = (EditText)findViewById(R.id.ET_Marca);
        ET_modelo = (EditText)findViewById(R.id.ET_Modelo);
        ET_Time = (EditText)findViewById(R.id.ET_Time);
        datePicker = (DatePicker)findViewById(R.id.datePicker);
        timePicker = (TimePicker)findViewById(R.id.timePicker);
        // Starts in view mode: text fields shown but disabled, pickers hidden.
        Controles(false);
        if (Produccion)
            InstanciarAnuncios();

        // onCreate is the only caller shown, and it asks for APP_TRACKER. The tracker is cached,
        // so recreation reuses it, but a screen view is sent on each creation.
        Tracker t = getTracker(TrackerName.APP_TRACKER);
        t.setScreenName("PicData - Inicio");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Finds the banner, creates a new interstitial and starts loading both. The save and delete
     * paths call it again right after showing an interstitial, so the banner is also reloaded
     * then.
     */
    public void InstanciarAnuncios() {
         adView = (AdView) findViewById(R.id.adView);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequestInterstitial = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequestInterstitial);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        Log.d("PICDATA-TAG", "onBackPressed Called");
        // In edit mode Back only returns to view mode. Nothing is written and DataHash is
        // unchanged.
        if (Editando) {
            Editando = false;
            Guardar.setEnabled(Editando);
            Controles(false);
        }else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Items are taken by index, so menu_main must list edit, save, delete and location in that
        // order.
        Editar =  menu.getItem(0);
        Guardar = menu.getItem(1);
        Borrar = menu.getItem(2);
        Ubicacion = menu.getItem(3);

        // All start disabled. MetadataExtract enables Edit, Delete and, when a longitude was
        // found, Location. Only Edit enables Save.
        Guardar.setEnabled(false);
        Ubicacion.setEnabled(false);
        Editar.setEnabled(false);
        Borrar.setEnabled(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean result;
        int id = item.getItemId();

        if (id == R.id.action_settings_edit) {
            // Enters edit mode: the fields become editable and the pickers replace the date and
            // time fields.
            Editando = true;
            Guardar.setEnabled(Editando);
            Controles(true);
            result = true;
        } else if (id == R.id.action_settings_save) {
            // Acts only while Save is enabled, which is between Edit and a confirmed save or Back.
            if (Guardar.isEnabled()) {
                if (Produccion)
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        InstanciarAnuncios();
                    }
                AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
                dialogo1.setTitle(getResources().getString(R.string.GuardarMetadata));
                dialogo1.setMessage(getResources().getString(R.string.GuardarMetadataMEssage));
                dialogo1.setCancelable(false);
                dialogo1.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogo1, int id) {
                        // The date is rebuilt from the pickers, so text typed into ET_Date or
                        // ET_Time is not used. The other values are taken from the fields as
                        // typed.
                        DataHash.put(ExifInterface.TAG_DATETIME, ObtenerFechaYhora());
                        DataHash.put(ExifInterface.TAG_IMAGE_LENGTH, ET_Largo.getText().toString());
                        DataHash.put(ExifInterface.TAG_IMAGE_WIDTH, ET_Ancho.getText().toString());
                        DataHash.put(ExifInterface.TAG_GPS_LATITUDE, ET_Latitud.getText().toString());
                        DataHash.put(ExifInterface.TAG_GPS_LONGITUDE, ET_longitud.getText().toString());
                        DataHash.put(ExifInterface.TAG_MAKE, ET_Marca.getText().toString());
                        DataHash.put(ExifInterface.TAG_MODEL, ET_modelo.getText().toString());
                        new MetadataWriter().execute(RutaActual, "", "");                                           //Se llama a la clase MetaDataWriter
                        // Leaving edit mode here disables Save. MetadataWriter's onPreExecute then
                        // disables the fields and hides the pickers.
                        Editando = false;
                        Guardar.setEnabled(Editando);
                    }
                });
                dialogo1.setNegativeButton(getResources().getString(R.string.CAncelar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogo1, int id) {

                    }
                });
                dialogo1.show();
            }
            result = true;
        } else if (id == R.id.action_settings_delete) {
            if (Produccion)
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    InstanciarAnuncios();
                }
            AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
            dialogo1.setTitle(getResources().getString(R.string.BorrarMetadata));
            dialogo1.setMessage(getResources().getString(R.string.BorrarMetadataMessage));
            dialogo1.setCancelable(false);
            dialogo1.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogo1, int id) {
                    // Empty strings overwrite the text tags in the file; ExifInterface skips them
                    // for numeric tags, so the GPS position is removed with null. Afterwards the
                    // date split gets no time part, so onPostExecute blanks the date and time fields.
                    DataHash.put(ExifInterface.TAG_DATETIME, "");
                    DataHash.put(ExifInterface.TAG_IMAGE_LENGTH, "");
                    DataHash.put(ExifInterface.TAG_IMAGE_WIDTH, "");
                    DataHash.put(ExifInterface.TAG_GPS_LATITUDE, null);
                    DataHash.put(ExifInterface.TAG_GPS_LONGITUDE, null);
                    DataHash.put(ExifInterface.TAG_MAKE, "");
                    DataHash.put(ExifInterface.TAG_MODEL, "");
                    // The write also runs setFechaCracion, so Delete still sets the file's
                    // modification time from the pickers' current values.
                    new MetadataWriter().execute(RutaActual, "", "");                                           //Se llama a la clase MetaDataWriter
                }
            });
            dialogo1.setNegativeButton(getResources().getString(R.string.CAncelar), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogo1, int id) {

                }
            });
            dialogo1.show();
            result = true;
        } else if (id == R.id.action_settings_location) {
            // Location is enabled only when the last read found a longitude. It passes the current
            // field text, which may have been edited.
            if (Ubicacion.isEnabled()) {
                AbrirMaps(ET_Latitud.getText().toString(), ET_longitud.getText().toString());
            }
            result = true;
        } else {
            // Any other item, such as Home or Up, goes to the default handling.
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A full-size bitmap would exceed the transaction limit, so only the URI is kept.
        outState.putParcelable("image", ImagenActual);
        super.onSaveInstanceState(outState);
    }

    /**
     * Switches between edit mode (true) and view mode (false). Besides the edit and back paths,
     * both tasks call it with false in onPreExecute, so loading or writing always returns to view
     * mode.
     */
    public void Controles(boolean Activado){
        ET_Date.setEnabled(Activado);

        if (Activado) {
            ET_Date.setVisibility(View.GONE);
            datePicker.setVisibility(View.VISIBLE);
            ET_Time.setVisibility(View.GONE);
            timePicker.setVisibility(View.VISIBLE);
        }else{
            ET_Date.setVisibility(View.VISIBLE);
            datePicker.setVisibility(View.GONE);
            ET_Time.setVisibility(View.VISIBLE);
            timePicker.setVisibility(View.GONE);
        }
        ET_Time.setEnabled(Activado);
        ET_Ancho.setEnabled(Activado);
        ET_Largo.setEnabled(Activado);
        ET_Latitud.setEnabled(Activado);
        ET_longitud.setEnabled(Activado);
        ET_Marca.setEnabled(Activado);
        ET_modelo.setEnabled(Activado);

    }

    /**
     * The (View) signature is the one a layout's onClick attribute requires. It opens the gallery
     * picker with request code 0.
     */
    public void AbrirGaleria(View view) {
        Intent intent =
                new Intent(Intent.ACTION_PICK,   android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        this.startActivityForResult(intent, 0);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result is taken as a picked image, since the request code is not checked. The
        // image is shown from its URI, the URI is kept for recreation, and the resolved path goes
        // to MetadataExtract.
        if (resultCode == RESULT_OK) {
            ImageView Img = (ImageView)findViewById(R.id.imageView);
            Img.setBackgroundResource(R.drawable.border_image);
            // data.getData() is the content URI of the chosen image. Its file path comes from
            // getRealPathFromURI.
            ImagenActual = data.getData();
            Img.setImageURI(ImagenActual);

            new MetadataExtract().execute(getRealPathFromURI(data.getData()),"","");
        }
    }

    /**
     * Queries the media store for the DATA column of the picked row and returns the first row's
     * value. If that value is null, MetadataExtract skips the file and the fields show DataHash's
     * previous contents.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
        // loadInBackground is called directly, so the query runs synchronously on the calling
        // thread.
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String ruta = cursor.getString(column_index);
        cursor.close();
        return ruta;
    }

    /**
     * Sets the photo file's modification time to the pickers' date and time, with seconds set to
     * 0. It runs from MetadataWriter's doInBackground, after saveAttributes and only if writing
     * threw nothing.
     */
    public void setFechaCracion(){
        Calendar calendar = Calendar.getInstance();

        // DatePicker months are 0-based like Calendar's, so getMonth is passed unchanged. set()
        // does not clear milliseconds, so they still hold the current time's value.
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
        long startTime = calendar.getTimeInMillis();

        File Archivo = new File(RutaActual);
        // Modification time truncated to whole seconds
        if(Archivo.exists() && Archivo.setLastModified((startTime/1000L)*1000L)) {
            Log.w("ESCFILE", "Lo escibio " + Archivo.lastModified());
        }


    }

    /**
     * Builds a maps query with the two strings as a destination and hands it to whatever app
     * handles ACTION_VIEW for that URI.
     */
    public void AbrirMaps(String latitude, String longitude){

        String ggMaps="http://maps.google.com/?daddr= "+latitude+","+longitude;
        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ggMaps));
        startActivity(myIntent);
    }

    public String ObtenerFechaYhora(){
        String fecha = "";
        int dia = datePicker.getDayOfMonth();
        // DatePicker months are 0-based. For example March is 2, becomes 3 and is padded to "03".
        int mes = datePicker.getMonth()+1;
        int anio = datePicker.getYear();
        int hora = timePicker.getCurrentHour();
        int minuto = timePicker.getCurrentMinute();
        String Mes ="";
        String Dia ="";
        String Hora ="";
        String Minuto ="";
        // Each part is padded to two digits so the string keeps the fixed width of an EXIF date.
        if (mes<10)
           Mes = "0" + mes;
        else
            Mes = Integer.toString(mes);

        if (dia<10)
            Dia = "0" + dia;
        else
            Dia = Integer.toString(dia);

        if (hora<10)
            Hora = "0" + hora;
        else
            Hora = Integer.toString(hora);

        if (minuto<10)
            Minuto = "0" + minuto;
        else
            Minuto = Integer.toString(minuto);

        // EXIF format yyyy:MM:dd HH:mm with seconds always 00. For example, 5 March 2015 at 9:07
        // gives "2015:03:05 09:07:00".
        fecha =  anio + ":" +  Mes +":"+ Dia + " " + Hora + ":"+ Minuto + ":00";
        return  fecha;
    }

    /**
     * Writes the values in DataHash to the photo at args[0], which is RutaActual. The other two
     * arguments and the returned string are unused. It runs only after a Save or Delete dialog has
     * filled DataHash.
     */
    private class MetadataWriter extends AsyncTask<String, String, String> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Controles(false);
        }

        @Override
        protected String doInBackground(String... args) {
            // With a null path, nothing is written, but onPostExecute still refills the fields.
            String Path = args[0];
            if (Path!=null) {
                File auxFile = new File(args[0]);
                if (auxFile.exists()) {
                    RutaActual = Path;
                    System.out.print("Existe");
                }
                try {
                    // The constructor reads the existing tags, so the tags set below replace those
                    // values and others in the file are kept.
                    ExifInterface auxExiff = new ExifInterface(Path);
                    auxExiff.setAttribute(ExifInterface.TAG_DATETIME, DataHash.get(ExifInterface.TAG_DATETIME));
                    auxExiff.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, DataHash.get(ExifInterface.TAG_IMAGE_LENGTH));
                    auxExiff.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, DataHash.get(ExifInterface.TAG_IMAGE_WIDTH));
                    auxExiff.setAttribute(ExifInterface.TAG_MAKE, DataHash.get(ExifInterface.TAG_MAKE));
                    auxExiff.setAttribute(ExifInterface.TAG_MODEL, DataHash.get(ExifInterface.TAG_MODEL));
                    // Each GPS call gets the value tag, its reference tag, the field text and the
                    // reference letters for positive and negative values.
                    geoDegree.escribir(auxExiff, ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF, DataHash.get(ExifInterface.TAG_GPS_LONGITUDE), "E", "W");
                    geoDegree.escribir(auxExiff, ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF, DataHash.get(ExifInterface.TAG_GPS_LATITUDE), "N", "S");
                    // Must come before setFechaCracion, because saving rewrites the file and would
                    // replace the modification time set there.
                    auxExiff.saveAttributes();
                    setFechaCracion();

                } catch (Exception e) {
                    e.printStackTrace();
                    final String mensaje = e.getMessage();
                    // Toasts must be shown from the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), mensaje, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
            return  "";
        }

        @Override
        protected void onPostExecute(final String success) {
            if (DataHash.get(ExifInterface.TAG_DATETIME)!=null) {
                try {
                    String[] parts = DataHash.get(ExifInterface.TAG_DATETIME).split(" ");
                    // A date read from the file or from ObtenerFechaYhora uses ':' between its
                    // parts, and it is shown with '/'. If the value has no space, parts[1] throws
                    // and both fields are blanked.
                    ET_Date.setText(parts[0].replaceAll(":","/"));
                    ET_Time.setText(parts[1]);
                }catch (Exception p){
                    ET_Date.setText("");
                    ET_Time.setText("");
                }
            }
            // The fields are refilled from what was sent to the file, whether or not the write
            // succeeded. After Delete the GPS values are null, and setText(null) shows an empty
            // field.
            ET_Largo.setText(DataHash.get(ExifInterface.TAG_IMAGE_LENGTH));
            ET_Ancho.setText(DataHash.get(ExifInterface.TAG_IMAGE_WIDTH));
            ET_Latitud.setText(DataHash.get(ExifInterface.TAG_GPS_LATITUDE));
            ET_longitud.setText(DataHash.get(ExifInterface.TAG_GPS_LONGITUDE));
            ET_Marca.setText(DataHash.get(ExifInterface.TAG_MAKE));
            ET_modelo.setText(DataHash.get(ExifInterface.TAG_MODEL));
        }
    }

    /**
     * Reads the picked photo's EXIF tags into DataHash on a background thread, then shows them and
     * enables the menu. args[0] is the path from getRealPathFromURI.
     */
    private class MetadataExtract extends AsyncTask<String, String, String> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Controles(false);
        }

        @Override
        protected String doInBackground(String... args) {
            String Path = args[0];
            if (Path!=null) {
                File auxFile = new File(args[0]);
                if (auxFile.exists()) {
                    RutaActual = Path;
                    System.out.print("Existe");
                }
                try {
                    ExifInterface auxExiff = new ExifInterface(Path);
                    // geoDegree reads the GPS tags from the same ExifInterface. Its Longitude and
                    // Latitude are used only when isValid() is true.
                    geoDegree geoHelper = new geoDegree(auxExiff);
                    // getAttribute returns null for a missing tag, so keys may hold null. Flash,
                    // orientation and white balance are stored but never shown.
                    DataHash.put(ExifInterface.TAG_DATETIME, auxExiff.getAttribute(ExifInterface.TAG_DATETIME));
                    DataHash.put(ExifInterface.TAG_FLASH, auxExiff.getAttribute(ExifInterface.TAG_FLASH));
                    DataHash.put(ExifInterface.TAG_IMAGE_LENGTH, auxExiff.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));
                    DataHash.put(ExifInterface.TAG_IMAGE_WIDTH, auxExiff.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
                    DataHash.put(ExifInterface.TAG_MAKE, auxExiff.getAttribute(ExifInterface.TAG_MAKE));
                    DataHash.put(ExifInterface.TAG_MODEL, auxExiff.getAttribute(ExifInterface.TAG_MODEL));
                    DataHash.put(ExifInterface.TAG_ORIENTATION, auxExiff.getAttribute(ExifInterface.TAG_ORIENTATION));
                    DataHash.put(ExifInterface.TAG_WHITE_BALANCE, auxExiff.getAttribute(ExifInterface.TAG_WHITE_BALANCE));
                    // GPS keys are only written when geoHelper reports valid coordinates, else
                    // removed so a previous photo's position does not stay. The location menu
                    // depends on the longitude key.
                    if (geoHelper.isValid()) {
                        DataHash.put(ExifInterface.TAG_GPS_LONGITUDE, geoHelper.Longitude.toString());
                        DataHash.put(ExifInterface.TAG_GPS_LATITUDE, geoHelper.Latitude.toString());
                     } else {
                        DataHash.remove(ExifInterface.TAG_GPS_LONGITUDE);
                        DataHash.remove(ExifInterface.TAG_GPS_LATITUDE);
                     }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return  "";
        }

        @Override
        protected void onPostExecute(final String success) {

            // Location is offered only when a longitude key survived the read.
            if (DataHash.get(ExifInterface.TAG_GPS_LONGITUDE)!=null) {
                Ubicacion.setEnabled(true);
            }else{
                Ubicacion.setEnabled(false);
            }
            // Edit and Delete are enabled after every read, even one that failed.
            Editar.setEnabled(true);
            Borrar.setEnabled(true);
            if (DataHash.get(ExifInterface.TAG_DATETIME)!="") {
                try {
                    // A missing date (null) makes split throw, so the catch blanks both fields. A
                    // value without a space blanks them the same way.
                    String[] parts = DataHash.get(ExifInterface.TAG_DATETIME).split(" ");
                    ET_Date.setText(parts[0].replaceAll(":", "/"));
                    ET_Time.setText(parts[1]);
                } catch (Exception p) {
                    ET_Date.setText("");
                    ET_Time.setText("");
                }
            }
            // The pickers take the file's date, so a save that leaves them alone keeps it. Without
            // a readable date they show the current time.
            Calendar fecha = Calendar.getInstance();
            try {
                // The pattern matches the EXIF form, so "2015:03:05 09:07:00" sets 5 March 2015
                // 09:07 in the default time zone. A null or malformed value throws, and fecha
                // keeps the current time.
                fecha.setTime(new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse(DataHash.get(ExifInterface.TAG_DATETIME)));
            } catch (Exception p) {
            }
            // Calendar.MONTH is 0-based like the DatePicker, so it is passed unchanged.
            datePicker.updateDate(fecha.get(Calendar.YEAR), fecha.get(Calendar.MONTH), fecha.get(Calendar.DAY_OF_MONTH));
            timePicker.setCurrentHour(fecha.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(fecha.get(Calendar.MINUTE));
            ET_Largo.setText(DataHash.get(ExifInterface.TAG_IMAGE_LENGTH));
            ET_Ancho.setText(DataHash.get(ExifInterface.TAG_IMAGE_WIDTH));
            ET_Latitud.setText(DataHash.get(ExifInterface.TAG_GPS_LATITUDE));
            ET_longitud.setText(DataHash.get(ExifInterface.TAG_GPS_LONGITUDE));
            ET_Marca.setText(DataHash.get(ExifInterface.TAG_MAKE));
            ET_modelo.setText(DataHash.get(ExifInterface.TAG_MODEL));
        }
    }

    /**
     * Keys for cached analytics trackers, one Tracker per value.
     */
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Cache filled lazily by getTracker.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Creates a tracker for a key on its first request and returns the cached one afterwards.
     * Being synchronized, two first calls at once still create only one. APP_TRACKER and
     * GLOBAL_TRACKER are built from a property id, and any other key from the global_tracker XML
     * resource.
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker tracker;
            if (trackerId == TrackerName.APP_TRACKER) {
                tracker = analytics.newTracker("UA-00000000-0");
            } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                tracker = analytics.newTracker("UA-00000000-0");
            } else {
                tracker = analytics.newTracker(R.xml.global_tracker);
            }
            mTrackers.put(trackerId, tracker);

        }
        return mTrackers.get(trackerId);
    }
}
