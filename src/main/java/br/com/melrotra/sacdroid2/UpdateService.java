/*
 * Checks a server for a newer version of the app, downloads the APK and posts a notification that
 * opens the installer. onCreate starts a worker thread whose run method calls getParametros,
 * VerificaVersao and Update in that order. The version and server fields are filled first, and the
 * ok flag set by Update decides whether a notification is posted. Android O and later get a
 * notification on a channel built inline; older releases use sendNotification.
 */
package br.com.melrotra.sacdroid2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.StrictMode;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service implements Runnable {

	/**
	 * Set by Update on the worker thread and read later in run on that same thread; it becomes
	 * true only after a complete download.
	 */
	private boolean ok=false;
	/**
	 * Filled by getParametros from ParametrosSingleton before any network call uses them.
	 */
	private String PRI_Versao="";
	private String PRI_Servidor="";

	@Override
	public void onCreate() {
		// The check and download run on this separate thread, so their network and file work stays
		// off the main thread.
		Thread t = new Thread(this);
		t.start();
	}
 
	public void run() {
      try{
    	   getParametros();
           // Update runs only when the server check returns true; any exception here skips both
           // steps and leaves ok false.
           if (VerificaVersao()){
               Update();
               Log.d("UpdateService", "OK");
           }              
       } catch (Exception e) {
    	   Log.d("UpdateService", e.getMessage());
       }
       if (ok)
       {  
          try
          {
            String ArqApk=Funcoes.Arq_Update(this);	
            // Same path and file name that Update writes to, so the notification points at the
            // downloaded file.
            File arquivo = new File("/mnt/sdcard/download/"+ ArqApk + ".apk");
            Intent intent = null;
            // Install the APK file.
      	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
	      	    Uri caminhoURI = FileProvider.getUriForFile(this, "br.com.melrotra.sacdroid2.fileprovider", arquivo);
	            intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
	            intent.setData(caminhoURI);
	            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); 
		    } else {
		    	Uri caminhoURI = Uri.fromFile(arquivo);
		    	intent = new Intent(android.content.Intent.ACTION_VIEW);
			    intent.setDataAndType(caminhoURI, "application/vnd.android.package-archive");
			    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    }    
            PendingIntent pIntent = PendingIntent.getActivity(this, 0,  intent, 0);
       	    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
       	  // Android O and later need a channel before a notification can be posted, so one is
       	  // created before each notify.
       	  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
       		 NotificationChannel mChannel = null;
             String id = "channel_1";
        	 CharSequence cs = "143";
        	 int importance = NotificationManager.IMPORTANCE_DEFAULT;
             mChannel =  new NotificationChannel(id, cs, importance);
             notificationManager.createNotificationChannel(mChannel);
             Notification n  = new Notification.Builder(this, id)               
                      .setCategory("msg")
                      .setSmallIcon(R.drawable.ic_launcher) 
                      .setContentTitle("SacDroid2")
                      .setContentText("Atualizar Versão!")
                      .setContentIntent(pIntent)
                      .setAutoCancel(true).build();
             // Notification id 1, auto-cancelled on tap; sendNotification uses id 0 and keeps its
             // notification ongoing.
             notificationManager.notify(1,n);
       	  } else {
           sendNotification();
       	  }
          }catch (Exception e){
			  // If building or posting the notification fails, a warning toast is shown and the
			  // downloaded APK is deleted.
			  ToastManager.show(getBaseContext(),e.getMessage(),ToastManager.WARNING,
	  ToastManager.LONG);
			  String ArqApk=Funcoes.Arq_Update(this);
	          File carquivo = new File("/mnt/sdcard/download/");
	     	  carquivo.mkdirs();
	          File arquivo = new File(carquivo, ArqApk + ".apk");
	    	  if (arquivo.exists()){
	    		  arquivo.delete();
	    	  }          	  
          }
       }
    }
	
