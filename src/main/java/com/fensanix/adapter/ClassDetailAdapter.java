/*
 * Shows class members with avatar, name, role and person number, plus a badge for privileged
 * members. The role comes from an index into ROLES, and the badge from classPrivilege.
 */
package com.fensanix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensanix.R;
import com.fensanix.entity.ClassDetail;
import com.fensanix.entity.QaUser;
import com.fensanix.service.ServiceApi;

/**
 * Members of a class: avatar, name, role and person number, and a badge for the class
 * administrator (classPrivilege 1) or creator (2).
 */
public class ClassDetailAdapter extends HyArrayAdapter<ClassDetail> {

	private static final String[] ROLES = { "学生", "教师", "编者" };

	public ClassDetailAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflate(convertView, parent);
		ClassDetail detail = getItem(position);
		QaUser member = detail.member;
		// If member is null, only the privilege badge below is bound.
		if (member != null) {
			showImage(new ServiceApi().RetrieveUserHeadPortrait(token, member.UserId),
					(ImageView) view.findViewById(R.id.userIconView));
			((TextView) view.findViewById(R.id.memberNameView)).setText(MessageListAdapter.userName(member));
			// Role 1 with PersonNo 42 gives "教师  编号 42". A negative or too-large Role gives an
			// empty role name.
			String role = member.Role >= 0 && member.Role < ROLES.length ? ROLES[member.Role] : "";
			((TextView) view.findViewById(R.id.memberInfoView)).setText(role + "  编号 " + member.PersonNo);
		}
		TextView privilegeView = (TextView) view.findViewById(R.id.privilegeView);
		// Values other than 1 and 2 hide the badge, and 2 alone reads "创建者".
		privilegeView.setVisibility(detail.classPrivilege == 1 || detail.classPrivilege == 2 ? View.VISIBLE : View.GONE);
		privilegeView.setText(detail.classPrivilege == 2 ? "创建者" : "管理员");
		return view;
	}
}
