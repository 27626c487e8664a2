package com.fendanex.hsloteriaapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sqlserver.ServidorSql;

/**
 * Starts the program here, where Robolectric is its host: the SQL Server stand-in (stubs/sqlserver) on the
 * port of the default configuration (or -Dpuerto=N), then the launcher activity named by the manifest, and
 * prints what the screen shows. It is not a test: it asserts nothing and is run by name (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class IniciarApp {

    @Test
    public void iniciar() throws Exception {
        ServidorSql servidor = ServidorSql.iniciar(Integer.getInteger("puerto", 1433));
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> clase = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(clase, intent).setup().get();
        System.out.println("== " + activity.getTitle() + " (" + clase.getSimpleName() + ")");
        mostrar(activity.getWindow().getDecorView());
        servidor.detener();
    }

    private static void mostrar(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String texto = tv.getText().toString();
            if (texto.isEmpty() && view instanceof EditText) texto = "(" + view.getResources().getResourceEntryName(view.getId()) + ")";
            if (view instanceof CompoundButton) texto = (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + texto;
            if (!texto.isEmpty()) System.out.println(view.getClass().getSimpleName() + ": " + texto);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) mostrar(((ViewGroup) view).getChildAt(i));
        }
    }
}
