/*
 * Holds one Jugada record as independent fields with getters and setters, and lets it cross
 * Android component boundaries by flattening every field into a Parcel and rebuilding it.
 * writeToParcel and the Parcel constructor work as a pair. They must visit the fields in the same
 * order with matching typed calls, because a Parcel stores values by position and not by name.
 * CREATOR is the entry point the framework calls to rebuild instances and typed arrays. No method
 * here checks values or links one field to another.
 */
package com.fendanex.hsloteriaapp.Objetos;

import android.os.Parcel;
import android.os.Parcelable;

public class Jugada implements Parcelable {

    private String numeros;
    private double canjug;
    private double preven;
    private int codpro;
    /**
     * Only numenc has an initializer, so a Jugada built with the no-argument constructor returns
     * "" here while the other String fields start as null. The Parcel constructor overwrites the
     * initializer, so a null written on the sending side comes back as null.
     */
    private String numenc = "";
    private double canexi;
    private double importe;
    private String tipo;
    private String numeros2;//Segunda parte de la jugada
    private int posicion;
    private String numter;
    private int transferi;//Si se envio la jugada o no (0 LOCAL y 1 TRANSFERIDO)
    private String deslot;
    private String numlot;
    private String numsor;
    //columnas para eliminar
    private int accion;
    private String numloteliminar;
    //columna para cambiar de lotería
    private String numlotcambiar;
    private int canreg;
    private int msgnoleido;//Numero de mensajes no leidos
    private double canjugoriginal;
    private boolean insertarDatos;
    private String fecha;
    private String codbanr;
    private String numtic;
    private int header;
    private String abreviatura;
    private double monto;
    private int estado;
    private double ganado;
    private double pripre;//Premio de primera
    private double segpre;//Premio de segunda
    private double terpre;//Premio de tercera
    private String numgru;//Numero de grupo
    private String desgru;
    private String desbanr;
    private String dester;
    private int headerTerminal;
    private double ganadoTerminal;
    private double neto;
    private String canjugtext;
    private String fecsor;


