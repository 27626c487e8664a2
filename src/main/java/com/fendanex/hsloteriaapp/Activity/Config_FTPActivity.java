/*
 * An Android screen for entering, saving and testing the FTP connection settings of the currently
 * started company. On creation it reads any stored connection with the name "ftp" from
 * ConexionesDataSource into the form fields. The save button validates every field, normalizes the
 * path field and writes a new Conexion through the data source. The test button opens a dialog
 * whose radio choice is stored in per-company SharedPreferences, then runs an FTPConexion whose
 * callbacks disable the test button and report the result in a Snackbar. Location permission
 * handling requests fine and then coarse location, recording a refusal in the application object.
 */
package com.fendanex.hsloteriaapp.Activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import com.andreabaccega.widget.FormEditText;
import com.fendanex.hsloteriaapp.Ayuda.FTPConexion;
import com.fendanex.hsloteriaapp.Ayuda.GlobarVariableDatos;
import com.fendanex.hsloteriaapp.DataSource.ConexionesDataSource;
import com.fendanex.hsloteriaapp.Objetos.Conexion;
import com.fendanex.hsloteriaapp.R;

import java.util.ArrayList;

import org.apache.commons.net.ftp.FTPFile;

public class Config_FTPActivity extends AppCompatActivity implements View.OnClickListener{

