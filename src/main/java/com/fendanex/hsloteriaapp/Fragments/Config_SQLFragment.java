/*
 * Edits the server settings of one named connection for the company started in the application
 * object. When the view is built, it loads the stored row for that name and company through
 * ConexionesDataSource and fills the six fields. Saving checks every field, builds a Conexion from
 * the trimmed text plus the company data, and inserts it. Testing asks for local or remote in a
 * dialog, builds a connection string with BaseDatosSQL, and runs RequestApiAsync, which opens and
 * closes a jTDS JDBC connection and reports the outcome in a Snackbar.
 */
package com.fendanex.hsloteriaapp.Fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;

import com.andreabaccega.widget.FormEditText;
import com.fendanex.hsloteriaapp.Ayuda.AsyncThread;
import com.fendanex.hsloteriaapp.Ayuda.BaseDatosSQL;
import com.fendanex.hsloteriaapp.Ayuda.GlobarVariableDatos;
import com.fendanex.hsloteriaapp.DataSource.ConexionesDataSource;
import com.fendanex.hsloteriaapp.Objetos.Conexion;
import com.fendanex.hsloteriaapp.R;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * The fragment gets the connection name through its constructor, which keeps it in the arguments
 * so the fragment the system re-creates gets it back. That name is both the stored row's NOMBRE
 * and the name used to build the test connection string.
 */
@SuppressLint("ValidFragment")
public class Config_SQLFragment extends Fragment implements View.OnClickListener {
    /**
     * Kept as a field because it anchors every Snackbar and is disabled while a test runs.
     */
    private Button btProbarConexion;
    private FormEditText etServerLocal;
    private FormEditText etServerRemoto;
    private FormEditText etBaseDatos;
    private FormEditText etPuerto;
    private FormEditText etUsuario;
    private FormEditText etPassword;
    /**
     * Used when no argument was given.
     */
    private String tipoConexion = "local";

    /**
     * The system needs a public no-argument constructor to re-create the fragment; the name is
     * then restored from the arguments in onCreate.
     */
    public Config_SQLFragment() {
    }

    @SuppressLint("ValidFragment")
    public Config_SQLFragment(String tipoCon) {
        tipoConexion = tipoCon;
        Bundle args = new Bundle();
        args.putString("tipoConexion", tipoCon);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            tipoConexion = getArguments().getString("tipoConexion", tipoConexion);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_config__sql, container, false);
        etServerLocal = (FormEditText) view.findViewById(R.id.etServerLocal);
        // The focus chain moves Next through server local, server remote, database, port, user,
        // password, save, then test.
        etServerLocal.setNextFocusDownId(R.id.etServerRemoto);
        etServerRemoto = (FormEditText) view.findViewById(R.id.etServerRemoto);
        etServerRemoto.setNextFocusDownId(R.id.etBaseDatos);
        etBaseDatos = (FormEditText) view.findViewById(R.id.etBaseDatos);
        etBaseDatos.setNextFocusDownId(R.id.etPuerto);
        etPuerto = (FormEditText) view.findViewById(R.id.etPuerto);
        etPuerto.setNextFocusDownId(R.id.etUsuario);
        etUsuario = (FormEditText) view.findViewById(R.id.etUsuario);
        etUsuario.setNextFocusDownId(R.id.etPassword);
        etPassword = (FormEditText) view.findViewById(R.id.etPassword);
        etPassword.setNextFocusDownId(R.id.btSalvarSQL);
        Button btSalvarSQL = (Button) view.findViewById(R.id.btSalvarSQL);
        btSalvarSQL.setNextFocusDownId(R.id.btProbarConexion);
        btProbarConexion = (Button) view.findViewById(R.id.btProbarConexion);

        btSalvarSQL.setOnClickListener(this);
        btProbarConexion.setOnClickListener(this);

        // Runs after every field is assigned, because it writes into them.
        cargarConexion();

