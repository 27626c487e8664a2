/*
 * Settings screen that shows options held on the application object, lets the user toggle them,
 * and also sets up a Bluetooth printer and asks for location permission. In onCreate each checkbox
 * is filled from GlobarVariableDatos, and a listener then writes every change straight back, with
 * no save step. Some options are kept per company by passing getCompaniaIniciada(); the rest apply
 * to the whole app. The options menu opens other screens, and its admin-only entries are hidden
 * unless getIsAmin() is true. Location permission is asked for in two steps, fine and then coarse,
 * linked through onRequestPermissionsResult, which calls cargarPermiso again after each grant.
 */
package com.fendanex.hsloteriaapp.Activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.andreabaccega.widget.FormEditText;
import com.fendanex.hsloteriaapp.Ayuda.GlobarVariableDatos;
import com.fendanex.hsloteriaapp.Ayuda.UtilAyuda;
import com.fendanex.hsloteriaapp.R;

import java.util.ArrayList;
import java.util.Set;

public class ConfiguracionActivity extends AppCompatActivity {


    /**
     * Every checkbox gets its stored value before any listener is attached, so these first
     * setChecked calls cannot fire a listener and write the same values back.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracion);

        // getSupportActionBar() returns null when the theme has no action bar, hence the check;
        // the up arrow set here is handled as android.R.id.home in onOptionsItemSelected.
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setIcon(R.mipmap.configuracion_small);
        }

        final CheckBox cbDosConexion = (CheckBox)findViewById(R.id.cbDosConexion);
        final CheckBox cbGPS = (CheckBox)findViewById(R.id.cbGPS);
        final CheckBox cbEnviarDatosAuto = (CheckBox)findViewById(R.id.cbEnviarDatosAuto);
        final CheckBox cbEliminarDatos = (CheckBox)findViewById(R.id.cbEliminarDatos);
        final CheckBox cbImpresion = (CheckBox)findViewById(R.id.cbImpresion);
        final CheckBox cbPrecio = (CheckBox)findViewById(R.id.cbPrecio);
        final CheckBox cbPantallaLock = (CheckBox)findViewById(R.id.cbPantallaLock);

        final CheckBox cbCompartirTicket = (CheckBox)findViewById(R.id.cbCompartirTicket);
        final CheckBox cbCondicionControl = (CheckBox)findViewById(R.id.cbCondicionControl);
        final CheckBox cbFirmaCliente = (CheckBox)findViewById(R.id.cbFirmaCliente);
        final CheckBox cbCopiaCobro = (CheckBox)findViewById(R.id.cbCopiaCobro);
        final CheckBox cbOferta = (CheckBox)findViewById(R.id.cbOferta);
        final CheckBox cbResetearDatos = (CheckBox)findViewById(R.id.cbResetearDatos);
        final CheckBox cbRelacionFactura = (CheckBox)findViewById(R.id.cbRelacionFactura);
        final CheckBox cbModificarPrecio = (CheckBox)findViewById(R.id.cbModificarPrecio);
        final CheckBox cbSelecionLibreFacturas = (CheckBox)findViewById(R.id.cbSelecionLibreFacturas);


        // Getters that take getCompaniaIniciada() read the value for the company now started;
        // those called with no argument read one app-wide value.
        cbDosConexion.setChecked(getGlobarVariableDatos().isUsarDosConexion(getGlobarVariableDatos().getCompaniaIniciada()));
        cbGPS.setChecked(getGlobarVariableDatos().isCapureLocation(getGlobarVariableDatos().getCompaniaIniciada()));
        cbEnviarDatosAuto.setChecked(getGlobarVariableDatos().isEnviarDatosAuto(getGlobarVariableDatos().getCompaniaIniciada()));
        cbEliminarDatos.setChecked(getGlobarVariableDatos().isElminarDatosEnviar(getGlobarVariableDatos().getCompaniaIniciada()));
        cbImpresion.setChecked(getGlobarVariableDatos().isImpresion());
        cbPrecio.setChecked(getGlobarVariableDatos().isCambiaPrecio());
        cbPantallaLock.setChecked(getGlobarVariableDatos().isPantallaLock());

        cbCompartirTicket.setChecked(getGlobarVariableDatos().isCompartirTicket());
        cbCondicionControl.setChecked(getGlobarVariableDatos().isCondicionControl());
        cbFirmaCliente.setChecked(getGlobarVariableDatos().isFirmaCliente());
        cbCopiaCobro.setChecked(getGlobarVariableDatos().isCopiaCobro());
        cbOferta.setChecked(getGlobarVariableDatos().isOferta());
        cbResetearDatos.setChecked(getGlobarVariableDatos().isResetearDatosUsuario(getGlobarVariableDatos().getCompaniaIniciada()));
        cbRelacionFactura.setChecked(getGlobarVariableDatos().isRelacionFactura());
        cbModificarPrecio.setChecked(getGlobarVariableDatos().isModificarPrecio());
        // Modifying the price can only be edited while changing the price is on; the cbPrecio
        // listener keeps this link in place after the screen opens.
        cbModificarPrecio.setEnabled(getGlobarVariableDatos().isCambiaPrecio());
        cbSelecionLibreFacturas.setChecked(getGlobarVariableDatos().isSeleccionLibreFactura());

        // The company is read again when the box is toggled, so the value is stored for whichever
        // company is started at that moment.
        cbDosConexion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getGlobarVariableDatos().setUsarDosConexion(isChecked,getGlobarVariableDatos().getCompaniaIniciada());
            }
        });

        cbGPS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getGlobarVariableDatos().setCapureLocation(isChecked,getGlobarVariableDatos().getCompaniaIniciada());
            }
        });

        cbEnviarDatosAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getGlobarVariableDatos().setEnviarDatosAuto(isChecked,getGlobarVariableDatos().getCompaniaIniciada());
            }
        });

        cbEliminarDatos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getGlobarVariableDatos().setElminarDatosEnviar(isChecked,getGlobarVariableDatos().getCompaniaIniciada());

            }
        });

        cbImpresion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getGlobarVariableDatos().setImpresion(isChecked);
            }
        });

        cbPrecio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getGlobarVariableDatos().setCambiaPrecio(isChecked);
                // The enabled state is read back from the stored value rather than from isChecked,
                // so it always matches what was just saved.
                cbModificarPrecio.setEnabled(getGlobarVariableDatos().isCambiaPrecio());
            }
        });

        cbPantallaLock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getGlobarVariableDatos().setisPantallaLock(isChecked);

            }
        });

        cbCompartirTicket.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getGlobarVariableDatos().setCompartirTicket(isChecked);
            }
        });

        cbCondicionControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getGlobarVariableDatos().setCondicionControl(isChecked);
            }
        });

        cbFirmaCliente.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getGlobarVariableDatos().setFirmaCliente(isChecked);
            }
        });

        cbCopiaCobro.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getGlobarVariableDatos().setCopiaCobro(isChecked);
            }
        });

        cbOferta.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getGlobarVariableDatos().setOferta(isChecked);
            }
        });

        cbResetearDatos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The reset option is saved per company, like connections, GPS, auto send and
                // delete after sending.
                getGlobarVariableDatos().setResetearDatosUsuario(isChecked,getGlobarVariableDatos().getCompaniaIniciada());
            }
        });

        cbRelacionFactura.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getGlobarVariableDatos().setRelacionFactura(isChecked);
            }
        });

        cbModificarPrecio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getGlobarVariableDatos().setModificarPrecio(isChecked);
            }
        });

        cbSelecionLibreFacturas.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getGlobarVariableDatos().setSeleccionLibreFactura(isChecked);
            }
        });



       // ocultar las configuraciones
        cbGPS.setVisibility(View.GONE);
        cbDosConexion.setVisibility(View.GONE);
        cbEnviarDatosAuto.setVisibility(View.GONE);
        cbEliminarDatos.setVisibility(View.GONE);
        cbPrecio.setVisibility(View.GONE);
        cbCondicionControl.setVisibility(View.GONE);
        cbFirmaCliente.setVisibility(View.GONE);
        cbCopiaCobro.setVisibility(View.GONE);
        cbOferta.setVisibility(View.GONE);
        cbResetearDatos.setVisibility(View.GONE);
        cbRelacionFactura.setVisibility(View.GONE);
        cbModificarPrecio.setVisibility(View.GONE);

        // After this block only cbImpresion, cbPantallaLock and cbCompartirTicket stay visible;
        // the hidden boxes still have their values loaded and their listeners attached, but the
        // user cannot reach them.
        cbSelecionLibreFacturas.setVisibility(View.GONE);




    }



    /**
     * Asks for one location permission at a time, fine first with request code 20. Coarse (code
     * 30) is checked only once fine is granted. The request is answered later in
     * onRequestPermissionsResult, which calls this again on a grant, so each grant moves the chain
     * on by one step, and nothing more is asked once both are granted.
     */
    private void cargarPermiso(){
        int permiso1 = ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION);

