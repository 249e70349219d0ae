/*
 * Posts status-bar notifications built with the Notification constructor and setLatestEventInfo,
 * each opening a given activity through a PendingIntent. The short variant always posts under id 1
 * and plays a push sound through MusicPlayer. The longer variant posts under a caller id, marks
 * the notice to close when tapped, and passes the sender id and full text as extras. When that
 * text contains "disse" and the chat socket singleton is not connected, it also builds a
 * ChatMessage and stores it in the local Db and in QuiZapp.chatMessages. The last two methods
 * cancel every notification or one by id.
 */
package br.com.cyroto.quizapp.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import br.com.cyroto.quizapp.QuiZapp;
import br.com.cyroto.quizapp.db.Armazenamento;
import br.com.cyroto.quizapp.db.Db;
import br.com.cyroto.quizapp.models.ChatMessage;
import br.com.cyroto.quizapp.models.ConfiguracaoModel;
import br.com.cyroto.quizapp.models.SenderEnum;
import br.com.cyroto.quizapp.models.UsuariosModel;
import br.com.cyroto.quizapp.socketChat.SocketIOChatSingleton;
import br.com.cyroto.quizapp.utils.MusicPlayer;

public class NotificationMAKER {

	public void criarNotificacao(Context context, CharSequence mensagens, CharSequence titulo, CharSequence mensagemBarraStatus,
	        Class<?> activityDestino, NotificationManager nm, int icone) {
		Notification n = new Notification(icone, mensagemBarraStatus, System.currentTimeMillis());
		PendingIntent p = PendingIntent.getActivity(context, 0, new Intent(context, activityDestino), 0);
		n.setLatestEventInfo(context, titulo, mensagens, p);
		// The fixed id 1 means each call replaces the previous notification from this method.
		nm.notify(1, n);
		MusicPlayer mp = new MusicPlayer();
		mp.tocarMusicaPushNotification(context);
	}

	public void criarNotificacao(Context context, CharSequence mensagens, CharSequence titulo, CharSequence mensagemBarraStatus,
	        Class<?> activityDestino, NotificationManager nm, int icone, int id, String senderid) {
		Notification n = new Notification(icone, mensagemBarraStatus, System.currentTimeMillis());
		ConfiguracaoModel configuracaoModel = new Armazenamento().getConfiguracao(context);
		if(configuracaoModel.getModoSilencioso()){
			n.sound = Uri.parse("android.resource://br.com.cyroto.quizapp/raw/sua_vez");
		}
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		Intent intent = new Intent();
		intent.setClass(context, activityDestino);
		intent.putExtra("sender_id", senderid);
		// Chat pushes are recognized only by the word "disse" in the text.
		if(mensagens.toString().contains("disse")){
			boolean socketAlive = false;
			if(SocketIOChatSingleton.instance != null && SocketIOChatSingleton.instance.getSocket() != null && SocketIOChatSingleton.instance.getSocket().isConnected()){
				socketAlive = true;
			}
			// Sem socket conectado, a mensagem do push é gravada localmente
			if(!socketAlive){
				ChatMessage chatMessage = new ChatMessage();
				// Keeps the text after the last "disse: " (seven characters), so "Ana disse: oi"
				// gives "oi".
				chatMessage.setMessage(mensagens.toString().substring(mensagens.toString().lastIndexOf("disse: ") + 7));
				chatMessage.setSenderId(senderid);
				chatMessage.setSenderType(SenderEnum.PEOPLE);
				UsuariosModel user = new Armazenamento().getUsuario(context);
				// The room id puts the larger numeric id first, using Double.toString, so sender
				// "12" and user "5" give "12.0-5.0" whichever side sent it.
				Double idOponente = Double.parseDouble(senderid);
				Double idUsuario = Double.parseDouble(user.getId());
				String idSala = "";
				if(idOponente > idUsuario){
					idSala = idOponente.toString() + "-" + idUsuario.toString();
				}else{
					idSala = idUsuario.toString() + "-" + idOponente.toString();
				}
				chatMessage.setIdConversa(idSala);
				Db dbase = new Db(context);
				new Armazenamento().getUsuario(context);
				Boolean alreadyAdded = false;
				// Duplicates are detected only against the last cached message, by matching text
				// and sender id.
				if(QuiZapp.chatMessages != null && QuiZapp.chatMessages.size() > 0){
					ChatMessage c = QuiZapp.chatMessages.get(QuiZapp.chatMessages.size()-1);
					if(c.getMessage().equals(chatMessage.getMessage()) && c.getSenderId().equals(chatMessage.getSenderId())){
						alreadyAdded = true;
					}
				}
				if(!alreadyAdded){
					dbase.insertChat(chatMessage);
					QuiZapp.chatMessages.add(chatMessage);
				}else{
					SmarterLogMAKER.w("MENSAGEM JA ADICIONADA");
				}
			}
			intent.putExtra("message", mensagens.toString());
		}else{
			intent.putExtra("message", mensagens.toString());
		}
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so the new
		// sender_id and message extras are the ones delivered.
		PendingIntent p = PendingIntent.getActivity(context, 0, intent,  PendingIntent.FLAG_CANCEL_CURRENT);
		n.setLatestEventInfo(context, mensagemBarraStatus, mensagens, p);
		nm.notify(id, n);
	}

	public void cancelarNotificacoes(Context context, NotificationManager nm) {
		nm.cancelAll();
	}

	public void cancelarNotificao(Context context, NotificationManager nm, int id) {
		nm.cancel(id);
	}
}
