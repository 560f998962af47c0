/*
 * Shows the official practice book list for the current user, fetched from ServiceApi each time
 * the fragment resumes. onCreateView caches the HyActivityBase host, its token and the two views.
 * The fetch callback then either fills the ListView through a new PublisherBookAdapter or shows
 * the empty-state TextView in its place.
 */
package com.fensanix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fensanix.HyActivityBase;
import com.fensanix.R;
import com.fensanix.adapter.PublisherBookAdapter;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.OfficialPractiseBookListResult;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;

public class OfficialPractiseBookListFragment extends Fragment {

    private HyActivityBase mContext;
    private String token;
    private ListView messageListView;
    private TextView noMessageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_official_book_list, container, false);

        getActivity().getWindow().setTitle("书册列表");

        mContext = (HyActivityBase) getActivity();
        token = mContext.getToken();

        noMessageView = (TextView) rootView.findViewById(R.id.noMessageView);
        messageListView = (ListView) rootView.findViewById(R.id.message_list);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching here rather than in onCreateView re-queries the server on every return to this
        // screen. It depends on the token and views set in onCreateView.
        RetrieveOPBookOfPublisherList();
    }

    private void RetrieveOPBookOfPublisherList() {
        ServiceApi sApi = new ServiceApi();
        sApi.RetrieveOPBookOfPublisherList(token, new IServiceCompletedListener() {
            @Override
            public void OnServiceSuccessCompleted(Result result) {

                // A non-zero ResultCode shows the server Message and keeps whatever list was
                // displayed.
                if (result.ResultCode == 0) {
                    OfficialPractiseBookListResult temp = (OfficialPractiseBookListResult) result;

                    // Zero books swaps to the placeholder; any earlier adapter stays attached but
                    // hidden.
                    if (temp.OfficialPractiseBookList.length > 0) {
                        hideNoRecordView();

                        // A fresh adapter is built on each fetch, so repeated resumes replace the
                        // rows rather than append them.
                        PublisherBookAdapter adapter = new PublisherBookAdapter(mContext, R.layout.official_practise_list_item);

                        adapter.addAll(temp.OfficialPractiseBookList);

                        messageListView.setAdapter(adapter);

                    } else {
                        showNoRecordView();
                    }
                } else {
                    mContext.showToastMessage(result.Message);
                }
            }

            @Override
            public void OnServiceFailed(int statusCode) {
                // The status code is appended to the prefix text, e.g. 404 is shown after it.
                mContext.showToastMessage("服务异常" + Integer.toString(statusCode));
            }

        });

    }

    /**
     * These two helpers always set one of the placeholder and the list VISIBLE and the other GONE.
     */
    private void showNoRecordView() {
        noMessageView.setVisibility(View.VISIBLE);
        messageListView.setVisibility(View.GONE);
    }

    private void hideNoRecordView() {
        noMessageView.setVisibility(View.GONE);
        messageListView.setVisibility(View.VISIBLE);
    }

}
