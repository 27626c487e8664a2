/*
 * Shows one switch per menu option and keeps each switch in step with a menu-visibility flag
 * stored in GlobarVariableDatos, keyed by the switch's view ID. On creation it walks the whole
 * view tree, sets every Switch from the stored flag, and only then attaches this activity as
 * listener, so loading the initial states does not write them back. Each later toggle is saved at
 * once through setItemMenus.
 */
package com.fendanex.hsloteriaapp.Activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.fendanex.hsloteriaapp.Ayuda.GlobarVariableDatos;
import com.fendanex.hsloteriaapp.R;

public class MenuActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setIcon(R.mipmap.facturas_small);
        }

        CargarSwitch(getWindow().getDecorView());

    }

    /**
     * Depth-first walk: a Switch is loaded, any other ViewGroup is searched recursively, and other
     * views are ignored.
     */
    private void CargarSwitch(View view) {
        if (view != null) {
            ViewGroup vg = (ViewGroup) view;

            for (int i = 0; i < vg.getChildCount(); i++) {

                View v = vg.getChildAt(i);

                if (v instanceof Switch) {

                    Switch s = (Switch) v;

                    switch (s.getId()) {
                        case R.id.sReporteVentas:
                            // These two switches use the isItemMenus overload that takes false as
                            // its second argument; all the others use the one-argument form.
                            s.setChecked(getGlobarVariableDatos().isItemMenus(s.getId(), false));
                            break;
                        case R.id.sTarjetas:
                            s.setChecked(getGlobarVariableDatos().isItemMenus(s.getId(), false));
                            break;
                        default:
                            s.setChecked(getGlobarVariableDatos().isItemMenus(s.getId()));
                            break;
                    }

                    // The listener is attached after setChecked, so the load itself triggers no
                    // save.
                    s.setOnCheckedChangeListener(this);
                } else if (v instanceof ViewGroup) {
                    CargarSwitch(v);
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The view ID is the key, so each switch maps to one stored flag.
        getGlobarVariableDatos().setItemMenus(buttonView.getId(), isChecked);
    }

    private GlobarVariableDatos getGlobarVariableDatos() {
        return (GlobarVariableDatos) getApplicationContext();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {

            // The Up arrow simply closes the screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return false;
        }

    }
}
