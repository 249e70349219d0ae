/*
 * Runs a single background thread that wakes every 60 seconds and, while enabled, polls Downloader
 * and posts the "your turn to play" notification that opens DashActivity. The first getInstance
 * call creates and starts the thread. setRun turns polling on or off without ending the loop.
 * Because run starts false, nothing is posted until setRun(true) is called.
 */
package br.com.cyroto.quizapp.download;

import android.app.NotificationManager;
import android.content.Context;

import br.com.cyroto.quizapp.DashActivity;
import br.com.cyroto.quizapp.R;
import br.com.cyroto.quizapp.api.NotificationMAKER;

public class ThreadNotificao extends Thread implements Runnable{
		
	private Context context;
	private NotificationManager nm;
	private NotificationMAKER nMaker;
	/**
	 * volatile, so a setRun call from another thread is seen by the polling loop.
	 */
	private volatile Boolean run;
	
	static ThreadNotificao instance = null;
	
	private ThreadNotificao(NotificationManager nm, Context context){
		this.nm = nm;
		this.context = context;
		nMaker = new NotificationMAKER();
		run = false;
	}
	
	/**
	 * The NotificationManager and Context from the first call are kept; arguments passed on later
	 * calls are ignored.
	 */
	public static ThreadNotificao getInstance(NotificationManager nm, Context context){
		if(instance == null){
			instance = new ThreadNotificao(nm, context);
			instance.start();
		}
		return instance;
	}
	
	
	public boolean isRun() {
		return run;
	}

	public void setRun(boolean run) {
		this.run = run;
	}

	@Override
	public void run() {		
		while(true){
			try{
				java.lang.Thread.sleep(60000);
				// The flag is read only after each sleep, so a setRun(true) call can take up to 60
				// seconds to have effect.
				if(run){
					boolean notificacao = Downloader.getNotificacao(context);
					if(notificacao){
						String titulo = "QuiZapp";
						String mensagens = "É sua vez de jogar ;)";
						String mensagemBarraStatus = "QuiZapp";
						nMaker.criarNotificacao(context, mensagens, titulo, mensagemBarraStatus, DashActivity.class, nm, R.drawable.action_logo);
					}
				}
			} catch (InterruptedException e) {
				// Interruption does not end the thread; the infinite loop resumes sleeping.
				e.printStackTrace();
			}
		}
	}

}
