/*
 * Lists the signed-in user's feedback entries and lets the user submit new feedback through a
 * dialog. onCreateView caches the host activity as a HyActivityBase, its token and the two views.
 * Every onResume then reloads the list through ServiceApi. The list callback either fills the
 * ListView with a fresh FeedBackAdapter or swaps in the empty-state TextView. A successful
 * submission from the dialog triggers the same reload, so the shown list matches the server after
 * each send.
 */
package com.fensanix.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fensanix.HyActivityBase;
import com.fensanix.R;
import com.fensanix.adapter.FeedBackAdapter;
import com.fensanix.service.FeedBackResult;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;

public class FeedbackFragment extends Fragment {

    /**
     * Host activity and its token, set in onCreateView. Every service call and toast here reads
     * them, so they are null until the view exists.
     */
    private HyActivityBase mContext;
    private String token;
    private ListView feedBack_list;
    private TextView noFeedBackView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_feed_back, container, false);

        getActivity().getWindow().setTitle("意见反馈");

        // The cast throws ClassCastException if the fragment is hosted by an activity that is not
        // a HyActivityBase.
        mContext = (HyActivityBase) getActivity();
        token = mContext.getToken();

        noFeedBackView = (TextView) rootView.findViewById(R.id.noFeedBackView);
        feedBack_list = (ListView) rootView.findViewById(R.id.feedBack_list);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading here rather than in onCreateView refreshes the list each time the fragment
        // returns to the foreground, not only when its view is first built.
        FeedbackList();
    }

    private void FeedbackList() {
        mContext.showToastMessage("正在刷新");
        ServiceApi sApi = new ServiceApi();
        sApi.FeedbackList(token, new IServiceCompletedListener() {
            @Override
            public void OnServiceSuccessCompleted(Result result) {

                // Only ResultCode 0 counts as success. Any other code shows the server's Message
                // and leaves the current list and visibility untouched.
                if (result.ResultCode == 0) {

                    mContext.showToastMessage("刷新完成");

                    FeedBackResult temp = (FeedBackResult) result;

                    // An empty FbList shows the placeholder instead; any previously set adapter
                    // stays attached but hidden.
                    if (temp.FbList.length > 0) {
                        hideNoRecordView();

                        // A new adapter is built on each reload, so entries from an earlier load
                        // are replaced rather than appended.
                        FeedBackAdapter adapter = new FeedBackAdapter(mContext, R.layout.feedback_item);

                        adapter.addAll(temp.FbList);

                        feedBack_list.setAdapter(adapter);
                    } else {
                        showNoRecordView();
                    }
                } else {
                    mContext.showToastMessage(result.Message);
                }
            }

            @Override
            public void OnServiceFailed(int statusCode) {
                // On a service failure only the status code is reported, e.g. a 500 is shown as
                // the prefix text followed by 500.
                mContext.showToastMessage("服务异常" + Integer.toString(statusCode));
            }

        });
    }

    /**
     * Public so the host can open it. It reads mContext and token, so it must only be called after
     * onCreateView has run.
     */
    public void showSubmitFeedbackDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("意见反馈");

        View view = mContext.getLayoutInflater().inflate(
                R.layout.view_feedback, null);

        final EditText contactInfoView = (EditText) view
                .findViewById(R.id.contactInfoView);
        final EditText messageView = (EditText) view
                .findViewById(R.id.messageView);

        builder.setView(view);

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                // Both fields are sent as typed, empty strings included; nothing is checked before
                // the request.
                String contactInfo = contactInfoView.getText().toString();
                String message = messageView.getText().toString();

                ServiceApi sApi = new ServiceApi();
                sApi.SubmitFeedBack(token, contactInfo, message, new IServiceCompletedListener() {
                    @Override
                    public void OnServiceSuccessCompleted(Result result) {
                        if (result.ResultCode == 0) {
                            mContext.showToastMessage("提交成功");

                            // Reloads after a successful submit so the new entry appears without
                            // waiting for the next onResume.
                            FeedbackList();
                        } else {
                            mContext.showToastMessage(result.Message);
                        }

                    }

                    @Override
                    public void OnServiceFailed(int statusCode) {
                        mContext.showToastMessage("服务异常" + Integer.toString(statusCode));
                    }

                });

            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            // Empty handler: the button only dismisses the dialog, discarding what was typed.
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showNoRecordView() {
        noFeedBackView.setVisibility(View.VISIBLE);
        feedBack_list.setVisibility(View.GONE);
    }

    private void hideNoRecordView() {
        noFeedBackView.setVisibility(View.GONE);
        feedBack_list.setVisibility(View.VISIBLE);
    }

}