        return view;
    }

    private GlobarVariableDatos getGlobarVariableDatos() {
        // Assumes the application class is GlobarVariableDatos; any other application object makes
        // this cast throw.
        return (GlobarVariableDatos) getActivity().getApplicationContext();
    }

    private Conexion cargarConexion() {
        ConexionesDataSource dataSource = new ConexionesDataSource(getActivity());
        // The data source is closed before the views are touched. With no stored row, the fields
        // keep whatever text the layout gives them.
        dataSource.open();
        Conexion conexion = dataSource.getConexion(tipoConexion, getGlobarVariableDatos().getCompaniaIniciada());
        dataSource.close();
        if (conexion != null) {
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

        switch (v.getId()) {
            case R.id.btProbarConexion:
                ProbarConexion();
                break;
            case R.id.btSalvarSQL:
                SalvarSql();
                break;
            default:
                break;
        }
    }

    private void SalvarSql() {
        if (!ValidarDatos()) {
            // Each failing field also shows its own error from testValidity.
            Snackbar.make(btProbarConexion, "Existen campos sin llenar", Snackbar.LENGTH_SHORT).show();
        } else {
            Conexion conexion = new Conexion();
            // Company id and name come from the application object, not the form, so the row is
            // saved under the started company.
            conexion.setCompania(getGlobarVariableDatos().getCompaniaIniciada());
            conexion.setNombrecompania(getGlobarVariableDatos().getNombreCompaniaIniciada());
            conexion.setNombre(tipoConexion);
            conexion.setHostLocal(etServerLocal.getText().toString().trim());
            conexion.setHostRemoto(etServerRemoto.getText().toString().trim());
            conexion.setPuerto(etPuerto.getText().toString().trim());
            conexion.setDatabase(etBaseDatos.getText().toString().trim());
            conexion.setUser(etUsuario.getText().toString().trim());
            conexion.setPassword(etPassword.getText().toString().trim());

            // A new data source is opened and closed for each save.
            ConexionesDataSource dataSource = new ConexionesDataSource(getActivity());
            dataSource.open();
            dataSource.insertarConexion(conexion);
            dataSource.close();
            Snackbar.make(btProbarConexion, "Configuración salvada!", Snackbar.LENGTH_SHORT).show();
        }
    }

    private boolean ValidarDatos() {
        boolean allPass = true;
        FormEditText[] allEdit = {etServerLocal, etServerRemoto, etPuerto, etBaseDatos, etUsuario, etPassword};
        for (FormEditText editText : allEdit) {
            // &= is used instead of a short-circuit check so every field is tested and marked, not
            // just the fields up to the first failure.
            allPass &= editText.testValidity();
        }
        return allPass;
    }

    private void ProbarConexion() {
        // One-element arrays let the anonymous listeners below change these values, since captured
        // locals must be effectively final.
        final String[] conexionString = {""};
        // 0 means local and 1 means remote; it stays 0 if no radio button is touched.
        final int[] TipoConexion = {0};
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        final View promptConexion = layoutInflater.inflate(R.layout.prompt_conexiones, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setView(promptConexion);
        dialog.setIcon(R.mipmap.ic_launcher);

        RadioGroup rgConexion = (RadioGroup) promptConexion.findViewById(R.id.rgConexion);
        rgConexion.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.rbLocal:
                        TipoConexion[0] = 0;
                        break;
                    case R.id.rbRemoto:
                        TipoConexion[0] = 1;
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.setCancelable(true)
                .setTitle("Tipo de conexión:")
                .setPositiveButton("PROBAR",

                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The string is built when PROBAR is pressed, from the last radio
                                // choice and this fragment's connection name.
                                conexionString[0] = BaseDatosSQL.GenerarStringConexion(TipoConexion[0] , getActivity(), tipoConexion,"");
                                // A new task object is made for each test, since a task instance
                                // is executed once.
                                new RequestApiAsync().execute(conexionString[0]);
                            }
                        })
                .setNegativeButton("CANCELAR",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alert = dialog.create();
        alert.show();
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int Ancho = metrics.widthPixels;
        // Set after show so the window exists. For example, a 1080 px wide screen gives 1080 /
        // 1.95 = 553.8, cast to 553 px, with height wrapping the content.
        alert.getWindow().setLayout((int) (Ancho / 1.95), WindowManager.LayoutParams.WRAP_CONTENT);

    }

    /**
     * onPreExecute disables the test button and onPostExecute enables it again, so a second test
     * cannot start until the current result is shown.
     */
    private class RequestApiAsync extends AsyncThread<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String retorno;
            if (params.length > 0) {

                // Preset so that either caught failure below returns this message.
                retorno = "Error conexión no establecida";
                try {

                    // CONN signals an unreachable server with ExceptionInInitializerError, an
                    // Error rather than an Exception, which is why it has its own catch.
                    CONN(params[0]);
                    retorno = "Conexión establecida";
                } catch (ExceptionInInitializerError e) {
                } catch (Exception exception) {
                }
            } else {
                retorno = "No parametro enviado";
            }

            return retorno;
        }

        @Override
        protected void onPostExecute(String result) {
            Snackbar.make(btProbarConexion, result, Snackbar.LENGTH_SHORT).show();
            btProbarConexion.setEnabled(true);
        }

        @Override
        protected void onPreExecute() {
            btProbarConexion.setEnabled(false);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Opens a connection only to prove it can be opened and closes it at once, so the returned
     * Connection is already closed.
     */
    private Connection CONN(String conexionString) throws ClassNotFoundException,
            SQLException {

        Connection connection;
        // The server check runs before the driver is loaded or any connection is tried.
        if (!BaseDatosSQL.serverAvailable()) {
            throw new ExceptionInInitializerError("Error se establecion la conexión");
        }
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // permitAll lifts StrictMode checks, including network use, for the thread running this
        // code.
        StrictMode.setThreadPolicy(policy);
        // Loading the jTDS class registers it with DriverManager; without the library this throws
        // ClassNotFoundException, which the caller reports as a failure.
        Class.forName("net.sourceforge.jtds.jdbc.Driver");
        connection = DriverManager.getConnection(conexionString);
        if (connection != null)
            connection.close();
        return connection;

    }
}
