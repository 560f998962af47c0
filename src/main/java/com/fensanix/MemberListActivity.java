/*
 * Lists the members of one class, whose id arrives as a long extra under CURRENT_CLASS, and lets
 * the user manage them. retrieveClassDetail fetches the roster through ServiceApi and rebuilds the
 * adapter with administrators first. Each successful invitation, privilege change or removal calls
 * it again, so the list is re-read from the server. Tapping a row opens MemberDetailActivity. A
 * long press offers to grant or revoke admin rights or to remove the member. The options menu
 * offers invitation by email/phone or by personal number, and a rightward fling on allMember
 * closes the screen. token and class_AutoId are read once in onCreate and sent with every service
 * call.
 */
package com.fensanix;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fensanix.adapter.ClassDetailAdapter;
import com.fensanix.entity.ClassDetail;
import com.fensanix.service.ClassDetailResult;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;
import com.fensanix.tool.CommonUtil;

import java.util.ArrayList;

public class MemberListActivity extends HyActivityBase implements
		View.OnTouchListener, GestureDetector.OnGestureListener {

	private ListView membersListView;
	private ClassDetailAdapter adapter;
	/**
	 * Defaults to 0 when the intent carries no CURRENT_CLASS extra.
	 */
	private long class_AutoId;
	private String token;
	/**
	 * Replaced by each invitation prompt; the matching Invite… method reads whichever EditText was
	 * created last, so it only works after its Send… method has built the dialog.
	 */
	private EditText desUserView;
	private TextView noMemberView;
	public static final String CURRENT_CLASS = "COM.QASSIT.CLASS";
	private GestureDetector mGestureDetector;
	/**
	 * The fling thresholds compare raw pixel distance and the detector's velocity; a drag from
	 * x=40 to x=260 at 500 px/s passes both, because 220 > 150 and 500 > 10.
	 */
	private static final int FLING_MIN_DISTANCE = 150;
	private static final int FLING_MIN_VELOCITY = 10;
	private LinearLayout allMember;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_memberlist);

		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_chevron_left);

		class_AutoId = getIntent().getLongExtra(CURRENT_CLASS, 0);
		token = getToken();

		// The activity serves as the gesture listener, and touches on allMember reach the detector
		// through onTouch.
		mGestureDetector = new GestureDetector(this, this);

		noMemberView = (TextView) findViewById(R.id.noMemberView);
		membersListView = (ListView) findViewById(R.id.members_list);
		allMember = (LinearLayout) findViewById(R.id.allMember);
		allMember.setOnTouchListener(this);
		// onDown returns false, so the detector does not claim the down event; making the view
		// long-clickable lets View.onTouchEvent consume it, so the later move and up events that
		// complete a fling are still delivered.
		allMember.setLongClickable(true);

		membersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				// Each ClassDetail pairs a QaUser (member) with that user's classPrivilege in this
				// class.
				ClassDetail member = (ClassDetail) membersListView.getAdapter()
						.getItem(position);
				// Tapping the row whose AutoId equals getCurrentUserId() opens nothing.
				if (member.member.AutoId != getCurrentUserId()) {
					Intent intent = new Intent(MemberListActivity.this,
							MemberDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable(MemberDetailActivity.CURRENT_MEMBER,
							member.member);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

		membersListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {

						ClassDetail member = (ClassDetail) membersListView
								.getAdapter().getItem(position);
						// Rows for the current user get no dialog. Privilege 0 offers promotion
						// and 1 offers demotion; any other value shows nothing, so no removal
						// option either. Returning true consumes the long press, so the item click
						// does not also fire.
						if (member.member.AutoId != getCurrentUserId()) {
							if (member.classPrivilege == 0) {
								showContextMenuDialog("设置为管理员", 0,
										member.member.AutoId);
							}

							if (member.classPrivilege == 1) {
								showContextMenuDialog("取消管理员", 1,
										member.member.AutoId);
							}

						}
						return true;
					}
				});

		// First load of the roster; later loads happen after each successful change.
		retrieveClassDetail();
	}

	// 长按弹出弹框
	private void showContextMenuDialog(String Operation, final int Privilege,
			final long userId) {
		// Reuses a two-button layout: the first button gets the privilege action's label and the
		// second becomes "remove member". Privilege tells the click handler which service call to
		// make.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				MemberListActivity.this);

		View dialogView = getLayoutInflater().inflate(
				R.layout.view_select_pic_source, null);
		builder.setView(dialogView);

		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);

		Button takePhotoBtn = (Button) dialogView
				.findViewById(R.id.takePhotoBtn);
		Button galleryBtn = (Button) dialogView.findViewById(R.id.gallery_btn);

		takePhotoBtn.setText(Operation);
		galleryBtn.setText("删除该成员");

		takePhotoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 0 promotes and 1 demotes, matching the label chosen by the long-press handler;
				// the dialog closes whether or not a call was made.
				if (Privilege == 0)
					setPrivilegeFromClass(userId);
				if (Privilege == 1)
					cancelPrivilegeFromClass(userId);
				dialog.cancel();
			}
		});

		galleryBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RemoveUserFromClass(userId);
				dialog.cancel();
			}
		});

		dialog.show();
	}

	/**
	 * On ResultCode 0 with a non-empty array, rows are split into admins (classPrivilege 1) and
	 * everyone else, and each group keeps the server's order. For example, [A(0), B(1), C(0)] is
	 * shown as B, A, C. A fresh adapter replaces the old one each time. An empty array swaps in
	 * noMemberView, a non-zero code toasts the server message, and a transport failure toasts the
	 * status code.
	 */
	private void retrieveClassDetail() {
		ServiceApi sApi = new ServiceApi();
		sApi.RetrieveClassDetail(token, class_AutoId,
				new IServiceCompletedListener() {
					@Override
					public void OnServiceSuccessCompleted(Result result) {
						if (result.ResultCode == 0) {
							ClassDetailResult temp = (ClassDetailResult) result;
							if (temp.CurrentClassDetail.length > 0) {
								hideNoRecordView();
								ArrayList<ClassDetail> admin = new ArrayList<ClassDetail>();
								ArrayList<ClassDetail> member = new ArrayList<ClassDetail>();
								for (ClassDetail item : temp.CurrentClassDetail) {
									if (item.classPrivilege == 1)
										admin.add(item);
									else
										member.add(item);
								}
								adapter = new ClassDetailAdapter(
										MemberListActivity.this,
										R.layout.class_detail_list_item);
								adapter.addAll(admin);
								adapter.addAll(member);
								membersListView.setAdapter(adapter);
							} else {
								showNoRecordView();
							}
						} else {
							showToastMessage(result.Message);
						}
					}

					@Override
					public void OnServiceFailed(int statusCode) {
						showToastMessage("服务异常" + statusCode);
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Supplies the addMember item handled in onOptionsItemSelected.
		getMenuInflater().inflate(R.menu.member_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			this.overridePendingTransition(R.anim.in_from_left,
					R.anim.out_to_right);
			break;
		case R.id.addMember:
			showInvitationMethodDialog();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	// 邀请
	public void showInvitationMethodDialog() {
		// Reuses an export-type layout whose two buttons are relabelled as the two invitation
		// methods; each click opens an input prompt and closes this chooser.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				MemberListActivity.this);
		View dialogView = getLayoutInflater().inflate(
				R.layout.view_export_questions_type, null);
		builder.setView(dialogView);
		final AlertDialog dialog = builder.create();
		Button exportAllBtn = (Button) dialogView
				.findViewById(R.id.exportAllBtn);
		Button exportSelectedbtn = (Button) dialogView
				.findViewById(R.id.exportSelectedbtn);

		exportAllBtn.setText("通过邮箱/手机号邀请");
		exportSelectedbtn.setText("通过个人编号邀请");

		exportAllBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SendInvitationByEmailOrTel();
				dialog.cancel();
			}
		});

		exportSelectedbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SendInvitationByPersonNo();
				dialog.cancel();
			}
		});

		dialog.show();
	}

	// 邮箱 手机 邀请
	private void SendInvitationByEmailOrTel() {
		desUserView = new EditText(this);
		desUserView.setHint("邮箱/手机号");

		new AlertDialog.Builder(this).setTitle("邀请成员").setView(desUserView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						InviteUserToClassNowByEmailOrTel();
					}
				}).setNegativeButton("取消", null).show();
	}

	private void InviteUserToClassNowByEmailOrTel() {
		String desUser = desUserView.getText().toString();
		// Blank input, or input containing a line break, is rejected locally and no request is
		// sent.
		if (CommonUtil.isNullOrEmptyOrContainEnter(desUser)) {
			showToastMessage("不能为空");
		} else {
			ServiceApi sApi = new ServiceApi();
			// The typed text goes in the second argument here, while the personal-number path puts
			// it in the third.
			sApi.InviteUserToClass(token, desUser, "", class_AutoId,
					new IServiceCompletedListener() {
						@Override
						public void OnServiceSuccessCompleted(Result result) {
							if (result.ResultCode == 0) {
								showToastMessage("邀请成功，等待对方处理", Toast.LENGTH_SHORT);
								// The roster is refreshed after a successful invite.
								retrieveClassDetail();
							} else {
								showToastMessage(result.Message);
							}
						}

						@Override
						public void OnServiceFailed(int statusCode) {
							showToastMessage("服务异常" + statusCode);
						}
					});
		}
	}

	// 个人编号 邀请
	private void SendInvitationByPersonNo() {
		desUserView = new EditText(this);
		desUserView.setHint("个人编号");

		new AlertDialog.Builder(this).setTitle("邀请成员").setView(desUserView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						InviteUserToClassNowByPersonNo();
					}
				}).setNegativeButton("取消", null).show();
	}

	private void InviteUserToClassNowByPersonNo() {
		String desUser = desUserView.getText().toString();
		if (CommonUtil.isNullOrEmptyOrContainEnter(desUser)) {
			showToastMessage("不能为空");
		} else {
			ServiceApi sApi = new ServiceApi();
			sApi.InviteUserToClass(token, "", desUser, class_AutoId,
					new IServiceCompletedListener() {
						@Override
						public void OnServiceSuccessCompleted(Result result) {
							if (result.ResultCode == 0) {
								showToastMessage("邀请成功，等待对方处理", Toast.LENGTH_SHORT);
								retrieveClassDetail();
							} else {
								showToastMessage(result.Message);
							}
						}

						@Override
						public void OnServiceFailed(int statusCode) {
							showToastMessage("服务异常" + statusCode);
						}
					});
		}
	}

	// 长按菜单 设为管理员、删除成员
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Supplies the setPrivilege and deleteMember items handled in onContextItemSelected.
		getMenuInflater().inflate(R.menu.member_list_context_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		boolean flag = true;
		// The menu info's position indexes the current adapter, so the member is looked up in the
		// roster as it is displayed now.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int position = info.position;
		ClassDetail member = (ClassDetail) membersListView.getAdapter()
				.getItem(position);

		switch (item.getItemId()) {

		case R.id.setPrivilege:
			setPrivilegeFromClass(member.member.AutoId);
			break;
		case R.id.deleteMember:
			RemoveUserFromClass(member.member.AutoId);
			break;
		default:

			// Unrecognised items fall through to the superclass, and its result is returned.
			flag = super.onContextItemSelected(item);

			break;

		}

		return flag;
	}

	private void setPrivilegeFromClass(long userId) {
		// Ids of 0 or below send no request and give no feedback; on success the roster is
		// reloaded.
		if (userId > 0) {
			ServiceApi sApi = new ServiceApi();
			sApi.setPrivilegeFromClass(token, class_AutoId, userId,
					new IServiceCompletedListener() {
						@Override
						public void OnServiceSuccessCompleted(Result result) {
							if (result.ResultCode == 0) {
								showToastMessage("设置成功");
								retrieveClassDetail();
							} else {
								showToastMessage(result.Message);
							}
						}

						@Override
						public void OnServiceFailed(int statusCode) {
							showToastMessage("服务异常" + statusCode);
						}
					});
		}
	}

	private void cancelPrivilegeFromClass(long userId) {
		// Same guard and refresh as promotion; only the service call differs.
		if (userId > 0) {
			ServiceApi sApi = new ServiceApi();
			sApi.cancelPrivilegeFromClass(token, class_AutoId, userId,
					new IServiceCompletedListener() {
						@Override
						public void OnServiceSuccessCompleted(Result result) {
							if (result.ResultCode == 0) {
								showToastMessage("设置成功");
								retrieveClassDetail();
							} else {
								showToastMessage(result.Message);
							}
						}

						@Override
						public void OnServiceFailed(int statusCode) {
							showToastMessage("服务异常" + statusCode);
						}
					});
		}
	}

	private void RemoveUserFromClass(long userId) {
		// Same guard as the privilege calls; on success a toast confirms the removal and the
		// roster is reloaded.
		if (userId > 0) {
			ServiceApi sApi = new ServiceApi();
			sApi.RemoveUserFromClass(token, class_AutoId, userId,
					new IServiceCompletedListener() {
						@Override
						public void OnServiceSuccessCompleted(Result result) {
							if (result.ResultCode == 0) {
								showToastMessage("已删除该成员");
								retrieveClassDetail();
							} else {
								showToastMessage(result.Message);
							}
						}

						@Override
						public void OnServiceFailed(int statusCode) {
							showToastMessage("服务异常" + statusCode);
						}
					});
		}
	}

	// 暂无信息
	private void showNoRecordView() {
		// Swaps the list for the empty-roster message; hideNoRecordView reverses this.
		noMemberView.setVisibility(View.VISIBLE);
		membersListView.setVisibility(View.GONE);
	}

	private void hideNoRecordView() {
		noMemberView.setVisibility(View.GONE);
		membersListView.setVisibility(View.VISIBLE);
	}

	// 手势监听
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The detector's result is returned, which is false for a down event because onDown
		// returns false.
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// Only a rightward fling acts: with e1.x = 300 and e2.x = 100 the first test passes (200 >
		// 150) and nothing happens, while a move from x = 100 to x = 300 finishes the activity
		// with the same slide animation as the home button.
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {

		} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			finish();
			this.overridePendingTransition(R.anim.in_from_left,
					R.anim.out_to_right);
		}

		// The fling is reported as unhandled in every case, including when the activity is
		// finishing.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