        if(permiso1 != PackageManager.PERMISSION_GRANTED){
           ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},20);
        }
        else{
            int permiso2 = ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION);
            if(permiso2 != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 30);
            }
        }

    }

    /**
     * The cast works only if the manifest's application class is GlobarVariableDatos; any other
     * class throws ClassCastException here, from every getter and listener on this screen.
     */
    private GlobarVariableDatos getGlobarVariableDatos(){
        return (GlobarVariableDatos) getApplicationContext();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_configuracion, menu);

        // menu_configuracion must contain action_sql, action_ftp and action_activar, because
        // findItem returns null for a missing id and the setVisible call would then fail.
        MenuItem menuItem;
        menuItem = menu.findItem(R.id.action_sql);
        menuItem.setVisible(getGlobarVariableDatos().getIsAmin());

        menuItem = menu.findItem(R.id.action_ftp);
        menuItem.setVisible(getGlobarVariableDatos().getIsAmin());

        menuItem = menu.findItem(R.id.action_activar);
        menuItem.setVisible(getGlobarVariableDatos().getIsAmin());
        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // ret is true for every id handled here; any other id goes to the superclass so the
        // framework can still deal with it.
        boolean ret;

        int id = item.getItemId();
         if(id == android.R.id.home){
            // finish() goes back to the screen below in the back stack instead of starting a new
            // one.
            this.finish();
            ret = true;
        }
        else if(id == R.id.action_activar){
            // Only this activity is passed, as context; whatever loading or dialog follows happens
            // inside UtilAyuda.
            UtilAyuda.getUsuarioConfiguracionDefaultSql(ConfiguracionActivity.this);
            ret = true;
        }
        else if (id == R.id.action_impresora) {
             Impresora();
             ret = true;
        }else if (id == R.id.action_menu) {
            // This activity is not finished, so MenuActivity opens on top of it and Back returns
            // here.
            startActivity(new Intent(ConfiguracionActivity.this,MenuActivity.class));
             ret = true;
        }
         else if (id == R.id.action_sql) {
             startActivity(new Intent(ConfiguracionActivity.this,Config_SQLActivity.class));
             ret = true;
         }

         else if (id == R.id.action_ftp) {
             startActivity(new Intent(ConfiguracionActivity.this,Config_FTPActivity.class));
             ret = true;
         }
         else {
             ret = super.onOptionsItemSelected(item);
         }

        return ret;
    }

    /**
     * Builds the printer dialog. index 0 of the list is a placeholder, followed by the names of
     * bonded devices in set order. numImpresora counts devices up to and including the first whose
     * name equals the stored printer name, which is that device's spinner index because the
     * placeholder shifts everything by one. Example: bonded A, B, C with B stored gives 1 after A,
     * 2 after B with the flag set, and stays 2 after C, and B is at list index 2.
     */
    private void Impresora(){
        // Criando instancia ao bluethooth  no dispositivo
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // devices stays null if getBondedDevices throws for any reason, for example when
        // getDefaultAdapter returned null on a device without Bluetooth. The list then holds only
        // the placeholder, and the dialog falls back to the text field.
        Set<BluetoothDevice> devices = null;
        try {
            devices = mBluetoothAdapter.getBondedDevices();


        } catch (Exception e) {
            e.printStackTrace();
        }

        final ArrayList<String> list = new ArrayList<>();

        list.add("Seleccionar...");
        int numImpresora=0;
        boolean impresoraEncontrada = false;
        // llenando el array con los dispositivos
        if(devices != null) {
            for (BluetoothDevice bt : devices) {

                list.add(bt.getName());

                if(!impresoraEncontrada){
                    numImpresora ++;
                }

                // The stored name must not be null, since equals is called on it; with duplicate
                // names only the first match counts, because numImpresora stops growing once the
                // flag is set.
                if (getGlobarVariableDatos().getNombreImpresora().equals(bt.getName())) {
                    impresoraEncontrada = true;
                }
            }
        }



        View dialogView = getLayoutInflater().inflate(R.layout.prompt_impresora, null);
        // All changes in the dialog are saved at once by the listeners below, so OK only closes it
        // and a dismissed dialog keeps what was chosen.
        AlertDialog dialog = new AlertDialog.Builder(this )
                .setView(dialogView)
                .setIcon(R.mipmap.printer_small)
                .setTitle("Impresora")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                })
                .create();

        Spinner spImpresoras;
        FormEditText etImpresora;
        RadioGroup grTipo;

        spImpresoras = (Spinner) dialogView.findViewById(R.id.spImpresoras);
        etImpresora = (FormEditText) dialogView.findViewById(R.id.etImpresora);
        grTipo = (RadioGroup) dialogView.findViewById(R.id.grTipo);

        // si list solo tiene un elemento poner en edittext
        if(list.size() ==1){
            spImpresoras.setVisibility(View.GONE);
            etImpresora.setVisibility(View.VISIBLE);
            etImpresora.setText(getGlobarVariableDatos().getNombreImpresora());
            // The watcher is added after setText, so filling the field with the stored name does
            // not save it again; from then on every edit stores the trimmed text.
            etImpresora.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    getGlobarVariableDatos().setNombreImpresora(s.toString().trim());

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
        else {
            // The spinner shows the same list, with the placeholder first.
            spImpresoras.setAdapter(new ArrayAdapter<>(this,android.R.layout.simple_spinner_dropdown_item, list));

            if(impresoraEncontrada){
                // With no match the spinner stays on the placeholder at index 0.
                spImpresoras.setSelection(numImpresora);
            }

            spImpresoras.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Choosing the placeholder clears the stored printer name to an empty string;
                    // any other position stores that device's name.
                    if(position == 0){
                        getGlobarVariableDatos().setNombreImpresora("");
                    }
                    else{
                        getGlobarVariableDatos().setNombreImpresora(list.get(position));
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        }

        // This listener is attached before the check() call below, so the first check also fires
        // it and writes the width back. Only the two radio ids are handled, and any other id
        // changes nothing.
        grTipo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.rb2Pulgadas:
                        getGlobarVariableDatos().setTipoImpresora(2);
                        break;
                    case R.id.rb3Pulgadas:
                        getGlobarVariableDatos().setTipoImpresora(3);
                        break;
                }
            }
        });

        // Any stored width other than 2 selects the 3-inch button; for example, a stored 0 checks
        // rb3Pulgadas, and the listener then stores 3.
        grTipo.check(getGlobarVariableDatos().getTipoImpresora() == 2 ? R.id.rb2Pulgadas : R.id.rb3Pulgadas );

        // Keeps the soft keyboard closed when the dialog opens, even when the text field is
        // showing.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Codes 20 and 30 are the ones cargarPermiso uses; each request asks for a single
        // permission, so only grantResults[0] is read.
        switch (requestCode){
            case 20:
                // After a grant for code 20, cargarPermiso finds fine granted and moves on to
                // coarse; after a grant for code 30 both are granted and it asks for nothing more.
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    //Permiso concedido
                    cargarPermiso();
                }
                else{
                    //Permiso denegado
                    ((GlobarVariableDatos) getApplicationContext()).setPermisoLocation(false,getGlobarVariableDatos().getCompaniaIniciada());
                }
                break;
            case 30:
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    //Permiso concedido
                    cargarPermiso();
                }
                else{
                    //Permiso denegado
                    ((GlobarVariableDatos) getApplicationContext()).setPermisoLocation(false,getGlobarVariableDatos().getCompaniaIniciada());
                }
                break;
            default:
                // Request codes this screen did not send are passed to the superclass so that
                // other handlers still receive them.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }
}
