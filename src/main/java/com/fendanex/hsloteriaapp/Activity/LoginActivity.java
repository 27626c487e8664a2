/*
 * Drives sign-in: picks the company whose settings and stored credentials apply, requests device
 * permissions, then checks the typed user and password. A user is accepted either from the local
 * default configuration (UtilAyuda.getUsuarioConfiguracionDefault) or from the server through
 * RedAyuda.Autorizacion and the background task IniciarSesionEjecutar, which may first ask for a
 * branch. Every accepted user ends in ValidaUsuario, which saves the credentials per company and
 * fills the session in GlobarVariableDatos before opening OpcionesPrincipalActivity. The company
 * must be set in GlobarVariableDatos before any preference or permission step, because those keys
 * use getCompaniaIniciada().
 */
package com.fendanex.hsloteriaapp.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.andreabaccega.widget.FormEditText;
import com.fendanex.hsloteriaapp.Ayuda.AsyncThread;
import com.fendanex.hsloteriaapp.Ayuda.Crypto;
import com.fendanex.hsloteriaapp.Ayuda.GlobarVariableDatos;
import com.fendanex.hsloteriaapp.Ayuda.RedAyuda;
import com.fendanex.hsloteriaapp.Ayuda.RequestAPIHelper;
import com.fendanex.hsloteriaapp.Ayuda.UtilAyuda;
import com.fendanex.hsloteriaapp.DataSource.ConexionesDataSource;
import com.fendanex.hsloteriaapp.Objetos.Conexion;
import com.fendanex.hsloteriaapp.Objetos.Usuario;
import com.fendanex.hsloteriaapp.R;
import com.fendanex.hsloteriaapp.Service.TimerService;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class LoginActivity extends AppCompatActivity {

    /**
     * Kept from onCreateOptionsMenu so Login can reveal the config item after an offline sign-in.
     */
    private Menu menu;
    private RequestAPIHelper apiHelper;
    private FormEditText etUsuario;
    private FormEditText etClave;
    private CheckBox cbMantener;
    /**
     * Progress dialog handed over by RedAyuda in onConectado; the login task updates its message
     * and closes it when it finishes.
     */
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // A company chosen on the main screen (empresaAsignada) comes with the session already cleared.
        if (!getIntent().getBooleanExtra("empresaAsignada", false))
            getGlobarVariableDatos().limpiarDatos();

        ActionBar ab = getSupportActionBar();
        apiHelper = new RequestAPIHelper(this);

        if (ab != null) {
            ab.setTitle(R.string.activity_login_name);
            ab.setDisplayShowHomeEnabled(true);
            ab.setIcon(R.mipmap.login_small);

        }

        etUsuario = (FormEditText) findViewById(R.id.etUsuario);
        etClave = (FormEditText) findViewById(R.id.etClave);
        cbMantener = (CheckBox) findViewById(R.id.cbMantener);

        UtilAyuda.setBackgroudStateListColor(findViewById(R.id.ingresar), R.color.button_blue_colors);

        CreateDirectory();

        // Read again from the intent: true means a company is already set, so the selection dialog
        // is skipped.
        boolean existe = false;
        try {
            existe = getIntent().getBooleanExtra("empresaAsignada", false);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        MostarEmpresas(existe);

        // TimerService starts with the login screen; onBackPressed stops it.
        startService(new Intent(LoginActivity.this, TimerService.class));

    }

    /**
     * Chooses the active company from ConexionesDataSource, then calls cargarPermiso, which needs
     * that company to build its preference and permission keys.
     */
    private void MostarEmpresas(boolean existe) {
        if (existe) {
            cargarPermiso();
        } else {
            ConexionesDataSource dataSource = new ConexionesDataSource(this);
            dataSource.open();
            final ArrayList<Conexion> companias = dataSource.getCompanias();
            dataSource.close();

            // With no stored companies, permissions are requested for whatever company is already
            // in the global state.
            if (companias.isEmpty()) {
                cargarPermiso();
            } else if (companias.size() == 1) {
                getGlobarVariableDatos().setCompania(companias.get(0));
                getGlobarVariableDatos().setCompaniaIniciada(companias.get(0).getCompania());
                getGlobarVariableDatos().setNombreCompaniaIniciada(companias.get(0).getNombrecompania());
                cargarPermiso();
            } else {
                // Two or more companies: the dialog lists names in the same order as companias, so
                // the tapped index selects the matching Conexion.
                ArrayList<String> itms = new ArrayList<>();
                for (Conexion s : companias)
                    itms.add(s.getNombrecompania());

                String[] items = itms.toArray(new String[itms.size()]);

                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle("EMPRESAS")
                        .setIcon(R.mipmap.empresa_small)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getGlobarVariableDatos().setCompania(companias.get(which));
                                getGlobarVariableDatos().setCompaniaIniciada(companias.get(which).getCompania());
                                getGlobarVariableDatos().setNombreCompaniaIniciada(companias.get(which).getNombrecompania());
                                cargarPermiso();
                                dialog.cancel();
                            }
                        }).setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling leaves the current company as it was and requests no
                                // permissions.
                                dialog.cancel();
                            }
                        })
                        .setCancelable(false)
                        .create();

                // The dialog is modal and orientation is locked while it is shown, so a rotation
                // cannot drop a pending choice.
                UtilAyuda.blockOrientacionDialog(dialog, this);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
    }

    /**
     * Lists the branches when the server returns several user records; the chosen record goes to
     * ValidaUsuario whole.
     */
    private void MostarSucursales(final ArrayList<Usuario> usuarios) {
        ArrayList<String> itms = new ArrayList<>();
        for (Usuario s : usuarios)
            itms.add(s.getEmpresa());

        String[] items = itms.toArray(new String[itms.size()]);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("SUCURSALES")
                .setIcon(R.mipmap.empresa_small)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ValidaUsuario(usuarios.get(which), true);
                        dialog.cancel();
                    }
                }).setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create();

        UtilAyuda.blockOrientacionDialog(dialog, this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Instead of replacing the user, copies the branch-specific fields (branch, company data,
     * notes, grace days, currency types) from the chosen entry onto the given usuario, keeping its
     * login identity.
     */
    private void MostarSucursalesAll(final ArrayList<Usuario> usuarios, final Usuario usuario) {
        ArrayList<String> itms = new ArrayList<>();
        for (Usuario s : usuarios)
            itms.add(s.getEmpresa());

        String[] items = itms.toArray(new String[itms.size()]);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("SUCURSALES")
                .setIcon(R.mipmap.empresa_small)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        usuario.setSucursal(usuarios.get(which).getSucursal());
                        usuario.setEmpresa(usuarios.get(which).getEmpresa());
                        usuario.setRnc(usuarios.get(which).getRnc());
                        usuario.setDireccion(usuarios.get(which).getDireccion());
                        usuario.setTelefono(usuarios.get(which).getTelefono());
                        usuario.setNumemp(usuarios.get(which).getNumemp());
                        usuario.setDiasgracias(usuarios.get(which).getDiasgracias());
                        usuario.setNotapedido(usuarios.get(which).getNotapedido());
                        usuario.setNotacobro(usuarios.get(which).getNotacobro());

                        usuario.setTipmonedanac(usuarios.get(which).getTipmonedanac());
                        usuario.setTipmonedaint(usuarios.get(which).getTipmonedaint());
                        usuario.setTipmonedaprecio(usuarios.get(which).getTipmonedaprecio());

                        ValidaUsuario(usuario, true);
                        dialog.cancel();
                    }
                }).setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create();

        UtilAyuda.blockOrientacionDialog(dialog, this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The application object doubles as the shared session store for every screen.
     */
    private GlobarVariableDatos getGlobarVariableDatos() {
        return (GlobarVariableDatos) getApplicationContext();
    }

    private void CreateDirectory() {
    }

    @SuppressLint("InlinedApi")
    private void cargarPermiso() {
        // Preferences are stored per company: "Config" plus the company code, e.g. "Config" + "7"
        // for company 7.
        SharedPreferences preferences = getSharedPreferences(
                "Config" + getGlobarVariableDatos().getCompaniaIniciada(), Context.MODE_PRIVATE);
        // Saved user and password are restored only when "Mantener" was stored as true; otherwise
        // both fields are cleared.
        if (preferences.getBoolean("Mantener", false)) {
            etUsuario.setText(preferences.getString("Usuario", ""));
            etClave.setText(preferences.getString("Clave", ""));
        } else {
            etUsuario.setText("");
            etClave.setText("");
        }

        cbMantener.setChecked(preferences.getBoolean("Mantener", false));

        ArrayList<String> permsToRequest = new ArrayList<>();
        // Three permissions are always requested; location adds two more, so the array has 3 or 5
        // entries and onRequestPermissionsResult reads results by these positions.
        permsToRequest.add(Manifest.permission.READ_PHONE_STATE);
        permsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permsToRequest.add(Manifest.permission.READ_EXTERNAL_STORAGE);

        // Location is requested only while the current company's location flag is on.
        if (getGlobarVariableDatos().isPermisoLocation(getGlobarVariableDatos().getCompaniaIniciada())) {
            permsToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION);
            permsToRequest.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        String[] pers = new String[permsToRequest.size()];
        //Copy from List<String> to String[]
        System.arraycopy(permsToRequest.toArray(), 0, pers, 0, permsToRequest.size());
        // Request code 20 is the one handled in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(LoginActivity.this, pers, 20);
    }

    private void dismissProgressDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.cancel();
    }

    /**
     * Server login run in the background after RedAyuda reports a connection; params are (user,
     * password), the password possibly already encrypted by Login.
     */
    AsyncThread<Object, String, ArrayList<Usuario>> IniciarSesionEjecutar = new AsyncThread<Object, String, ArrayList<Usuario>>() {

        String user;
        String clave;

        @Override
        protected ArrayList<Usuario> doInBackground(Object... params) {
            user = (String) params[0];
            clave = (String) params[1];

            ArrayList<Usuario> usuarios;
            try {
                // Any exception becomes null, which onPostExecute reports as a connection failure,
                // unlike an empty list.
                usuarios = apiHelper.iniciarSesion(user, clave, getGlobarVariableDatos().getCompaniaIniciada());
            } catch (Exception e) {
                e.printStackTrace();
                usuarios = null;
            }

            return usuarios;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (dialog != null && dialog.isShowing())
                dialog.setMessage("Validando sessión...");
        }

        @Override
        protected void onPostExecute(ArrayList<Usuario> usuarios) {
            super.onPostExecute(usuarios);

            dismissProgressDialog();

            if (usuarios == null) {
                Snackbar.make(findViewById(R.id.ingresar), "Error conexión no establecida", Snackbar.LENGTH_LONG).show();
                return;
            }

            Usuario usuario = null;
            // Several records mean the user exists in several branches, so the choice is left to
            // MostarSucursales.
            if (!(usuarios.isEmpty()) && usuarios.size() > 1) {
                MostarSucursales(usuarios);
            } else {

                if (usuarios.size() == 1)
                    usuario = usuarios.get(0);

                // An empty server result falls back to the local default configuration, using the
                // stored user and the raw password field.
                if (usuario == null) {
                    try {
                        usuario = UtilAyuda.getUsuarioConfiguracionDefault(LoginActivity.this, user, etClave.getText().toString().trim());
                    } catch (IOException | XmlPullParserException e) {
                        e.printStackTrace();
                    }

                    if (usuario == null) {
                        Snackbar.make(findViewById(R.id.ingresar), "Usuario y/o Contraseña incorretos.", Snackbar.LENGTH_LONG).show();
                        return;
                    }
                }

                ValidaUsuario(usuario, true);
            }
        }
    };

    /**
     * Asks RedAyuda to check the connection for the current company and routes each outcome; the
     * button view is disabled while checking and enabled again on every outcome.
     */
    private void Autorizacion(final View view, Object... params) {
        RedAyuda.Autorizacion(view, 1, LoginActivity.this, getGlobarVariableDatos().getCompania(), true, true, true, new RedAyuda.OnAutorizacion() {
            @Override
            protected void onPreinicio(View view, int id, boolean ismostrarDialog) {

                if (view != null)
                    view.setEnabled(false);
            }

            @Override
            protected void onConectado(View view, int id, boolean RequestIntanceCreador, ProgressDialog dialog, boolean ismostrarDialog) {

                if (view != null)
                    view.setEnabled(true);

                // The dialog is kept before the task starts so onPreExecute can change its text
                // and onPostExecute can close it.
                LoginActivity.this.dialog = dialog;
                IniciarSesionEjecutar.execute(params);
            }

            @Override
            protected void onCancelado(View view, int id, boolean ismostrarDialog) {

                if (view != null)
                    view.setEnabled(true);

                // Cancelling the connection check also cancels the login task.
                IniciarSesionEjecutar.cancel();
            }

            @Override
            protected void onErrorConexion(View view, int id, boolean ismostrarDialog) {

                if (view != null)
                    view.setEnabled(true);
            }

            // With no connection configured, only the local default configuration can accept the
            // user; on success credentials are saved here and again in ValidaUsuario.
            @Override
            protected void onErrorConexionNoConfigurada(View view, int id, boolean ismostrarDialog) {
                if (view != null)
                    view.setEnabled(true);

                Usuario usuario = null;
                try {
                    usuario = UtilAyuda.getUsuarioConfiguracionDefault(getApplicationContext(),
                            etUsuario.getText().toString().trim(), etClave.getText().toString().trim());
                } catch (IOException | XmlPullParserException e) {
                    e.printStackTrace();
                }

                if (usuario == null) {
                    if (view != null)
                        Snackbar.make(view, "Usuario y/o Contraseña incorretos.", Snackbar.LENGTH_LONG).show();

                } else {
                    getGlobarVariableDatos().setUsuarioIniciado(usuario);

                    SharedPreferences.Editor editor = getSharedPreferences(
                            "Config" + getGlobarVariableDatos().getCompaniaIniciada(), Context.MODE_PRIVATE).edit();
                    editor.putString("Usuario", etUsuario.getText().toString().trim());
                    editor.putString("Clave", cbMantener.isChecked() ? etClave.getText().toString().trim() : "");
                    editor.putBoolean("Mantener", cbMantener.isChecked());

                    editor.apply();
                    // Company selection runs again before the session is filled, so a
                    // multi-company install can switch companies here.
                    MostarEmpresas(false);
                    ValidaUsuario(usuario, true);
                }
            }
        });
    }

    /**
     * Button handler: both fields must pass their validators, and focus moves to the first invalid
     * one.
     */
    public void Login(View v) {

        UtilAyuda.OcultarTeclado(v);

        if (!(etUsuario.testValidity())) {
            etUsuario.requestFocus();
        } else if (!(etClave.testValidity())) {
            etClave.requestFocus();
        } else {

            Usuario usuario = null;
            String user = etUsuario.getText().toString().trim();
            String clave = etClave.getText().toString().trim();

            // Admin rights are cleared first, so only a user that ValidaUsuario accepts can set
            // them again.
            getGlobarVariableDatos().setIsAdmin(false);
            if (clave.equalsIgnoreCase("2306")) {
                // This key is checked only against the default configuration
                try {
                    usuario = UtilAyuda.getUsuarioConfiguracionDefault(LoginActivity.this, user, clave);
                } catch (IOException | XmlPullParserException e) {
                    e.printStackTrace();
                }

                // With that key, a failed local lookup ends the attempt; the server is never
                // asked.
                if (usuario == null) {
                    Snackbar.make(v, "Usuario y/o Contraseña incorretos.", Snackbar.LENGTH_LONG).show();
                    return;
                }
            } else {

                // When the company requires it, the password sent to the server is encrypted with
                // the app key; on failure the plain text is sent.
                if (getGlobarVariableDatos().isEncriptar(getGlobarVariableDatos().getCompaniaIniciada())) {
                    Crypto crypto = new Crypto(getString(R.string.cryptoKey));
                    try {
                        clave = crypto.Encriptar(clave, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The literal demo/demo account is refused once the app is activated, and the
                // fields are cleared when the notice is closed.
                if (user.toLowerCase().equals("demo") &&
                        etClave.getText().toString().trim().toLowerCase().equals("demo") &&
                        getGlobarVariableDatos().isActivado(false)) {
                    new AlertDialog.Builder(LoginActivity.this)
                            .setTitle("AVISO")
                            .setMessage("Esta aplicación ya está activada es necesario un usuario oficial de su compañía para poder utilizarla, para consultas comunicarse con nosotros.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    etUsuario.setText("");
                                    etClave.setText("");
                                }
                            }).create().show();
                    return;
                }

                try {
                    // The local lookup uses the plain typed password, not the possibly encrypted
                    // clave.
                    usuario = UtilAyuda.getUsuarioConfiguracionDefault(LoginActivity.this, user, etClave.getText().toString().trim());
                } catch (IOException | XmlPullParserException e) {
                    e.printStackTrace();
                }

                if (usuario == null) {
                    // Only users missing from the local configuration go to the server, which
                    // finishes the flow asynchronously.
                    Autorizacion(v, user, clave);
                    return;
                }
            }

            // A locally found user is accepted either way; without a network the next screen is
            // not opened, and the config menu item is shown instead.
            if (RedAyuda.getHaveNetworkConnection(this)) {
                ValidaUsuario(usuario, true);
            } else {
                ValidaUsuario(usuario, false);
                menu.findItem(R.id.config).setVisible(true);
                Snackbar.make(v, "No contiene una conexión disponible a internet.", Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Final step for every accepted user: persists the login preferences, copies the user's
     * identity, branch and rights into the global session, and opens the main options screen when
     * isIniciaActivity is true.
     */
    public void ValidaUsuario(Usuario usuario, boolean isIniciaActivity) {

        String user = etUsuario.getText().toString().trim();
        if (usuario == null) {
            Snackbar.make(findViewById(R.id.ingresar), "Usuario y/o Contraseña incorretos.", Snackbar.LENGTH_LONG).show();
        } else {

            // The user name is always saved; the password only when "keep signed in" is checked,
            // otherwise an empty string is stored.
            SharedPreferences.Editor editor = getSharedPreferences(
                    "Config" + getGlobarVariableDatos().getCompaniaIniciada(), Context.MODE_PRIVATE).edit();
            editor.putString("Usuario", user);
            editor.putString("Clave", cbMantener.isChecked() ? etClave.getText().toString().trim() : "");
            editor.putBoolean("Mantener", cbMantener.isChecked());

            editor.apply();

            // GPS code, last branch and employee number are also stored per company for later use.
            getGlobarVariableDatos().setCodigoUserForGPS(usuario.getCodigo(), getGlobarVariableDatos().getCompaniaIniciada());
            getGlobarVariableDatos().setLastNumsuc(usuario.getSucursal(), getGlobarVariableDatos().getCompaniaIniciada());
            getGlobarVariableDatos().setCodigo(usuario.getCodigo());
            getGlobarVariableDatos().setUsuario(usuario.getUsuario());
            getGlobarVariableDatos().setNombreUsuario(usuario.getNombre());
            getGlobarVariableDatos().setClave(usuario.getClave());
            getGlobarVariableDatos().setImei(UtilAyuda.getIdDispositivo(this));
            getGlobarVariableDatos().setNumsuc(usuario.getSucursal());
            getGlobarVariableDatos().setIsAdmin(usuario.isAdmin());
            getGlobarVariableDatos().setUsuarioIniciado(usuario);
            getGlobarVariableDatos().setLastNumempGPS(usuario.getNumemp(), getGlobarVariableDatos().getCompaniaIniciada());

            // With false, only the session is filled and this screen stays open.
            if (isIniciaActivity) {
                Intent intent = new Intent(LoginActivity.this, OpcionesPrincipalActivity.class);
                startActivity(intent);
                finish();
            }

        }
    }

    /**
     * Handles request code 20 from cargarPermiso; results are read by position in the requested
     * array.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 20: {
                // Index 0 is READ_PHONE_STATE; once granted, the device ID is shown in the title.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (getSupportActionBar() != null)
                        getSupportActionBar().setTitle(getString(R.string.activity_login_name) + " - ID: " + UtilAyuda.getIdDispositivo(this));
                } else {
                    // Without the phone-state permission the screen closes.
                    Toast.makeText(LoginActivity.this, "Permiso de acesso a IMEI denegado.", Toast.LENGTH_SHORT).show();
                    finish();
                }

                if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                }

                if (grantResults.length > 2 && grantResults[2] == PackageManager.PERMISSION_GRANTED) {

                }

                if (grantResults.length > 3 && grantResults[3] == PackageManager.PERMISSION_GRANTED) {

                }

                // Indexes 3 and 4 are the two location permissions; if either is denied or was
                // never requested (only 3 results), the company's location flag is turned off, so
                // later logins stop asking for it.
                if (grantResults.length > 3 && grantResults[3] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    getGlobarVariableDatos().setPermisoLocation(false, getGlobarVariableDatos().getCompaniaIniciada());
                }

                if (grantResults.length > 4 && grantResults[4] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    getGlobarVariableDatos().setPermisoLocation(false, getGlobarVariableDatos().getCompaniaIniciada());
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        this.menu = menu;

        ConexionesDataSource dataSource = new ConexionesDataSource(this);
        dataSource.open();
        // The companies item is shown only when the data source reports more companies to pick
        // from.
        boolean existe = dataSource.getHaveMoreCompanias();
        dataSource.close();

        menu.findItem(R.id.action_empresas).setVisible(existe);
        // Hidden at start; Login shows it after an offline sign-in.
        menu.findItem(R.id.config).setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_empresas) {
            MostarEmpresas(false);
            return true;
        } else if (id == R.id.config) {
            startActivity(new Intent(this, ConfiguracionActivity.class));
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The timer service started in onCreate is stopped when the user leaves by Back.
        stopService(new Intent(LoginActivity.this, TimerService.class));
    }

}
