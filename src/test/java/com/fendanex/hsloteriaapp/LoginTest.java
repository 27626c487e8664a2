package com.fendanex.hsloteriaapp;

import android.widget.CheckBox;

import com.fendanex.hsloteriaapp.Activity.LoginActivity;
import com.fendanex.hsloteriaapp.Activity.OpcionesPrincipalActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends PruebaBase {

    @Test
    public void abreEnLaPantallaDeLogin() {
        LoginActivity login = abrir(LoginActivity.class, null);
        assertNotNull(login.findViewById(R.id.etUsuario));
        assertNotNull(login.findViewById(R.id.etClave));
        assertTrue(login.findViewById(R.id.cbMantener) instanceof CheckBox);
        assertTrue(textos(login).contains("Ingresar".toUpperCase()) || textos(login).contains("Ingresar"));
    }

    @Test
    public void ingresaConElUsuarioDeLaConfiguracionPorDefecto() throws Exception {
        OpcionesPrincipalActivity principal = iniciarSesion("demo", "demo");
        assertEquals("demo", app.getUsuario());
    }
}
