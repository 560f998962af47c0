/*
 * Loads the messages for the host activity's token from ServiceApi and shows them in a list, or a
 * placeholder text view when there are none. The views and the token are set up in onCreateView,
 * and the list is fetched again on every onResume, so coming back from the detail screen reloads
 * it. The host activity must be an HyActivityBase, because it supplies the token and the toasts.
 * Tapping a row opens MemberDetailActivity for that message's source user.
 */
package com.fensanix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fensanix.adapter.MessageListAdapter;
import com.fensanix.entity.QaMessage;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.MessageListResult;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;

public class MessageFragment extends Fragment {

	/**
	 * Cast from getActivity() in onCreateView, which runs before onResume, so it is set before the
	 * first refresh uses it.
	 */
	private HyActivityBase mContext;
	private String token;

	private ListView messageListView;
	private TextView noMessageView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_message_list,
				container, false);
		getActivity().getWindow().setTitle("消息通知");

		mContext = (HyActivityBase) getActivity();
		// Read once per view creation and reused for every refresh.
		token = mContext.getToken();

		noMessageView = (TextView) rootView.findViewById(R.id.noMessageView);
		messageListView = (ListView) rootView.findViewById(R.id.message_list);
		messageListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView parent, View v,
							int position, long id) {
						// Rows come from whatever adapter the last successful refresh installed,
						// so clicks only happen after a refresh with at least one message.
						QaMessage msg = (QaMessage) messageListView
								.getAdapter().getItem(position);
						Intent intent = new Intent(mContext,
								MemberDetailActivity.class);
						Bundle bundle = new Bundle();
						// The message's SrcUser is serialized into the extras under the key the
						// detail activity reads.
						bundle.putSerializable(MemberDetailActivity.CURRENT_MEMBER, msg.SrcUser);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		RetrieveMessages();
	}

	private void RetrieveMessages() {
		mContext.showToastMessage("正在刷新");
		ServiceApi sApi = new ServiceApi();
		sApi.RetrieveMessages(token, new IServiceCompletedListener() {
			@Override
			public void OnServiceSuccessCompleted(Result result) {
				// Any code other than zero shows the service's own message and leaves the current
				// list and placeholder untouched.
				if (result.ResultCode == 0) {
					mContext.showToastMessage("刷新完成");
					// The cast assumes this call always reports a MessageListResult.
					MessageListResult temp = (MessageListResult) result;
					if (temp.MessageList.length > 0) {
						hideNoRecordView();
						// A fresh adapter replaces the old one on each refresh, so repeated
						// resumes do not duplicate rows.
						MessageListAdapter adapter = new MessageListAdapter(
								mContext, R.layout.class_list_item);
						adapter.addAll(temp.MessageList);
						messageListView.setAdapter(adapter);
					} else
						showNoRecordView();
				} else
					mContext.showToastMessage(result.Message);
			}

			@Override
			public void OnServiceFailed(int statusCode) {
				// A transport failure only shows a toast with the status code appended, and the
				// displayed list stays as it was.
				mContext.showToastMessage("服务异常" + statusCode);
			}
		});
	}

	private void showNoRecordView() {
		noMessageView.setVisibility(View.VISIBLE);
		messageListView.setVisibility(View.GONE);
	}

	private void hideNoRecordView() {
		noMessageView.setVisibility(View.GONE);
		messageListView.setVisibility(View.VISIBLE);
	}
}
