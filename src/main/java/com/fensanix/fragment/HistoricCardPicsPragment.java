/*
 * Shows the user's history of answer-card pictures. Tapping one fetches its stored parse result
 * and opens CardPicParseUnionActivity with it. The list is fetched once in onCreateView, after the
 * click listener is wired, and is not reloaded on resume. Each tapped row's AutoId is passed to
 * HistoricParseResult, which shows a progress dialog until the service answers. It then either
 * launches the result activity or reports that nothing was parsed. Both requests rely on mContext
 * and token cached at view creation.
 */
package com.fensanix.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fensanix.CardPicParseUnionActivity;
import com.fensanix.HyActivityBase;
import com.fensanix.R;
import com.fensanix.adapter.HistoricCardPicsAdapter;
import com.fensanix.entity.HistoricCardPics;
import com.fensanix.service.CardPicParseResult;
import com.fensanix.service.HistoricCardPicsResult;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;

public class HistoricCardPicsPragment extends Fragment {

    private HyActivityBase mContext;
    private String token;
    private ListView picCard_list;
    private TextView noHistoricCardView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_historic_card_pics, container, false);

        getActivity().getWindow().setTitle("历史记录卡");

        mContext = (HyActivityBase) getActivity();
        token = mContext.getToken();

        noHistoricCardView = (TextView) rootView
                .findViewById(R.id.noHistoricCardView);
        picCard_list = (ListView) rootView.findViewById(R.id.picCard_list);

        // The row object comes from whichever adapter is currently attached, so clicks only yield
        // items after HistoricCardPics has set one.
        picCard_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, //The AdapterView where the click happened
                                    View v, //The view within the AdapterView that was clicked
                                    int position, //The position of the view in the adapter
                                    long id //The row id of the item that was clicked
            ) {
                // The cast assumes the adapter holds HistoricCardPics items; AutoId is forwarded
                // as the source picture id.
                HistoricCardPics record = (HistoricCardPics)picCard_list.getAdapter().getItem(position);

                HistoricParseResult(record.AutoId);
            }

        });

        // Runs only when the view is created, unlike the other list fragments that reload in
        // onResume, so returning to this screen keeps the earlier list.
        HistoricCardPics();
        return rootView;
    }

    private void HistoricCardPics() {
        ServiceApi sApi = new ServiceApi();
        sApi.HistoricCardPics(token, new IServiceCompletedListener() {
            @Override
            public void OnServiceSuccessCompleted(Result result) {

                // ResultCode 0 is the only success. Otherwise the server Message is shown and the
                // list is left as it was.
                if (result.ResultCode == 0) {

                    HistoricCardPicsResult temp = (HistoricCardPicsResult) result;

                    // An empty PicList shows the placeholder text and hides the list.
                    if (temp.PicList.length > 0) {
                        hideNoRecordView();

                        HistoricCardPicsAdapter adapter = new HistoricCardPicsAdapter(
                                mContext, R.layout.historic_card_pics_item);

                        adapter.addAll(temp.PicList);

                        picCard_list.setAdapter(adapter);
                    } else {
                        showNoRecordView();
                    }
                } else {
                    mContext.showToastMessage(result.Message);
                }
            }

            @Override
            public void OnServiceFailed(int statusCode) {
                mContext.showToastMessage("服务异常"
                        + Integer.toString(statusCode));
            }

        });
    }

    private void HistoricParseResult(long srcPidId){
        // Indeterminate progress dialog shown until the callback, and every branch below calls
        // cancel() on it. Touching outside also dismisses it, but the request still completes and
        // can still open the result screen.
        final ProgressDialog dialog = ProgressDialog.show(mContext, null, "跳转中，请稍等……", true);
        dialog.setCanceledOnTouchOutside(true);
        ServiceApi sApi = new ServiceApi();
        sApi.HistoricParseResult(token, srcPidId, new IServiceCompletedListener() {
            @Override
            public void OnServiceSuccessCompleted(Result result) {

                if (result.ResultCode == 0) {
                    CardPicParseResult tempResult = (CardPicParseResult)result;
                    // There are three cases by table count. Zero tables toasts that nothing was
                    // parsed. Exactly one table needs at least one row in RowDataList before
                    // launching. Two or more launch directly without checking rows.
                    if (tempResult.TableList.length > 0) {
                        if (tempResult.TableList.length == 1) {
                            if (tempResult.TableList[0].RowDataList.length > 0) {
                                Intent intent = new Intent(mContext, CardPicParseUnionActivity.class);
                                Bundle bundle = new Bundle();
                                // PicResultMode is a static flag on the activity class, set before
                                // launch so the new activity can read it. It is shared state that
                                // stays true after this call returns.
                                CardPicParseUnionActivity.PicResultMode = true;
                                bundle.putSerializable(CardPicParseUnionActivity.PARSE_RESULT, tempResult);

                                intent.putExtras(bundle);

                                startActivity(intent);

                                // Only the single-table path finishes the host activity; the
                                // multi-table path below leaves it in place behind the new screen.
                                mContext.finish();
                            }else{
                                mContext.showToastMessage("该题卡未解析出结果");
                            }
                        }else {
                            Intent intent = new Intent(mContext, CardPicParseUnionActivity.class);
                            Bundle bundle = new Bundle();
                            CardPicParseUnionActivity.PicResultMode = true;
                            bundle.putSerializable(CardPicParseUnionActivity.PARSE_RESULT, tempResult);

                            intent.putExtras(bundle);

                            startActivity(intent);
                        }
                    }else{
                        mContext.showToastMessage("该题卡未解析出结果");
                    }
                    // Closes the progress dialog after any outcome with ResultCode 0, including
                    // both no-result toasts.
                    dialog.cancel();
                } else {
                    mContext.showToastMessage(result.Message);
                    dialog.cancel();
                }
            }

            @Override
            public void OnServiceFailed(int statusCode) {
                mContext.showToastMessage("服务异常" + Integer.toString(statusCode));
                // Transport failure also closes the dialog, so the screen is never left blocked.
                dialog.cancel();
            }

        });
    }

    private void showNoRecordView() {
        noHistoricCardView.setVisibility(View.VISIBLE);
        picCard_list.setVisibility(View.GONE);
    }

    private void hideNoRecordView() {
        noHistoricCardView.setVisibility(View.GONE);
        picCard_list.setVisibility(View.VISIBLE);
    }

}
