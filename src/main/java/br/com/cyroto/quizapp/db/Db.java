/*
 * Stores chat messages in a local SQLite file, quizapp.db, with a single chatMessage table.
 * insertChat writes one row per message. getChatMensagens reads a conversation back and marks each
 * message ME or PEOPLE by comparing its sender with the user id kept by Armazenamento.
 * checkIfLastMsgIsEqual builds on that list to compare an incoming message with the conversation's
 * last stored one.
 */
package br.com.cyroto.quizapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.cyroto.quizapp.api.SmarterLogMAKER;
import br.com.cyroto.quizapp.models.ChatMessage;
import br.com.cyroto.quizapp.models.SenderEnum;
import br.com.cyroto.quizapp.models.UsuariosModel;

import java.util.ArrayList;

public class Db extends SQLiteOpenHelper {

	private Context context;
	
	static final String dbName = "quizapp.db";

	public Db(Context context) {
		// The version number 33 is handed to SQLiteOpenHelper, which calls onCreate only when the
		// database file does not yet exist.
		super(context, dbName, null, 33);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			createDataBase(db);
		} catch (Exception e) {

		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Returns true only when the CREATE TABLE statement ran; if the table already exists or the
	 * SQL fails, the exception is swallowed and false comes back.
	 */
	public boolean createDataBase(SQLiteDatabase db) {

		boolean status = false;

		try {
			// getChatMensagens reads columns by position: 1 is idUsuario, 2 is idConversa, 3 is
			// mensagem and 4 is urlAvatar. Reordering these columns changes what each message
			// field receives.
			String sql = "CREATE TABLE chatMessage ( _id TEXT PRIMARY KEY, idUsuario TEXT, idConversa TEXT, mensagem TEXT, urlAvatar TEXT)";
			db.execSQL(sql);

			status = true;
		} catch (Exception e) {

		}

		return status;
	}

	public void insertChat(ChatMessage chatMessage) {
		SQLiteDatabase db = this.getReadableDatabase();

		db.rawQuery(
				"SELECT * FROM chatMessage WHERE idConversa = ?",
				new String[] { String.valueOf(chatMessage.getIdConversa()) }).close();		
		ContentValues cht = new ContentValues();
		cht.put("idUsuario", chatMessage.getSenderId());
		cht.put("idConversa", chatMessage.getIdConversa());
		cht.put("mensagem", chatMessage.getMessage());
		cht.put("urlAvatar", chatMessage.getSenderPic());
		// No _id is supplied. The null-column argument only matters for empty values, and four
		// values are always put here.
		db.insert("chatMessage", "idUsuario", cht);

	}
	
	/**
	 * Returns the conversation's rows in the order SQLite yields them, since there is no ORDER BY.
	 * No rows, or any exception (which is logged), ends the loop and returns whatever was
	 * collected so far.
	 */
	public ArrayList<ChatMessage> getChatMensagens(String idConversa){
		UsuariosModel usuario = new Armazenamento().getUsuario(context);
		ArrayList<ChatMessage> chatMensagens = new ArrayList<ChatMessage>();
		Cursor c = null;
		try{
			SQLiteDatabase db = this.getReadableDatabase();
			c = db.rawQuery("SELECT * FROM chatMessage WHERE idConversa = ?", new String[] { String.valueOf(idConversa) });
			
			// On an empty cursor isAfterLast() is already true, so the loop below is skipped and
			// an empty list is returned.
			if(c.getCount() > 0){
				c.moveToFirst();
			}
			while(!c.isAfterLast()){
				ChatMessage chatMensagen = new ChatMessage();
				chatMensagen.setSenderId(c.getString(1));
				chatMensagen.setIdConversa(c.getString(2));
				chatMensagen.setMessage(c.getString(3));
				chatMensagen.setSenderPic(c.getString(4));
				
				chatMensagens.add(chatMensagen);
				
				// Example: a stored sender "7" and a saved user id "7" give ME; any other sender
				// gives PEOPLE. A row with a null idUsuario throws here, and the exception handler
				// ends the read early.
				chatMensagen.setSenderType(chatMensagen.getSenderId().equals(usuario.getId()) ? SenderEnum.ME : SenderEnum.PEOPLE);
				c.moveToNext();
			}			
		} catch (Exception e) {
			SmarterLogMAKER.e(e.toString());
		} finally {
			if (c != null) {
				c.close();
			}
		}		
		return chatMensagens;
	}

	
	/**
	 * True only when the conversation's last stored message has the same sender, date and text. The
	 * table keeps no date, so a stored message without one matches any date. An empty conversation
	 * or any exception gives false.
	 */
	public boolean checkIfLastMsgIsEqual(ChatMessage message, String idConversa){		
		boolean equals = false;
		// The whole conversation is loaded even though only its last element is inspected.
		ArrayList<ChatMessage> conversas = getChatMensagens(idConversa);
		try{
			ChatMessage lastMsg = conversas.get(conversas.size()-1);
			if(lastMsg.getSenderId().equals(message.getSenderId())){
				if(lastMsg.getDate() == null || lastMsg.getDate().equals(message.getDate())){
					if(lastMsg.getMessage().equals(message.getMessage())){
						equals = true;
					}
				}
				
			}
		} catch (Exception e){				
		}
		return equals;
	}
	
	
	
}
