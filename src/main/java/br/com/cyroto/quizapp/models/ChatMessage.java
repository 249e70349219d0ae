/*
 * Holds one chat message. Db fills senderId, idConversa, message and senderPic from its table and
 * then sets senderType. senderName and date have no column in that table, so messages read back
 * from Db have them null. No constructor sets idConversa; only setIdConversa does.
 */
package br.com.cyroto.quizapp.models;

public class ChatMessage {

    /**
     * ME or PEOPLE. Db derives it by comparing senderId with the saved user's id.
     */
    private SenderEnum senderType;
    private String senderName;
    private String senderId;
    private String idConversa;
    private String message;
    private String senderPic;
    /**
     * Compared with equals in Db.checkIfLastMsgIsEqual. A null date on the stored message skips
     * that comparison.
     */
    private String date;

    /**
     * Leaves senderId null. checkIfLastMsgIsEqual on such a message returns false through its
     * exception handler.
     */
    public ChatMessage(SenderEnum senderType, String message, String senderName,  String senderPic ) {
        this.senderType = senderType;
        this.message = message;
        this.senderName = senderName;
        this.senderPic = senderPic;
    }
    
    public ChatMessage(SenderEnum senderType, String message, String senderName, String senderId, String senderPic ) {
        this.senderType = senderType;
        this.message = message;
        this.senderName = senderName;
        this.senderId = senderId;
        this.senderPic = senderPic;
    }
    
    public ChatMessage(SenderEnum senderType, String message, String senderName,  String senderId, String senderPic, String date) {
    	this.senderType = senderType;
    	this.message = message;
    	this.senderName = senderName;
    	this.senderId = senderId;
    	this.senderPic = senderPic;
    	this.date = date;
    }
    
    /**
     * Used by Db, which fills the fields one by one with setters.
     */
    public ChatMessage() {    
    }


	public String getSenderId() {
		return senderId;
	}


	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}


	public String getSenderPic() {
		return senderPic;
	}


	public void setSenderPic(String senderPic) {
		this.senderPic = senderPic;
	}


	public String getSenderName() {
		return senderName;
	}


	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}


	public String getMessage() {
		return message;
	}


	public void setMessage(String message) {
		this.message = message;
	}


	public SenderEnum getSenderType() {
		return senderType;
	}


	public void setSenderType(SenderEnum senderType) {
		this.senderType = senderType;
	}



	public String getIdConversa() {
		return idConversa;
	}



	public void setIdConversa(String idConversa) {
		this.idConversa = idConversa;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
	
    
}
