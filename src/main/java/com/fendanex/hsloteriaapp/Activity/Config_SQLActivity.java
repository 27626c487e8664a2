/*
 * Hosts a single settings fragment as the whole content of the activity. The action bar's home
 * button is turned into a back action that finishes the activity.
 */
package com.fendanex.hsloteriaapp.Activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.fendanex.hsloteriaapp.Fragments.Config_SQLFragment;

/**
 * SQL settings screen: Config_SQLFragment for the "local" connection, the one BaseDatosSQL opens.
 */
public class Config_SQLActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The fragment is added only on first creation. After a rotation the fragment manager
        // restores it, and a new replace here would swap it for a fresh one and lose its restored
        // state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new Config_SQLFragment("local"))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this activity, which returns to whichever screen started it. Any
        // other item returns false so the default handling still runs.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return false;
        }
    }
}
