/*
 * Abstract FTP helper built on Apache Commons Net. Subclasses supply the progress and result
 * callbacks that its background tasks call. conectar(compania) looks up the stored "ftp"
 * connection record for a company. It picks the local or remote host from that company's
 * preferences and then opens, logs in and sets binary passive mode. Each transfer, listing or test
 * method connects first, works on the one shared FTPClient, and disconnects at the end. Results
 * reach the subclass through onPostExecuteStream on the UI thread. Remote paths are made by plain
 * string joining, so folder arguments must end with a separator.
 */
package com.fendanex.hsloteriaapp.Ayuda;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.fendanex.hsloteriaapp.DataSource.ConexionesDataSource;
import com.fendanex.hsloteriaapp.Objetos.Conexion;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public abstract class FTPConexion {
    /**
     * The single client that every method here uses. A new connection on it replaces the old one's
     * state.
     */
    public FTPClient ftp = null;
    /**
     * Set to the full local path just before doInBackgroundStream runs in SubirArchivoForStream,
     * so a subclass can read which file is being uploaded.
     */
    public String Archivo;
    /**
     * Set only by the Context constructor. conectar(String) reads it for the preferences, the
     * database and the application object.
     */
    private Context context;
    // suppress the password in the command log
    private final PrintCommandListener registroComandos = new PrintCommandListener(new PrintWriter(System.out), true);
    /**
     * Creates the client without connecting. Host, credentials and port are not used here.
     */
    public FTPConexion(String host,String user, String pwd,long puerto){
        try{
            ftp = new FTPClient();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Connects at once. Any failure is printed and swallowed, so the object still exists, possibly
     * not connected.
     */
    public FTPConexion(String host,String user, String pwd,int puerto){
        try{
            ftp = new FTPClient();
            conectar(host, user, pwd,puerto);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public FTPConexion(Context contexto){
        ftp=new FTPClient();
        context=contexto;
    }
    /**
     * A null or blank company falls back to the company stored in the application object. Returns
     * false when no "ftp" record exists for it. Preference "tipoconexionftp" set to 0, or not set,
     * uses the local host; any other value uses the remote host. Both use the same port. A port
     * that is not a number throws NumberFormatException to the caller.
     */
    public boolean conectar(String compania) throws Exception {
        boolean conectado=true;
        String Hostname,User,Password;
        int puerto;
        if (compania==null||compania.trim().isEmpty()){
            GlobarVariableDatos globarVariableDatos=((GlobarVariableDatos)this.context.getApplicationContext());
            compania=globarVariableDatos.getCompaniaIniciada();
        }
        SharedPreferences share = this.context.getSharedPreferences("Config"+compania, Context.MODE_PRIVATE);
        ConexionesDataSource conexionesDataSource=new ConexionesDataSource(this.context);
        conexionesDataSource.open();
        Conexion conexion=conexionesDataSource.getConexion("ftp",compania);
        conexionesDataSource.close();
        if(conexion==null)
            conectado=false;
        else {
            switch (share.getInt("tipoconexionftp", 0)){
                case 0:
                    Hostname=conexion.getHostLocal();
                    puerto=Integer.parseInt(conexion.getPuerto());
                    break;
                default:
                    Hostname=conexion.getHostRemoto();
                    puerto=Integer.parseInt(conexion.getPuerto());
                    break;
            }
            User=conexion.getUser();
            Password=conexion.getPassword();

            // Must be set before connect, because Commons Net applies the control encoding when
            // the connection opens.
            ftp.setControlEncoding("UTF-8");
            conectado =conectar(Hostname,User,Password,puerto);
        }
        return conectado;

    }
    /**
     * Throws if the server's greeting is not a positive reply. Returns false on a bad login, and
     * otherwise whether the socket is still connected.
     */
    public boolean conectar(String Hostname,String User, String Password,int puerto) throws Exception {
        boolean conectado=true;
        // Removing before adding keeps the listener from being registered twice when the same
        // client reconnects.
        ftp.removeProtocolCommandListener(registroComandos);
        ftp.addProtocolCommandListener(registroComandos);
        // 60000 ms gives a 60-second limit on opening the socket.
        ftp.setConnectTimeout(60000);

        ftp.connect(Hostname,puerto);
        int reply = ftp.getReplyCode();
        if (!FTPReply.isPositiveCompletion(reply)) {
            ftp.disconnect();
            throw new Exception("Exception in connecting to FTP Server");
        }
        if (!ftp.login(User,Password))
            conectado =false;
        else {
            // Binary mode stops line-ending conversion from changing file bytes. Passive mode
            // makes the client open the data connections, which works behind NAT on the device
            // side.
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            ftp.enterLocalPassiveMode();
            conectado =ftp.isConnected();
        }
        return conectado;

    }
    /**
     * Logout and disconnect each ignore their own IOException, so a failed logout still lets the
     * socket close.
     */
    public void desconectar() {
        if (ftp.isConnected()) {
            try {
                ftp.logout();
            } catch (IOException f) {
            }
            try {
                ftp.disconnect();
            } catch (IOException f) {
            }
        }
    }

    /**
     * Changes the client's working directory as a side effect. A null listing counts as not found.
     * Names are compared without regard to case, so "A.TXT" matches "a.txt".
     */
    public boolean existeArchivo(String rutaRemota,String nombreFile) throws IOException
    {
        boolean existe=false;
        ftp.changeWorkingDirectory(rutaRemota);
        String[] archivos = ftp.listNames();
        if (archivos == null)
            return existe;
        for (String archivo : archivos) {
           if(archivo.equalsIgnoreCase(nombreFile)) {
               existe=true;
               break;
           }
        }
        return  existe;
    }
    /**
     * Checks by starting a download. An open stream must be closed and completePendingCommand
     * called, or the next command on the client reads the wrong reply. True only when a stream
     * opened and the reply was not 550.
     */
    public boolean FileExists(String FilePath, String fileName) throws IOException  {
        ftp.changeWorkingDirectory(FilePath);
        InputStream inputStream = ftp.retrieveFileStream(fileName);
        int returnCode = ftp.getReplyCode();
        if (inputStream != null) {
            inputStream.close();
            ftp.completePendingCommand();
        }
        return inputStream != null && returnCode != FTPReply.FILE_UNAVAILABLE;
    }
    /**
     * Changes to the directory and treats any reply other than 550 as existing.
     */
    boolean DirectoryExists(String Path) throws IOException  {
        ftp.changeWorkingDirectory(Path);
        int returnCode = ftp.getReplyCode();
        return  (returnCode != FTPReply.FILE_UNAVAILABLE);
    }

    /**
     * Uses MLST on the joined path. Returns 0 when the server gives no entry or an IOException
     * occurs, so callers cannot tell a missing file from an empty one.
     */
    public long TamanoArchivo(String RutaFTP,String NombreArchivo){
        long LongitudTotal = 0;
        try {
            FTPFile ftpFile=ftp.mlistFile(RutaFTP+NombreArchivo);
            if (ftpFile != null)
                LongitudTotal=ftpFile.getSize();
        } catch (IOException i) {
        }
        return LongitudTotal;
    }

    /**
     * Blocking upload on the caller's thread, without connecting first; the client must already be
     * logged in.
     */
    public boolean subirArchivo(String rutaLocalArchivo,String nombreArchivo,String diretorioDestino) throws Exception{
        boolean result = false;
        InputStream input=new FileInputStream(new File(rutaLocalArchivo+nombreArchivo));
        result=ftp.storeFile(diretorioDestino+nombreArchivo, input);
        input.close();
        return  result;
    }

    /**
     * Blocking download that creates or overwrites the local file, then returns the client's
     * success flag.
     */
    public boolean bajarArchivo(String rutaDestino,String nombreArchivo,String rutaFTP_Archivo)throws Exception{
        boolean result = false;
        OutputStream input=new FileOutputStream(new File(rutaDestino+nombreArchivo));
        result=ftp.retrieveFile(rutaFTP_Archivo+nombreArchivo,input);
        input.close();
        return  result;
    }

    /**
     * Runs on an AsyncTask. When existeArchivo finds the name already on the server, nothing is
     * uploaded and the result stays true. A failed connection, or any exception, gives false.
     */
    public void SubirArchivoForStream(final String RutaArchivo,final String RutaFTP, final String NombreArchivo,final String compania) {

        new AsyncTask<String, Integer, Boolean>(){
            @Override
            protected Boolean doInBackground(String... f_url) {
                boolean flag = true;
                Archivo=RutaArchivo+NombreArchivo;
                doInBackgroundStream();
                try {
                    conectar(compania);
                    if(existeArchivo(RutaFTP,NombreArchivo)==false) {
                        final int BUFFER_SIZE = 8192;
                        long lenghtOfFile = (new File(RutaArchivo + NombreArchivo)).length();
                        InputStream file = new FileInputStream(new File(RutaArchivo + NombreArchivo));
                        InputStream input = new BufferedInputStream(file, BUFFER_SIZE);
                        // A null stream means the server refused the STOR; its reply text becomes
                        // the exception message.
                        OutputStream output=ftp.storeFileStream(RutaFTP+NombreArchivo);
                        if (output == null) {
                            input.close();
                            throw new IOException(ftp.getReplyString());
                        }
                        byte data[] = new byte[BUFFER_SIZE];
                        long total = 0;
                        int count;
                        // Reports percent done after each chunk. Example: a 20000-byte file gives
                        // 8192*100/20000 = 40 after the first chunk. An empty file ends the loop
                        // at once, so the length-0 division never runs.
                        while ((count = input.read(data)) != -1) {
                            total += count;
                            publishProgress((int) ((total * 100) / lenghtOfFile));
                            output.write(data, 0, count);
                        }
                        output.flush();
                        output.close();
                        input.close();
                        file.close();
                        // Reads the server's final transfer reply; without it the transfer is not
                        // confirmed and the next command would get this reply.
                        flag=ftp.completePendingCommand();
                        desconectar();
                        return flag;
                    }
                } catch (Exception e) {
                    flag=false;
                }
                desconectar();
                return flag;
            }
            @Override
            protected void onPreExecute() {
                onPreExecuteStream();
            }
            @Override
            protected void onProgressUpdate(Integer... progress) {
                onProgressUpdateStream(progress[0]);
            }
            @Override
            protected void onPostExecute(Boolean result) {
                onPostExecuteStream(result);
            }
        }.execute();
    }

    /**
     * Runs on the caller's thread, so it must not run on the UI thread. Note the argument order:
     * remote folder first. It probes with FileExists instead of a listing. An existing file
     * returns true without uploading, and no progress is reported.
     */
    public boolean SubirArchivoForStreamWithoutThread(String RutaFTP, String RutaArchivo, String NombreArchivo,String compania) {
        boolean flag = false;
        try {
            conectar(compania);
            if(FileExists(RutaFTP,NombreArchivo)==false) {
                final int BUFFER_SIZE = 8192;
                long lenghtOfFile = (new File(RutaArchivo + NombreArchivo)).length();
                InputStream file = new FileInputStream(new File(RutaArchivo + NombreArchivo));
                InputStream input = new BufferedInputStream(file, BUFFER_SIZE);
                OutputStream output=ftp.storeFileStream(RutaFTP+NombreArchivo);
                if (output == null) {
                    input.close();
                    throw new IOException(ftp.getReplyString());
                }
                byte data[] = new byte[BUFFER_SIZE];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                file.close();
                flag=ftp.completePendingCommand();
                desconectar();
                return flag;
            }
            flag=true;
        } catch (Exception e) {
            flag=false;
        }
        desconectar();
        return flag  ;
    }


    /**
     * Downloads on an AsyncTask, with the size taken from TamanoArchivo. Progress is published
     * only when that size is positive, which avoids dividing by zero. Any exception leaves the
     * result false, but disconnection still happens.
     */
    public void BajarArchivoForStream(final String RutaFTP,final String RutaArchivo, final String NombreArchivo,final String compania)  {
        new AsyncTask<String, Integer, Boolean>(){
            @Override
            protected Boolean doInBackground(String... f_url) {
                doInBackgroundStream();
                boolean flag = false;
                try {
                    conectar(compania);
                    final int BUFFER_SIZE = 8192;
                    long lenghtOfFile = TamanoArchivo(RutaFTP, NombreArchivo);
                    InputStream remoto = ftp.retrieveFileStream(RutaFTP+NombreArchivo);
                    if (remoto == null)
                        throw new IOException(ftp.getReplyString());
                    InputStream input =new BufferedInputStream(remoto,BUFFER_SIZE);
                    // Output stream to write file
                    OutputStream output = new FileOutputStream(RutaArchivo + NombreArchivo);
                    byte data[] = new byte[BUFFER_SIZE];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        if (lenghtOfFile > 0)
                            publishProgress((int) ((total * 100) / lenghtOfFile));
                        output.write(data, 0, count);
                    }
                    // flushing output
                    // closing streams
                    output.flush();
                    output.close();
                    input.close();
                    flag = ftp.completePendingCommand();
                } catch (Exception e) {
                }
                desconectar();
                return flag;
            }
            @Override
            protected void onPreExecute() {
                onPreExecuteStream();
            }
            @Override
            protected void onProgressUpdate(Integer... progress) {
                onProgressUpdateStream(progress[0]);
            }
            @Override
            protected void onPostExecute(Boolean aBoolean) {
                onPostExecuteStream(aBoolean);
            }
        }.execute();

    }

    /**
     * Same as the other overload, but the size comes from an FTPFile the caller already has, for
     * example from an ArchivosFTP listing, which saves an MLST call.
     */
    public void BajarArchivoForStream(final String RutaFTP,final String RutaArchivo, final String NombreArchivo,final FTPFile ftpFile,final  String compania)  {
        new AsyncTask<String, Integer, Boolean>(){
            @Override
            protected Boolean doInBackground(String... f_url) {
                doInBackgroundStream();
                boolean flag = false;
                try {
                    conectar(compania);
                    final int BUFFER_SIZE = 8192;
                    long lenghtOfFile = ftpFile.getSize();
                    InputStream remoto = ftp.retrieveFileStream(RutaFTP+NombreArchivo);
                    if (remoto == null)
                        throw new IOException(ftp.getReplyString());
                    InputStream input =new BufferedInputStream(remoto,BUFFER_SIZE);
                    // Output stream to write file
                    OutputStream output = new FileOutputStream(RutaArchivo + NombreArchivo);
                    byte data[] = new byte[BUFFER_SIZE];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        if (lenghtOfFile > 0)
                            publishProgress((int) ((total * 100) / lenghtOfFile));
                        output.write(data, 0, count);
                    }
                    // flushing output
                    // closing streams
                    output.flush();
                    output.close();
                    input.close();
                    flag = ftp.completePendingCommand();
                } catch (Exception e) {
                }
                desconectar();
                return flag;
            }
            @Override
            protected void onPreExecute() {
                onPreExecuteStream();
            }
            @Override
            protected void onProgressUpdate(Integer... progress) {
                onProgressUpdateStream(progress[0]);
            }
            @Override
            protected void onPostExecute(Boolean aBoolean) {
                onPostExecuteStream(aBoolean);
            }
        }.execute();

    }

    /**
     * Lists entries matching file inside RutaFTP and passes them to the ArrayList overload of
     * onPostExecuteStream. Any exception passes null, so callers must tell null apart from an
     * empty list.
     */
    public void ArchivosFTP(final String RutaFTP, final String file,final String compania) {
        new AsyncTask<String, Integer, ArrayList<FTPFile>>(){
            @Override
            protected ArrayList<FTPFile> doInBackground(String... f_url) {
                FTPFile[] files;
                ArrayList<FTPFile> arrayList;
                try {
                    conectar(compania);
                    ftp.changeWorkingDirectory(RutaFTP);
                    files = ftp.listFiles(file);
                    arrayList= new ArrayList<FTPFile>();
                    Collections.addAll(arrayList,files);
                    desconectar();

                } catch (Exception e) {
                    arrayList=null;
                    desconectar();
                }
                return arrayList;
            }
            @Override
            protected void onPreExecute() {
                onPreExecuteStream();
            }
            @Override
            protected void onProgressUpdate(Integer... progress) {
                onProgressUpdateStream(progress[0]);
            }
            @Override
            protected void onPostExecute(ArrayList<FTPFile> result) {
                onPostExecuteStream(result);
            }
        }.execute();
    }
    /**
     * Called on the background thread at the start of each transfer, before connecting.
     */
    public abstract void doInBackgroundStream();
    /**
     * Called on the UI thread before each task starts.
     */
    public abstract void onPreExecuteStream();
    /**
     * Gets a whole-number percentage, from 0 to 100, on the UI thread.
     */
    public abstract void onProgressUpdateStream(Integer... progress);
    /**
     * Receives the success flag of uploads, downloads and ProbarConexion on the UI thread.
     */
    public abstract void onPostExecuteStream(Boolean result);
    public abstract void onPostExecuteStream( ArrayList<FTPFile> result);

    /**
     * Connects and disconnects straight away. Reports true only when conectar succeeded; any
     * exception reports false.
     */
    public void ProbarConexion(final String compania){
        new AsyncTask<Boolean, Boolean,Boolean>(){
            @Override
            protected Boolean doInBackground(Boolean... booleans) {
                Boolean conectado=true;
                try {
                    conectado=conectar(compania);
                    desconectar();
                }catch (Exception e){
                    e.printStackTrace();
                    conectado=false;
                }
                return conectado;
            }
            @Override
            protected void onPostExecute(Boolean aBoolean) {
                onPostExecuteStream(aBoolean);
            }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                onPreExecuteStream();
            }
        }.execute();

    }
}