    private FormEditText etServerLocal;
    private FormEditText etServerRemoto;
    private FormEditText etBaseDatos;
    private FormEditText etUsuario;
    private FormEditText etPassword;
    private Button btProbarConexion;
    /**
     * Used both as the lookup name when loading the saved connection and as the name stored with
     * each saved connection, so loading and saving refer to the same record name.
     */
    private String tipoConexion="ftp";
    private FormEditText etPuerto;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config__ftp);
        ActionBar actionBar= getSupportActionBar();
        if(actionBar!=null){
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setIcon(R.mipmap.ftp_new_small);
        }
        // The next-focus chain set here runs local server, remote server, path, port, user,
        // password, save button, test button, which is the order the keyboard's next action walks
        // the form.
        etServerLocal=(FormEditText)findViewById(R.id.etServerLocal);
        etServerLocal.setNextFocusDownId(R.id.etServerRemoto);
        etServerRemoto=(FormEditText)findViewById(R.id.etServerRemoto);
        etServerRemoto.setNextFocusDownId(R.id.etBaseDatos);
        etBaseDatos=(FormEditText)findViewById(R.id.etBaseDatos);
        etBaseDatos.setNextFocusDownId(R.id.etPuerto);
        etPuerto=(FormEditText)findViewById(R.id.etPuerto);
        etPuerto.setNextFocusDownId(R.id.etUsuario);
        etUsuario=(FormEditText)findViewById(R.id.etUsuario);
        etUsuario.setNextFocusDownId(R.id.etPassword);
        etPassword=(FormEditText)findViewById(R.id.etPassword);
        etPassword.setNextFocusDownId(R.id.btSalvarSQL);
        Button btSalvarSQL =(Button)findViewById(R.id.btSalvarSQL);
        btSalvarSQL.setNextFocusDownId(R.id.btProbarConexion);
        btProbarConexion=(Button)findViewById(R.id.btProbarConexion);
        btSalvarSQL.setOnClickListener(this);
        btProbarConexion.setOnClickListener(this);
        // The returned Conexion is not needed here; the call only fills the fields when a saved
        // connection exists.
        cargarConexion();
    }
    /**
     * Requests fine location first, with request code 20. Only once that is granted does it check
     * coarse location and request it with code 30. Each grant calls back into this method through
     * onRequestPermissionsResult, so the two requests are made one after the other, never
     * together.
     */
    private void cargarPermiso() {
        int accessFineLocation = ContextCompat.checkSelfPermission(Config_FTPActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (accessFineLocation == PackageManager.PERMISSION_GRANTED) {
            //En este caso ya hay permiso para el recurso solicitado
            int accessCoarseLocation = ContextCompat.checkSelfPermission(Config_FTPActivity.this,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            if(accessCoarseLocation != PackageManager.PERMISSION_GRANTED){
                //Aqui pedimos el permiso de Localizacion Aproximada
                ActivityCompat.requestPermissions(Config_FTPActivity.this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},30);
            }
        } else {
            //En este caso no hay permiso para el recurso solicitado
            //Aqui pedimos el permiso de la Localizacion Precisa
            ActivityCompat.requestPermissions(Config_FTPActivity.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},20);
        }
    }
    /**
     * Opens the data source only for the single lookup and closes it before touching the views. A
     * null result means nothing is stored, and the fields keep their layout defaults.
     */
    private Conexion cargarConexion(){
        ConexionesDataSource conexionesDataSource= new ConexionesDataSource(this);
        conexionesDataSource.open();
        Conexion conexion =conexionesDataSource.getConexion(tipoConexion,"");
        conexionesDataSource.close();
        if(conexion!=null){
            etServerLocal.setText(conexion.getHostLocal());
            etServerRemoto.setText(conexion.getHostRemoto());
            etPuerto.setText(conexion.getPuerto());
            etBaseDatos.setText(conexion.getDatabase());
            etUsuario.setText(conexion.getUser());
            etPassword.setText(conexion.getPassword());
        }
        return conexion;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btSalvarSQL:
                SalvarSql();
                break;
            case R.id.btProbarConexion:
                ProbarConexion();
                break;
        }

    }

    /**
     * Nothing is stored unless every field passes validation.
     */
    private void SalvarSql() {
        if(!ValidarDatos()){
            Snackbar.make(btProbarConexion,"Existen campos sin llenar",Snackbar.LENGTH_SHORT).show();
        }else{
            String Ruta= etBaseDatos.getText().toString().trim();
            // Forces the path to start and end with a slash, so "ftp/datos" becomes "/ftp/datos/",
            // while "/" stays "/" because its first and last character are the same slash.
            if(Ruta.charAt(0)!='/')Ruta="/"+Ruta;
            if(Ruta.charAt(Ruta.length()-1)!='/')Ruta=Ruta+"/";
            // Writes the normalized path back into the field, so the value saved below and the one
            // the user sees are the same.
            etBaseDatos.setText(Ruta);
            Conexion conexion= new Conexion();
            // The company id and name come from the application object, tying the saved connection
            // to the company that is currently started.
            conexion.setCompania(getGlobarVariableDatos().getCompaniaIniciada());
            conexion.setNombrecompania(getGlobarVariableDatos().getNombreCompaniaIniciada());
            conexion.setNombre(tipoConexion);
            conexion.setHostLocal(etServerLocal.getText().toString().trim());
            conexion.setHostRemoto(etServerRemoto.getText().toString().trim());
            conexion.setPuerto(etPuerto.getText().toString().trim());
            conexion.setDatabase(etBaseDatos.getText().toString().trim());
            conexion.setUser(etUsuario.getText().toString().trim());
            conexion.setPassword(etPassword.getText().toString().trim());
            ConexionesDataSource conexionesDataSource= new ConexionesDataSource(this);
            conexionesDataSource.open();
            conexionesDataSource.insertarConexion(conexion);
            conexionesDataSource.close();
            Snackbar.make(btProbarConexion,"Configuración salvada!",Snackbar.LENGTH_SHORT).show();

        }
    }

    /**
     * Uses the non-short-circuit &= so testValidity runs on all six fields even after one fails,
     * instead of stopping at the first invalid field.
     */
    private boolean ValidarDatos() {
        boolean allPass = true;
        FormEditText[] allEdit={etServerLocal,etServerRemoto,etPuerto,etBaseDatos,etUsuario,etPassword};
        for (FormEditText editText : allEdit) {
            allPass &= editText.testValidity();
        }
        return allPass;
    }

    /**
     * The radio listener saves the choice the moment it changes, before PROBAR is pressed. If no
     * radio button is changed, nothing is written and any value stored earlier for this company is
     * kept.
     */
    private void ProbarConexion() {
        LayoutInflater inflater=LayoutInflater.from(this);
        View promptConexion=inflater.inflate(R.layout.prompt_conexiones,null);
        AlertDialog.Builder dialog=new AlertDialog.Builder(Config_FTPActivity.this);
        dialog.setView(promptConexion);
        dialog.setIcon(R.mipmap.ic_launcher);
        final RadioGroup rgConexion = (RadioGroup) promptConexion.findViewById(R.id.rgConexion);
        rgConexion.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Preferences are kept in a file named "Config" plus the started company id, so
                // each company keeps its own connection type: 0 for local and 1 for remote.
                SharedPreferences sharedPreferences=getSharedPreferences("Config"+getGlobarVariableDatos().getCompaniaIniciada(),MODE_PRIVATE);
                switch (checkedId) {
                    case R.id.rbLocal:
                        sharedPreferences.edit().putInt("tipoconexionftp",0).apply();
                        break;
                    case R.id.rbRemoto:
                        sharedPreferences.edit().putInt("tipoconexionftp",1).apply();
                        break;
                }
            }
        });
        dialog.setCancelable(true).setTitle("Tipo de conexión:").setPositiveButton("PROBAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FTPConexion ftpConexion= new FTPConexion(getApplicationContext()) {
                    @Override
                    public void doInBackgroundStream() {

                    }

                    @Override
                    public void onPreExecuteStream() {
                        // Disabling the test button while a test runs stops the user from starting
                        // a second test on top of the first one.
                        btProbarConexion.setEnabled(false);
                    }

                    @Override
                    public void onProgressUpdateStream(Integer... values) {

                    }

                    @Override
                    public void onPostExecuteStream(Boolean res) {
                        // Re-enables the button for both outcomes, so a failed test can be
                        // retried.
                        btProbarConexion.setEnabled(true);
                        if(res){
                            Snackbar.make(btProbarConexion,"Conexión establecida",Snackbar.LENGTH_SHORT).show();
                        }else{
                            Snackbar.make(btProbarConexion,"Error conexión no establecida",Snackbar.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onPostExecuteStream(ArrayList<FTPFile> result) {

                    }
                };
                // The test starts only from the positive button, after any radio choice has
                // already been written to preferences.
                ftpConexion.ProbarConexion("");
            }
        }).setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert=dialog.create();
        alert.show();
        // The dialog width can only be set after show(), once the window exists. It is the screen
        // width divided by 1.95 and truncated by the cast, so a 1080-pixel-wide screen gives 1080
        // / 1.95 = 553.8, which becomes 553 pixels.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int Ancho = metrics.widthPixels;
        alert.getWindow().setLayout((int)(Ancho/1.95), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    private GlobarVariableDatos getGlobarVariableDatos(){
        // The cast only works if the application class declared for the app is
        // GlobarVariableDatos; otherwise it throws ClassCastException.
        return (GlobarVariableDatos)getApplicationContext();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 20://Codigo de la función cargarPermiso(0x14 en hexadecimal) posición donde puse GPS Precisa

                // An empty grantResults array, which happens when the request is interrupted, is
                // treated the same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //Si hubo interacción, hay que volver a evaluar si hay permisos o no
                    cargarPermiso();
                } else {//Si no dio su autorización en el diálogo o pulso No permitir
                    ((GlobarVariableDatos) getApplicationContext()).setPermisoLocation(false, getGlobarVariableDatos().getCompaniaIniciada());
                }
                break;

            case 30://Codigo de la función cargarPermiso(0x1e en hexadecimal) posición donde puse GPS Aproximada
                // Same handling as the fine location case. After coarse location is granted, the
                // repeated check finds both permissions present and requests nothing more.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //Si hubo interacción, hay que volver a evaluar si hay permisos o no
                    cargarPermiso();
                } else {//Si no dio su autorización en el diálogo o pulso No permitir
                    ((GlobarVariableDatos) getApplicationContext()).setPermisoLocation(false, getGlobarVariableDatos().getCompaniaIniciada());
                }
                break;

            default:
                //Cualquier otro caso
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