@SuppressWarnings("deprecation")
  public void sendNotification(){
	  Integer id = 0;
      NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
      String ArqApk=Funcoes.Arq_Update(this);
      Intent intent = new Intent(android.content.Intent.ACTION_VIEW);   
      intent.setDataAndType(Uri.fromFile(new File("/mnt/sdcard/download/" + ArqApk + ".apk")), "application/vnd.android.package-archive");
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      mBuilder.setContentIntent(PendingIntent.getActivity(this, 0, intent, 0));
      mBuilder.setSmallIcon(R.drawable.ic_launcher);
      mBuilder.setContentTitle("Sacdrod");
      mBuilder.setContentText("Atualizar Versão!");
      mBuilder.setOngoing(true);

      Notification notificacao = mBuilder.build();
      notificacao.defaults |= Notification.DEFAULT_VIBRATE;
      notificacao.defaults |= Notification.DEFAULT_SOUND;

      NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
      // if we later want to cancel the notification, we want to send it a number
      nm.notify(id, notificacao);
    }
	
    public void getParametros(){
    	
       ParametrosSingleton mParametros = ParametrosSingleton.getInstance();
       
       PRI_Servidor= mParametros.getMyServidor();
       PRI_Versao= mParametros.getMyVersao();
       
       // Keeps characters 7 to 10 of the stored version text, trimmed; for "ABCDEFG1.23X" that is
       // "1.23". Text shorter than 11 characters throws, and run catches it.
       PRI_Versao= PRI_Versao.substring(7,11).trim();  // Versão do Sistema.
    }
    
    public boolean VerificaVersao() {
		try {
			// The relaxed StrictMode policy is applied unless Funcoes.VersaoAPI() reports "8".
			if (!Funcoes.VersaoAPI().equals("8")) {
		 	    StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		 	    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
			}
			if (Funcoes.VerificaConexao(getBaseContext())) {
	    	   String urlStr = PRI_Servidor + "/versao_clientes.php?versao=" + PRI_Versao;
	    	   if (! Funcoes.isValidURL(urlStr))
	    		   return false;
	    	   URL url = new URL(urlStr);
	    	   HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	    	   // 1000 * 120 ms is a two-minute limit on connecting; reads have no limit set here.
	    	   urlConnection.setConnectTimeout(1000 * 120);
	    	   InputStreamReader in = new InputStreamReader(urlConnection.getInputStream());
	    	   BufferedReader bufferedReader = new BufferedReader(in);
	    	   String resposta  = bufferedReader.readLine();
	    	   bufferedReader.close();
	    	   urlConnection.disconnect();
				// Only the first response line counts: "ok" or an empty body returns true, any
				// other text returns false.
				if (resposta != null) {
					if (resposta.equals("ok"))
						return true;
						else
							return false;
					} else
					   return true;
				} else
					return false;
		} catch (Exception e) {
			// Failures such as an unreachable server or bad response count as "no update" rather
			// than reaching run.
			return false;
		}
	}
	  
    public void Update() {		
	  try {
		  int count;
	      String APPNAME=Funcoes.AppName(this);
          // Fetches <server>/update/<app name>.apk with a plain GET.
          URL url = new URL(PRI_Servidor +"/update/"+ APPNAME +".apk");
          HttpURLConnection c = (HttpURLConnection) url.openConnection();
          c.setRequestMethod("GET");
          c.setDoInput(true);
          c.connect();
          File carquivo = new File("/mnt/sdcard/download/");
          carquivo.mkdirs();
          String ArqApk=Funcoes.Arq_Update(this);
          File arquivo = new File(carquivo, ArqApk + ".apk");
          // Any earlier file with that name is deleted first, so the new download replaces it
          // instead of reusing it.
          if (arquivo.exists()) {
              arquivo.delete();
          }
          FileOutputStream fos = new FileOutputStream(arquivo);            	  
          InputStream is = c.getInputStream();
          byte[] buffer = new byte[1024];   
          // Copies at most 1024 bytes per read and writes exactly the count read, until read
          // returns -1 at end of stream.
          while ((count = is.read(buffer)) != -1) {
        	  fos.write(buffer, 0, count);
          }
          fos.close();  
          fos.flush();                              
          is.close(); 
          c.disconnect();
          ok=true;
          } catch (Exception e) {
        	  e.printStackTrace();
        	  ok=false;
          }
         }
	
	  @Override
	  public IBinder onBind(Intent arg0) {
		return null;
	}
	
}