    /**
     * Leaves every field at its Java default (null, 0, 0.0 or false), except numenc; callers fill
     * the values in through the setters.
     */
    public Jugada(){

    }
    /**
     * Rebuilds an instance from a Parcel produced by writeToParcel, reading each field with the
     * matching typed call in exactly the written order. One swapped or skipped read shifts every
     * later value. For example, reading preven before canjug would silently swap the two doubles,
     * and reading a String where an int was written misaligns everything after it. This
     * constructor is reached through CREATOR.createFromParcel.
     */
    protected Jugada(Parcel in) {
        numeros = in.readString();
        canjug = in.readDouble();
        preven = in.readDouble();
        codpro = in.readInt();
        numenc = in.readString();
        canexi = in.readDouble();
        importe = in.readDouble();
        tipo = in.readString();
        numeros2 = in.readString();
        posicion = in.readInt();
        numter = in.readString();
        transferi = in.readInt();
        deslot = in.readString();
        numlot = in.readString();
        numsor = in.readString();
        accion = in.readInt();
        numloteliminar = in.readString();
        numlotcambiar = in.readString();
        canreg = in.readInt();
        msgnoleido = in.readInt();
        canjugoriginal = in.readDouble();
        // The boolean travels as a single byte. true is written as 1 and false as 0, and any
        // nonzero byte reads back as true, so 1 becomes true and 0 becomes false.
        insertarDatos = in.readByte() != 0;
        fecha = in.readString();
        codbanr = in.readString();
        numtic = in.readString();
        header = in.readInt();
        abreviatura = in.readString();
        monto = in.readDouble();
        estado = in.readInt();
        ganado = in.readDouble();
        pripre = in.readDouble();
        segpre = in.readDouble();
        terpre = in.readDouble();
        numgru = in.readString();
        desgru = in.readString();
        desbanr = in.readString();
        dester = in.readString();
        headerTerminal = in.readInt();
        ganadoTerminal = in.readDouble();
        neto = in.readDouble();
        canjugtext = in.readString();
        fecsor = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(numeros);
        dest.writeDouble(canjug);
        dest.writeDouble(preven);
        dest.writeInt(codpro);
        dest.writeString(numenc);
        dest.writeDouble(canexi);
        dest.writeDouble(importe);
        dest.writeString(tipo);
        dest.writeString(numeros2);
        dest.writeInt(posicion);
        dest.writeString(numter);
        dest.writeInt(transferi);
        dest.writeString(deslot);
        dest.writeString(numlot);
        dest.writeString(numsor);
        dest.writeInt(accion);
        dest.writeString(numloteliminar);
        dest.writeString(numlotcambiar);
        dest.writeInt(canreg);
        dest.writeInt(msgnoleido);
        dest.writeDouble(canjugoriginal);
        dest.writeByte((byte) (insertarDatos ? 1 : 0));
        dest.writeString(fecha);
        dest.writeString(codbanr);
        dest.writeString(numtic);
        dest.writeInt(header);
        dest.writeString(abreviatura);
        dest.writeDouble(monto);
        dest.writeInt(estado);
        dest.writeDouble(ganado);
        dest.writeDouble(pripre);
        dest.writeDouble(segpre);
        dest.writeDouble(terpre);
        dest.writeString(numgru);
        dest.writeString(desgru);
        dest.writeString(desbanr);
        dest.writeString(dester);
        dest.writeInt(headerTerminal);
        dest.writeDouble(ganadoTerminal);
        dest.writeDouble(neto);
        dest.writeString(canjugtext);
        // fecsor is the last value in the layout, matching the final readString in the Parcel
        // constructor.
        dest.writeString(fecsor);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by the name CREATOR when a Jugada is read back from a
     * Parcel, Bundle or Intent, so the name and the static modifier must stay.
     */
    public static final Creator<Jugada> CREATOR = new Creator<Jugada>() {
        @Override
        public Jugada createFromParcel(Parcel in) {
            return new Jugada(in);
        }

        @Override
        public Jugada[] newArray(int size) {
            return new Jugada[size];
        }
    };

    public String getNumeros() {
        return numeros;
    }

    public void setNumeros(String numeros) {
        this.numeros = numeros;
    }

    public double getCanjug() {
        return canjug;
    }

    /**
     * Setters store their argument as given, with no validation or derived updates. Setting canjug
     * changes neither canjugoriginal nor importe, and keeping those fields consistent is left to
     * callers.
     */
    public void setCanjug(double canjug) {
        this.canjug = canjug;
    }

    public double getPreven() {
        return preven;
    }

    public void setPreven(double preven) {
        this.preven = preven;
    }

    public int getCodpro() {
        return codpro;
    }

    public void setCodpro(int codpro) {
        this.codpro = codpro;
    }

    public String getNumenc() {
        return numenc;
    }

    /**
     * Passing null replaces the "" default. writeString and readString carry null through, so the
     * value is still null after parceling.
     */
    public void setNumenc(String numenc) {
        this.numenc = numenc;
    }

    public double getCanexi() {
        return canexi;
    }

    public void setCanexi(double canexi) {
        this.canexi = canexi;
    }

    public double getImporte() {
        return importe;
    }

    public void setImporte(double importe) {
        this.importe = importe;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getNumeros2() {
        return numeros2;
    }

    public void setNumeros2(String numeros2) {
        this.numeros2 = numeros2;
    }

    public int getPosicion() {
        return posicion;
    }

    public void setPosicion(int posicion) {
        this.posicion = posicion;
    }

    public String getNumter() {
        return numter;
    }

    public void setNumter(String numter) {
        this.numter = numter;
    }

    public int getTransferi() {
        return transferi;
    }

    /**
     * Accepts any int. Nothing in this class limits the value to the 0 and 1 noted on the field.
     */
    public void setTransferi(int transferi) {
        this.transferi = transferi;
    }

    public String getDeslot() {
        return deslot;
    }

    public void setDeslot(String deslot) {
        this.deslot = deslot;
    }

    public String getNumlot() {
        return numlot;
    }

    public void setNumlot(String numlot) {
        this.numlot = numlot;
    }

    public String getNumsor() {
        return numsor;
    }

    public void setNumsor(String numsor) {
        this.numsor = numsor;
    }

    public int getAccion() {
        return accion;
    }

    public void setAccion(int accion) {
        this.accion = accion;
    }

    public String getNumloteliminar() {
        return numloteliminar;
    }

    public void setNumloteliminar(String numloteliminar) {
        this.numloteliminar = numloteliminar;
    }

    public String getNumlotcambiar() {
        return numlotcambiar;
    }

    public void setNumlotcambiar(String numlotcambiar) {
        this.numlotcambiar = numlotcambiar;
    }

    public int getCanreg() {
        return canreg;
    }

    public void setCanreg(int canreg) {
        this.canreg = canreg;
    }

    public int getMsgnoleido() {
        return msgnoleido;
    }

    public void setMsgnoleido(int msgnoleido) {
        this.msgnoleido = msgnoleido;
    }

    public double getCanjugoriginal() {
        return canjugoriginal;
    }

    /**
     * Kept apart from canjug. Both values are parceled separately, and neither setter updates the
     * other.
     */
    public void setCanjugoriginal(double canjugoriginal) {
        this.canjugoriginal = canjugoriginal;
    }

    public boolean isInsertarDatos() {
        return insertarDatos;
    }

    public void setInsertarDatos(boolean insertarDatos) {
        this.insertarDatos = insertarDatos;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getCodbanr() {
        return codbanr;
    }

    public void setCodbanr(String codbanr) {
        this.codbanr = codbanr;
    }

    public String getNumtic() {
        return numtic;
    }

    public void setNumtic(String numtic) {
        this.numtic = numtic;
    }

    public int getHeader() {
        return header;
    }

    public void setHeader(int header) {
        this.header = header;
    }

    public String getAbreviatura() {
        return abreviatura;
    }

    public void setAbreviatura(String abreviatura) {
        this.abreviatura = abreviatura;
    }

    public double getMonto() {
        return monto;
    }

    public void setMonto(double monto) {
        this.monto = monto;
    }

    public int getEstado() {
        return estado;
    }

    /**
     * Stored and parceled as a plain int with no range check.
     */
    public void setEstado(int estado) {
        this.estado = estado;
    }

    public double getGanado() {
        return ganado;
    }

    public void setGanado(double ganado) {
        this.ganado = ganado;
    }

    public double getPripre() {
        return pripre;
    }

    public void setPripre(double pripre) {
        this.pripre = pripre;
    }

    public double getSegpre() {
        return segpre;
    }

    public void setSegpre(double segpre) {
        this.segpre = segpre;
    }

    public double getTerpre() {
        return terpre;
    }

    public void setTerpre(double terpre) {
        this.terpre = terpre;
    }

    public String getNumgru() {
        return numgru;
    }

    public void setNumgru(String numgru) {
        this.numgru = numgru;
    }

    public String getDesgru() {
        return desgru;
    }

    public void setDesgru(String desgru) {
        this.desgru = desgru;
    }

    public String getDesbanr() {
        return desbanr;
    }

    public void setDesbanr(String desbanr) {
        this.desbanr = desbanr;
    }

    public String getDester() {
        return dester;
    }

    public void setDester(String dester) {
        this.dester = dester;
    }

    public int getHeaderTerminal() {
        return headerTerminal;
    }

    public void setHeaderTerminal(int headerTerminal) {
        this.headerTerminal = headerTerminal;
    }

    public double getGanadoTerminal() {
        return ganadoTerminal;
    }

    public void setGanadoTerminal(double ganadoTerminal) {
        this.ganadoTerminal = ganadoTerminal;
    }

    public double getNeto() {
        return neto;
    }

    /**
     * Stored as given. This class never computes neto from ganado, monto or any other field.
     */
    public void setNeto(double neto) {
        this.neto = neto;
    }

    public String getCanjugtext() {
        return canjugtext;
    }

    /**
     * Held as a String alongside the double canjug, and the two are never converted or
     * synchronized here.
     */
    public void setCanjugtext(String canjugtext) {
        this.canjugtext = canjugtext;
    }

    public String getFecsor() {
        return fecsor;
    }

    /**
     * This is the last field both written and read, so any field added after it must be appended
     * at the end of both sequences.
     */
    public void setFecsor(String fecsor) {
        this.fecsor = fecsor;
    }

}
