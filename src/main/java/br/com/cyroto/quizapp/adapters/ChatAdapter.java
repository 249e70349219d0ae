/*
 * Backs a chat list view with an in-memory list of ChatMessage. The ME sender gets the right-hand
 * row layout and every other sender gets the left-hand one. Every mutator changes the list and
 * then calls notifyDataSetChanged so the view redraws, and addAndSaveItem also stores the message
 * in the local Db under a room id. Row views are recycled by sender type, and a ViewHolder caches
 * their child views.
 */
package br.com.cyroto.quizapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.cyroto.quizapp.R;
import br.com.cyroto.quizapp.db.Db;
import br.com.cyroto.quizapp.models.ChatMessage;
import br.com.cyroto.quizapp.models.SenderEnum;
import br.com.cyroto.quizapp.utils.CircleTransform;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ChatAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;

	private ArrayList<ChatMessage> messages;

	/**
	 * Keeps the caller's list itself, so later adds and clears here also change that list.
	 */
	public ChatAdapter(Context context, ArrayList<ChatMessage> messages) {
		this.messages = messages;
		inflater = LayoutInflater.from(context);
	}
	
	public ChatAdapter(Context context) {
		this.messages = new ArrayList<ChatMessage>();
		inflater = LayoutInflater.from(context);
	}

	public void addItem(ChatMessage message) {
		messages.add(message);
		notifyDataSetChanged();
	}
	
	/**
	 * The room id is set before insertChat so the stored row carries it. The database write runs
	 * on the calling thread.
	 */
	public void addAndSaveItem(ChatMessage message, Context context, String idSala) {
		messages.add(message);
		message.setIdConversa(idSala);
		Db dataBase = new Db(context);
		dataBase.insertChat(message);
		notifyDataSetChanged();
	}
	
	public void clear() {
		messages.clear();
		notifyDataSetChanged();
	}
	
	public void addAll(ArrayList<ChatMessage> messages) {
		this.messages.addAll(messages);
		notifyDataSetChanged();
	}
	
	public void replaceAll(ArrayList<ChatMessage> messages) {
		this.messages.clear();
		this.messages.addAll(messages);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public ChatMessage getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// The sender enum's ordinal is the view type. Because getViewTypeCount returns the enum
		// size, every ordinal is below the count as the adapter contract requires, and a recycled
		// view always comes from the same layout.
		return messages.get(position).getSenderType().ordinal();
	}

	@Override
	public int getViewTypeCount() {
		return SenderEnum.values().length;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		ChatMessage message = getItem(position);
		int itemType = getItemViewType(position);
		
		if (convertView == null) {
			if (itemType == SenderEnum.ME.ordinal()) {
				convertView = inflater.inflate(R.layout.chat_listcell_right, parent, false);
			}else{
				convertView = inflater.inflate(R.layout.chat_listcell_left, parent, false);
			}
			// A holder is made only for a newly inflated view, since recycled views already carry
			// one in their tag.
			ViewHolder holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// A picture is loaded for every PEOPLE message; without one (null) Picasso cancels the
		// recycled view's load and shows the placeholder, so no other sender's picture stays.
		if (itemType == SenderEnum.PEOPLE.ordinal()) {
				Picasso.with(convertView.getContext())
				.load(message.getSenderPic())
				.fit()
				.centerCrop()
				.transform(new CircleTransform())
				.placeholder(R.drawable.icon_no_image)
				.into(holder.chatSenderPic);
		}
		holder.chatMessage.setText(message.getMessage());
		return convertView;
	}

	/**
	 * Caches the row's child lookups so findViewById runs once per inflated view.
	 */
	public class ViewHolder {
		public final TextView chatSender;
		public final TextView chatMessage;
		public final ImageView chatSenderPic;
		public final View root;
		
		public ViewHolder(View root) {
			chatSender = (TextView) root.findViewById(R.id.chat_sender);
			chatMessage = (TextView) root.findViewById(R.id.chat_message);
			chatSenderPic = (ImageView) root.findViewById(R.id.chat_sender_pic);
			this.root = root;
		}
	}
}
