/*
 * Fills each row of a class-message list from a QaMessage: the sender's name, the kind of request
 * with the school and class names, the creation time and the handling state. A row shows accept
 * and refuse buttons only when the message is unhandled and was sent by someone other than the
 * current user. Tapping either button calls handle, which asks the server to apply the answer. On
 * success it marks the same QaMessage handled and redraws the list, which hides the buttons.
 * mContext, token and inflate come from HyArrayAdapter.
 */
package com.fensanix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fensanix.R;
import com.fensanix.entity.QaMessage;
import com.fensanix.entity.QaUser;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;
import com.fensanix.tool.CommonUtil;

/**
 * Class messages: join requests (MsgType 1), invitations (MsgType 2) and answers to them. An
 * unhandled message that someone else sent can be accepted (ResType 1) or refused (ResType 2) with
 * ServiceApi.HandleJoinClassMessage.
 */
public class MessageListAdapter extends HyArrayAdapter<QaMessage> {

	public static final int RES_ACCEPT = 1;
	public static final int RES_REFUSE = 2;

	public MessageListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflate(convertView, parent);
		final QaMessage msg = getItem(position);
		String className = (msg.RelatedSchool_Name == null ? "" : msg.RelatedSchool_Name)
				+ (msg.RelatedClass_Name == null ? "" : msg.RelatedClass_Name);
		((TextView) view.findViewById(R.id.itemTitleView)).setText(userName(msg.SrcUser));
		((TextView) view.findViewById(R.id.itemDetailView)).setText(
				(msg.MsgType == 1 ? "申请加入 " : msg.MsgType == 2 ? "邀请您加入 " : "关于加入 ") + className);
		// mine is true only when the sender is the current user; a message with a null SrcUser
		// counts as someone else's, so its buttons can show.
		boolean mine = msg.SrcUser != null && msg.SrcUser.UserId == mContext.getCurrentUserId();
		// Unhandled and mine gives "  等待处理", unhandled from someone else gives no suffix, and
		// handled uses ResType, where any value other than RES_ACCEPT reads as refused.
		String state = msg.IsHandled == 0 ? (mine ? "  等待处理" : "")
				: (msg.ResType == RES_ACCEPT ? "  已同意" : "  已拒绝");
		((TextView) view.findViewById(R.id.itemNoteView)).setText(msg.CreateTime + state);
		// Both buttons share this one visibility value, so they are always shown or hidden
		// together.
		int buttons = (msg.IsHandled == 0 && !mine) ? View.VISIBLE : View.GONE;
		TextView acceptBtn = (TextView) view.findViewById(R.id.itemActionBtn);
		acceptBtn.setText("同意");
		acceptBtn.setVisibility(buttons);
		// Listeners are set on every call because a recycled row may still hold listeners bound to
		// another message; each click must act on this row's msg.
		acceptBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handle(msg, RES_ACCEPT);
			}
		});
		View refuseBtn = view.findViewById(R.id.itemRefuseBtn);
		refuseBtn.setVisibility(buttons);
		refuseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handle(msg, RES_REFUSE);
			}
		});
		return view;
	}

	/**
	 * Only the success path changes anything, and it writes to the QaMessage the adapter holds, so
	 * notifyDataSetChanged redraws that row as handled with the chosen answer.
	 */
	private void handle(final QaMessage msg, final int resType) {
		new ServiceApi().HandleJoinClassMessage(token, msg.AutoId, resType, new ServiceListener() {
			@Override
			protected void onOk(Result result) {
				msg.IsHandled = 1;
				msg.ResType = resType;
				notifyDataSetChanged();
				mContext.showToastMessage(resType == RES_ACCEPT ? "已同意" : "已拒绝");
			}
		});
	}

	static String userName(QaUser user) {
		if (user == null)
			return "";
		// The nickname is used when it has text; a null or empty NickName falls back to
		// FormalName.
		return CommonUtil.isNullOrEmpty(user.NickName) ? user.FormalName : user.NickName;
	}
}
