/*
 * Lazily creates a single instance whose buscarNotificacao starts a background polling thread.
 * Every 15 seconds that thread asks Downloader whether a notification is due. If one is, it posts
 * a fixed "your turn to play" notification through NotificationMAKER that opens DashActivity. The
 * run flag is captured as a final value: false ends the thread at once, while true keeps it
 * looping with no way to stop it through this class. Each call starts another thread.
 */
package br.com.cyroto.quizapp.download;

import android.app.NotificationManager;
import android.content.Context;

import br.com.cyroto.quizapp.DashActivity;
import br.com.cyroto.quizapp.R;
import br.com.cyroto.quizapp.api.NotificationMAKER;

public class NotificacoesSingleton {

	NotificationMAKER nMaker = new NotificationMAKER();
	static NotificacoesSingleton instance = null;
	
	private NotificacoesSingleton(){
	}
	
	public static NotificacoesSingleton getInstance(){
		if(instance == null){
			instance = new NotificacoesSingleton();
		}
		return instance;
	}
	
	public void buscarNotificacao(final Boolean run, final NotificationManager nm, final Context context){
		new Thread(new Runnable(){		     
			public void run(){   
				while(run){
					try{
						// The sleep comes first, so the first check happens 15 seconds after
						// start.
						java.lang.Thread.sleep(15000);
						boolean notificacao = Downloader.getNotificacao(context);
						if(notificacao){
							String titulo = "QuiZapp";
							String mensagens = "É sua vez de jogar ;)";
							String mensagemBarraStatus = "QuiZapp";
							nMaker.criarNotificacao(context, mensagens, titulo, mensagemBarraStatus, DashActivity.class, nm, R.drawable.action_logo);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
}
