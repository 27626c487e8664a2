/*
 * Holds a Loteria's values as plain fields with accessors, and flattens them into an Android
 * Parcel and back so instances can be passed between components. writeToParcel and the Parcel
 * constructor must list the fields in the same order with matching types, because values are read
 * back by position. The optional logo goes last, written as a length followed by its bytes.
 */
package com.fendanex.hsloteriaapp.Objetos;

import android.os.Parcel;
import android.os.Parcelable;

public class Loteria implements Parcelable{

    /**
     * numlot, numlotdes and deslotdes start as "" and indexSelDes as 0 only for objects built with
     * the no-argument constructor. The Parcel constructor replaces them with whatever was written,
     * including null for the String fields.
     */
    private String numlot="";
    private String deslot;
    private String numsor;
    private String fecsor;
    private String feccie;
    private int estado;
    private int color;
    private boolean solodos;
    private double prequi;
    private double prepal;
    private double pretri;
    private String iniciales;
    private String abreviatura;
    //Hora de cierre en letras
    private String feccie2;
    private String numlotdefecto;
    //Loteria de destino
    private String numlotdes="";
    private String deslotdes="";
    private int indexSelDes=0;
    /**
     * Stays null until setLogo is called; a null logo is parceled and read back as null.
     */
    private byte[] logo;

    public Loteria(){

    }

    /**
     * Reads each value with the typed call that matches writeToParcel, in the same order. Any
     * mismatch shifts every later field, including the logo bytes read at the end.
     */
    protected Loteria(Parcel in) {
        numlot = in.readString();
        deslot = in.readString();
        numsor = in.readString();
        fecsor = in.readString();
        feccie = in.readString();
        estado = in.readInt();
        color = in.readInt();
        // solodos arrives as a byte: 1 reads as true, 0 reads as false, and any other nonzero byte
        // also reads as true.
        solodos = in.readByte() != 0;
        prequi = in.readDouble();
        prepal = in.readDouble();
        pretri = in.readDouble();
        iniciales = in.readString();
        abreviatura = in.readString();
        feccie2 = in.readString();
        numlotdefecto = in.readString();
        numlotdes = in.readString();
        deslotdes = in.readString();
        indexSelDes = in.readInt();
        // A null logo (a lottery without one) comes back as null.
        logo = in.createByteArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(numlot);
        parcel.writeString(deslot);
        parcel.writeString(numsor);
        parcel.writeString(fecsor);
        parcel.writeString(feccie);
        parcel.writeInt(estado);
        parcel.writeInt(color);
        parcel.writeByte((byte) (solodos ? 1 : 0));
        parcel.writeDouble(prequi);
        parcel.writeDouble(prepal);
        parcel.writeDouble(pretri);
        parcel.writeString(iniciales);
        parcel.writeString(abreviatura);
        parcel.writeString(feccie2);
        parcel.writeString(numlotdefecto);
        parcel.writeString(numlotdes);
        parcel.writeString(deslotdes);
        parcel.writeInt(indexSelDes);
        // The whole array is copied into the Parcel, so a large logo enlarges every Parcel, Bundle
        // or Intent extra that carries this object.
        parcel.writeByteArray(logo);
    }

    public String getNumlot() {
        return numlot;
    }

    public void setNumlot(String numlot) {
        this.numlot = numlot;
    }

    public String getDeslot() {
        return deslot;
    }

    public void setDeslot(String deslot) {
        this.deslot = deslot;
    }

    public String getNumsor() {
        return numsor;
    }

    public void setNumsor(String numsor) {
        this.numsor = numsor;
    }

    public String getFecsor() {
        return fecsor;
    }

    public void setFecsor(String fecsor) {
        this.fecsor = fecsor;
    }

    public String getFeccie() {
        return feccie;
    }

    public void setFeccie(String feccie) {
        this.feccie = feccie;
    }

    public int getEstado() {
        return estado;
    }

    public void setEstado(int estado) {
        this.estado = estado;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isSolodos() {
        return solodos;
    }

    public void setSolodos(boolean solodos) {
        this.solodos = solodos;
    }

    public double getPrequi() {
        return prequi;
    }

    public void setPrequi(double prequi) {
        this.prequi = prequi;
    }

    public double getPrepal() {
        return prepal;
    }

    public void setPrepal(double prepal) {
        this.prepal = prepal;
    }

    public double getPretri() {
        return pretri;
    }

    public void setPretri(double pretri) {
        this.pretri = pretri;
    }

    public String getIniciales() {
        return iniciales;
    }

    public void setIniciales(String iniciales) {
        this.iniciales = iniciales;
    }

    public String getAbreviatura() {
        return abreviatura;
    }

    public void setAbreviatura(String abreviatura) {
        this.abreviatura = abreviatura;
    }

    public String getFeccie2() {
        return feccie2;
    }

    public void setFeccie2(String feccie2) {
        this.feccie2 = feccie2;
    }

    public String getNumlotdefecto() {
        return numlotdefecto;
    }

    public void setNumlotdefecto(String numlotdefecto) {
        this.numlotdefecto = numlotdefecto;
    }

    public String getNumlotdes() {
        return numlotdes;
    }

    public void setNumlotdes(String numlotdes) {
        this.numlotdes = numlotdes;
    }

    public String getDeslotdes() {
        return deslotdes;
    }

    public void setDeslotdes(String deslotdes) {
        this.deslotdes = deslotdes;
    }

    public int getIndexSelDes() {
        return indexSelDes;
    }

    /**
     * No range check is done; the index is stored and parceled as given.
     */
    public void setIndexSelDes(int indexSelDes) {
        this.indexSelDes = indexSelDes;
    }

    public byte[] getLogo() {
        return logo;
    }

    /**
     * Stores the caller's array reference without copying, so later changes to that array show
     * through getLogo and in any later parcel.
     */
    public void setLogo(byte[] logo) {
        this.logo = logo;
    }

    /**
     * Android reads this static field named CREATOR to rebuild Loteria objects. createFromParcel
     * delegates to the Parcel constructor, and newArray returns an array of nulls of the given
     * size.
     */
    public static final Creator<Loteria> CREATOR = new Creator<Loteria>() {
        @Override
        public Loteria createFromParcel(Parcel in) {
            return new Loteria(in);
        }

        @Override
        public Loteria[] newArray(int size) {
            return new Loteria[size];
        }
    };



}
