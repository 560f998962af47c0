/*
 * Shows the signed-in user's records as a list that is fetched page by page through ServiceApi,
 * with pull-to-refresh, loading more at the end of the scroll, filter and sort dialogs, export to
 * a practice document, batch delete, adding records to the question paper, and camera or gallery
 * capture of card pictures. All list queries share the fields `condition` and `sort`, and
 * `pageNoCount` holds the next page to ask for. Start-up loads the book list and the saved screen
 * conditions. The first saved condition and its sort are then adopted, and that triggers the first
 * list query. Confirming a filter or sort choice queries page 1 and then saves the condition on
 * the server, which reloads the saved-condition names. Picture results come back through
 * onActivityResult, which opens the parse screen and finishes the host activity.
 */
package com.fensanix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.fensanix.adapter.RecordListAdapterNew;
import com.fensanix.entity.OfficialPractiseBook;
import com.fensanix.entity.PictureEntityBase;
import com.fensanix.entity.QaRecord;
import com.fensanix.entity.ScreenCondition;
import com.fensanix.service.CardPicParseResult;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.OfficialPractiseBookListResult;
import com.fensanix.service.QueryRecordCondition;
import com.fensanix.service.RecordListResult;
import com.fensanix.service.Result;
import com.fensanix.service.ScreenConditionsResult;
import com.fensanix.service.ServiceApi;
import com.fensanix.service.SortManner;
import com.fensanix.tool.CommonUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Expects to be hosted by MainContentActivity, which supplies the token, the toasts and the layout
 * inflater. Every server call is asynchronous, and its callbacks write straight into this
 * fragment's fields and views.
 */
public class RecordListFragment extends Fragment {

	/**
	 * The server-parse request codes (100, 101) upload the picture first. The local-parse codes
	 * (102, 103) hand the picture to the parse screen unparsed. showSelectUploadMethodDialog picks
	 * one code of each pair by its localParse flag.
	 */
	public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	public static final int CAPTURE_IMAGE_FROM_GALLERY = 101;
	public static final int LOCAL_PARSE_TAKE_PHOTO_ACTIVITY_REQUEST_CODE = 102;
	public static final int LOCAL_PARSE_CAPTURE_IMAGE_FROM_GALLERY = 103;

	private static final Logger logger = LoggerFactory
			.getLogger();

	private SwipeRefreshLayout noRecordView;
	private ListView recordListView;
	private TextView RefreshView;
	private Uri requireUploadCardPicUri;
	private MainContentActivity mContext;
	private String token;
	/**
	 * One value shared by every instance, because it is static. It is set true before the camera
	 * or gallery is opened, read by onResume through reFresh, and cleared at the end of reFresh.
	 */
	public static boolean getOrUpdateRecord = false;
	private Drawable img_up;
	private Drawable img_down;
	/**
	 * deleteQaRecord removes this exact object from the adapter after the server call succeeds, so
	 * it has to be the record whose id was sent.
	 */
	private QaRecord deleteOneRecord;
	private RecordListAdapterNew rAdapter;
	/**
	 * Page size for every list query. It is written into condition.countPerPage before each new
	 * query and before each extra page.
	 */
	private final int countPerPage =10;
	private Button filterBtn;
	private String beginTimeString;
	private String endTimeString;
	/**
	 * Index into timeFilters: 0 sends no time bounds, 1 starts 7 days back, 2 starts 30 days back,
	 * and 3 uses the custom begin and end fields and shows the custom-date row.
	 */
	private int timePosition;
	/**
	 * Remembered sort direction for the time key (0 shows the up arrow, anything else the down
	 * arrow). Switching back to a key restores its own remembered direction.
	 */
	private int desOfTime;
	private String[] timeFilters={"全部","最近一周","最近一月","自定义" }; 
	private int desOfCount;
	private int desOfQuestionNo;
	/**
	 * Each entry is the decimal string of its own index, so minPosition and Integer.parseInt(min)
	 * always hold the same number, for example position 5 gives "5".
	 */
	private String[] impFilters={"0","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20","21","22","23","24","25","26","27","28","29","30"};
	private Button sort_btn;
	/**
	 * Kept parallel to bookIdArray, with index 0 as the all-books entry whose id is 0. Both arrays
	 * are rebuilt together in RetrieveOfficialPractiseBookList.
	 */
	private String[] bookFilters={"全部"};
	private int bookNamePosition;
	private long [] bookIdArray={0};
	private String bookName="全部";
	private long bookId;
	/**
	 * Parallel to screenConditionsResult.ScreenConditionList and feeds the template spinner. It
	 * stays null until the first successful load, which is why the filter button checks
	 * screenConditionsResult before opening the dialog.
	 */
	private String[] ScreenConditionName;
	private int SCNamePosition;
	private ScreenConditionsResult screenConditionsResult;
	private ScreenCondition screenCondition;
    /**
     * Each of these six fields is 0 or 1 and mirrors one checkbox. They stand for reason bits 32,
     * 16, 8, 4, 2 and 1, in that order from isGOOD to isOTHER.
     */
    private int isGOOD;
	private int isPOOR;
	private int isEE;
	private int isDIFF;
	private int isKEY;
	private int isOTHER;
	/**
	 * Set false when the camera or gallery is launched, so the onResume that follows the return
	 * skips reFresh once. onResume then sets it back to true.
	 */
	private boolean autoRefresh=true;
	/**
	 * Shared by every query. When saved conditions load with first=true, this is replaced by the
	 * saved condition object itself, not a copy, so later filter edits change that object in
	 * place.
	 */
	private QueryRecordCondition condition=new QueryRecordCondition();
	private SortManner sort=new SortManner();
	/**
	 * Next page for load-more. A new query starts it at 1, a successful first page moves it to 2,
	 * and each non-empty extra page adds 1.
	 */
	private int pageNoCount=1;
	/**
	 * Kept up to date by onScroll and read by onScrollStateChanged.
	 */
	private boolean is_divPage;
	/**
	 * min follows the minimum spinner. Both strings are parsed into condition.minImp and
	 * condition.maxImp when a filter is confirmed.
	 */
	private String min="1";
	private String max="0";
	private int minPosition=1;
	/**
	 * Passed unchanged with every AddScreenConditions call.
	 */
	private long[] markNumberArray=new long[6];
	private SwipeRefreshLayout refreshableView;

	public RecordListFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_recordlist,
				container, false);

		// Sets the window title each time the view is created.
		getActivity().getWindow().setTitle("个人记录");

		// The cast throws ClassCastException when the host is any other activity. The token is
		// read once here and used for every later call.
		mContext = (MainContentActivity) getActivity();
		token = mContext.getToken();
		
		// setCompoundDrawables draws a drawable inside its own bounds, so the bounds are set to
		// the intrinsic minimum size here. Without them the sort arrows would draw with empty
		// bounds.
		Resources res=getResources();
		img_up=res.getDrawable(R.drawable.ic_up);
		img_up.setBounds(0, 0, img_up.getMinimumWidth(), img_up.getMinimumHeight());
		img_down=res.getDrawable(R.drawable.ic_down);
		img_down.setBounds(0, 0, img_down.getMinimumWidth(), img_down.getMinimumHeight());

		noRecordView = (SwipeRefreshLayout) rootView
				.findViewById(R.id.noReocrdView);
		RefreshView = (TextView) rootView.findViewById(R.id.RefreshView);
		filterBtn=(Button)rootView.findViewById(R.id.filter_btn);
		sort_btn=(Button)rootView.findViewById(R.id.sort_btn);
        refreshableView=(SwipeRefreshLayout)rootView.findViewById(R.id.refreshable_view);
		recordListView = (ListView) rootView.findViewById(R.id.record_list);
		
		// Pulling down on the list reloads from page 1 with the saved conditions.
		refreshableView.setColorSchemeResources(android.R.color.holo_blue_light);
		refreshableView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				//刷新
				reFresh(true);
			}

		});
		
		// noRecordView takes the place of the list when no records are shown, so it needs the same
		// pull-to-refresh, or an empty screen could never be reloaded.
		noRecordView.setColorSchemeResources(android.R.color.holo_blue_light);
		noRecordView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				//刷新
				reFresh(true);
			}

		});
		recordListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loading starts when a fling or drag ends at the bottom, unless the loading label
				// shows that a request is still out.
				if(is_divPage&&(scrollState==SCROLL_STATE_IDLE)&&RefreshView.getVisibility()!=View.VISIBLE){
					//执行加载更多数据
					RefreshView.setText("加载中…");
					RefreshView.setVisibility(View.VISIBLE);
				
					// anew=0 marks a continuation of the current result, unlike the 1 used for a
					// new query. The other filter fields in condition are left as they are, so the
					// extra page follows the same filter and sort.
					condition.anew=0;
					condition.pageNo=pageNoCount;
					condition.countPerPage=countPerPage;
					ServiceApi sApi = new ServiceApi();
					sApi.QueryRecordList(token, condition, sort,new IServiceCompletedListener() {

						@Override
						public void OnServiceSuccessCompleted(Result result) {
							if (result.ResultCode == 0) {
								RecordListResult temp = (RecordListResult) result;							
								if(temp.RecordList.length>0){
									hideNoRecordView();
									// Appends to the adapter that the last new query created, so
									// earlier pages stay in place.
									rAdapter.addAll(temp.RecordList);
									rAdapter.notifyDataSetChanged();
									// Only a non-empty page moves the counter forward, so after an
									// empty page the same page number is asked for again next
									// time.
									pageNoCount++;
								
									RefreshView.setVisibility(View.GONE);
								}else{
									mContext.showToastMessage("没有更多的内容", Toast.LENGTH_SHORT);
									RefreshView.setVisibility(View.GONE);
								}
							} else {
								mContext.showToastMessage(result.Message);
								RefreshView.setVisibility(View.GONE);
							}
						}
	
						@Override
						public void OnServiceFailed(int statusCode) {
	
							mContext.showToastMessage("服务异常" + statusCode);
							RefreshView.setVisibility(View.GONE);
						}
					});
					
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True only while the last item is on screen. Each time scrolling stops there,
				// another page is requested once the previous one has arrived.
				is_divPage=(firstVisibleItem + visibleItemCount == totalItemCount);

			}

		});
		recordListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView parent, View v,
							int position, long id) {

						// The clicked record is passed whole to the detail screen as an extra.
						QaRecord record = (QaRecord) recordListView
								.getAdapter().getItem(position);
						Intent intent = new Intent(mContext,
								RecordDetailActivity.class);
						intent.putExtra(RecordDetailActivity.CURRENT_RECORD, record);
						startActivity(intent);
					}
				});
		filterBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Both the saved conditions and their names must have loaded, and at least one
				// must exist, because the dialog's template spinner is built from them.
				if(screenConditionsResult!=null&&screenConditionsResult.ScreenConditionList.length>0){
				showFilterDialog();}
				else{
					
					mContext.showToastMessage("请先收藏书册！");
				}
			}
		}
		);
		 sort_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					showSortDialog(arg0);
				}
			}
			);
	
		// Defaults for the first query: page 1 as a new result, sorted by time (sortEle 0) and
		// descending. The saved first condition replaces these when one exists.
		pageNoCount=1;
		 condition.anew=1;
		 condition.pageNo=1;
		 condition.countPerPage=countPerPage;
		 sort.descended=1;
		 sort.sortEle=0;
		 // The two requests run in parallel with no set order. If the condition list answers
		 // first, the book spinner still holds only the all-books entry until the book list
		 // arrives.
		 RetrieveOfficialPractiseBookList();
		 RetrievePersonScreenConditionsList(true);
		return rootView;
	}
	/**
	 * Also runs right after onCreateView, where getOrUpdateRecord is normally false, so the
	 * start-up load is not doubled.
	 */
	public void onResume(){
		super.onResume();
		if(autoRefresh){
		reFresh(getOrUpdateRecord);
		}
		autoRefresh=true;
	}
	/**
	 * With fresh=false this only clears getOrUpdateRecord. With true it resets paging and sort and
	 * reloads the saved conditions. When a saved condition exists, that reload replaces condition
	 * and sort again, so these defaults last only while none exist.
	 */
	public void  reFresh(boolean fresh){
		if(fresh){
			pageNoCount=1;
			condition.anew=1;
			condition.pageNo=1;
			condition.countPerPage=countPerPage;
			sort.descended=1;
			sort.sortEle=0;
			//重新获取一遍ScreenConditionName
			RetrievePersonScreenConditionsList(true);
		}
	getOrUpdateRecord = false;
	}

	public void addRecordBtnClick(View v) {
		addRecord();
	}

	/**
	 * The book of the current filter is passed on so the add screen can start with it.
	 */
	public void addRecord() {
		Intent intent = new Intent(mContext, AddRecordActivity.class);
		intent.putExtra(AddRecordActivity.FIRST_BOOKID, condition.bookId);
		startActivity(intent);
	}

	// 服务器解析
	public void uploadCard() {
		showSelectUploadMethodDialog(false);
	}

	// 本地解析
	public void parseCardPic() {
		showSelectUploadMethodDialog(true);
	}

	/**
	 * Sends the selected question ids, not the record ids that delete and question-paper actions
	 * use. The progress dialog is cancelled on every callback path, and on success result.Message
	 * is read as the path of the generated file.
	 */
	public void exportSelectedQuestions() {

		if (recordListView.getCount() == 0) {
			mContext.showToastMessage("暂无记录");
		} else {
			List<Long> selectedQnoList = ((RecordListAdapterNew) recordListView
					.getAdapter()).getSelectedQuestionIdList();
			if (selectedQnoList.size() > 0) {
				final ProgressDialog dialog = ProgressDialog.show(mContext,
						null, "正在生成个人练习册", true);
				ServiceApi sApi = new ServiceApi();
				sApi.GeneratePersonalPractiseDoc(token, selectedQnoList,
						new IServiceCompletedListener() {

							@Override
							public void OnServiceSuccessCompleted(Result result) {
								if (result.ResultCode == 0) {
									File f = new File(result.Message);

									showOpenPPDocDialog(f);
									dialog.cancel();
								} else {
									mContext.showToastMessage(result.Message);
									dialog.cancel();
								}
							}

							@Override
							public void OnServiceFailed(int statusCode) {
								mContext.showToastMessage("服务异常" + statusCode);
								dialog.cancel();
							}
						});
			} else {

				mContext.showToastMessage("请先选择若干试题记录");
			}
		}

	}

	/**
	 * Same flow as the selected export, but passes 1 in place of an id list.
	 */
	public void exportAllQuestions() {
		final ProgressDialog dialog = ProgressDialog.show(mContext, null,
				"正在生成个人练习册", true);
		ServiceApi sApi = new ServiceApi();
		sApi.GeneratePersonalPractiseDoc(token, 1,
				new IServiceCompletedListener() {

					@Override
					public void OnServiceSuccessCompleted(Result result) {
						if (result.ResultCode == 0) {
							File f = new File(result.Message);

							showOpenPPDocDialog(f);
							dialog.cancel();
						} else {
							mContext.showToastMessage(result.Message);
							dialog.cancel();
						}
					}

					@Override
					public void OnServiceFailed(int statusCode) {
						mContext.showToastMessage("服务异常" + statusCode);
						dialog.cancel();
					}
				});
	}

	/**
	 * On success it reloads from page 1 through reFresh(true), so the deleted rows disappear along
	 * with any selection.
	 */
	public void batchDeleteRecord() {
		if (recordListView.getCount() == 0) {
			mContext.showToastMessage("暂无记录");
		} else {
			List<Long> selectedQnoList = ((RecordListAdapterNew) recordListView
					.getAdapter()).getSelectedRecordIdList();
			if (selectedQnoList.size() > 0) {

				mContext.showToastMessage("正在删除记录", Toast.LENGTH_SHORT);
				ServiceApi sApi = new ServiceApi();
				sApi.BatchDeleteRecord(token, selectedQnoList,
						new IServiceCompletedListener() {

							@Override
							public void OnServiceSuccessCompleted(Result result) {
								if (result.ResultCode == 0) {
									reFresh(true);
									mContext.showToastMessage("删除成功");

								} else {
									mContext.showToastMessage(result.Message);

								}
							}

							@Override
							public void OnServiceFailed(int statusCode) {
								mContext.showToastMessage("服务异常" + statusCode);
							}
						});
			} else {

				mContext.showToastMessage("请先选择要删除的记录");
			}
		}
	}

	/**
	 * The local-parse codes open the parse screen on the picture. The server-parse codes 100 and
	 * 101 upload the picture to be parsed there and open the parse screen on its result. The
	 * viewer codes 10 and 11 fall through with no action.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE || requestCode == CAPTURE_IMAGE_FROM_GALLERY)
				&& resultCode == Activity.RESULT_OK) {
			// A gallery pick is resolved to a file path, which can be null when the provider gives
			// no path. A camera shot reads the Uri that was stored in requireUploadCardPicUri just
			// before the camera was launched, because the camera writes to that Uri and returns no
			// data of its own.
			File picFile = requestCode == CAPTURE_IMAGE_FROM_GALLERY ? convertGalleryPicUriToFile(data.getData())
					: new File(requireUploadCardPicUri.getPath());
			new ServiceApi().UploadCardPic(token, Arrays.asList(picFile), new IServiceCompletedListener() {
				@Override
				public void OnServiceSuccessCompleted(Result result) {
					if (result.ResultCode == 0) {
						// Static flag on the parse screen, set before the start so that screen can
						// tell it is receiving an uploaded result.
						CardPicParseUnionActivity.PicResultMode = true;
						startActivity(new Intent(mContext, CardPicParseUnionActivity.class)
								.putExtra(CardPicParseUnionActivity.PARSE_RESULT, (CardPicParseResult) result));
						// The host activity is finished once the parse screen has been started.
						mContext.finish();
					} else {
						mContext.showToastMessage(result.Message);
					}
				}

				@Override
				public void OnServiceFailed(int statusCode) {
					mContext.showToastMessage("服务异常" + statusCode);
				}
			});
		}

		if (requestCode == LOCAL_PARSE_TAKE_PHOTO_ACTIVITY_REQUEST_CODE
				&& resultCode == Activity.RESULT_OK) {

			logger.debug(CommonUtil.getCurrentTime() + "\n"
					+ "start CardPicParseUnionActivity");

			Intent intent = new Intent(mContext, CardPicParseUnionActivity.class);
			// The local-parse paths set UploadPicMode, not PicResultMode, and pass a picture Uri
			// rather than a parse result.
			CardPicParseUnionActivity.UploadPicMode = true;
			intent.putExtra(
					CardPicParseUnionActivity.PHOTO_URI,
					requireUploadCardPicUri);
			startActivity(intent);
			mContext.finish();
		}
		if (requestCode == LOCAL_PARSE_CAPTURE_IMAGE_FROM_GALLERY
				&& resultCode == Activity.RESULT_OK) {

			Uri selectedImage = data.getData();
			File picFile = convertGalleryPicUriToFile(selectedImage);

			// With a path, the Uri is built from the bare absolute path, with no scheme. Without
			// one, the gallery's own content Uri is passed on as it is.
			if (picFile != null) {

				Uri tempUri = Uri.parse(picFile.getAbsolutePath());

				logger.debug(CommonUtil.getCurrentTime() + "\n"
						+ "start CardPicParseUnionActivity");

				Intent intent = new Intent(mContext, CardPicParseUnionActivity.class);
				CardPicParseUnionActivity.UploadPicMode = true;
				intent.putExtra(
						CardPicParseUnionActivity.PHOTO_URI,
						tempUri);
				startActivity(intent);
				mContext.finish();

			} else
			{
				Intent intent = new Intent(mContext, CardPicParseUnionActivity.class);
				CardPicParseUnionActivity.UploadPicMode = true;
				intent.putExtra(
						CardPicParseUnionActivity.PHOTO_URI,
						selectedImage);
				startActivity(intent);
				mContext.finish();
			}

		
		}
	
	}

	/**
	 * Ids of 0 or below send no request. On success the row is removed locally and the list
	 * redrawn without a new query.
	 */
	private void deleteQaRecord(long rId) {
		if (rId > 0) {
			ServiceApi sApi = new ServiceApi();
			sApi.DeleteQaRecord(token, rId, new IServiceCompletedListener() {

				@Override
				public void OnServiceSuccessCompleted(Result result) {
					rAdapter.remove(deleteOneRecord);
					rAdapter.notifyDataSetChanged();
					mContext.showToastMessage("删除成功");

				}

				@Override
				public void OnServiceFailed(int statusCode) {
					mContext.showToastMessage("服务异常" + statusCode);
				}
			});
		}
	}

	/**
	 * Starts a new result from whatever condition and sort hold, and replaces the adapter,
	 * dropping any pages loaded before. With filter=true the condition is saved on the server
	 * after the list comes back. The loading label and both refresh spinners are cleared on
	 * success, on error codes and on failure.
	 */
	private void retrieveRecordList(final boolean filter) {
	    //执行刷新
		RefreshView.setText("正在刷新…");
		RefreshView.setVisibility(View.VISIBLE);
		ServiceApi sApi = new ServiceApi();
		sApi.QueryRecordList(token, condition, sort,new IServiceCompletedListener() {

			@Override
			public void OnServiceSuccessCompleted(Result result) {
				if (result.ResultCode == 0) {
					RecordListResult temp = (RecordListResult) result;
					if (temp.RecordList.length > 0) {
						hideNoRecordView();
						// A fresh adapter per query means load-more can only append to the current
						// result.
						rAdapter = new RecordListAdapterNew(mContext,
								R.layout.record_list_item);
						rAdapter.addAll(temp.RecordList);
						recordListView.setAdapter(rAdapter);
						pageNoCount++;

					} else {
				      	// An empty result keeps the old adapter but hides the list behind
				      	// noRecordView.
				      	showNoRecordView();
					}
					if(filter){
					//添加筛选条件
					AddScreenCondition();}
				} else {
					mContext.showToastMessage(result.Message);
				}
				RefreshView.setVisibility(View.GONE);
				refreshableView.setRefreshing(false);
				noRecordView.setRefreshing(false);
			}

			@Override
			public void OnServiceFailed(int statusCode) {
				mContext.showToastMessage("服务异常" + statusCode);
				RefreshView.setVisibility(View.GONE);
				refreshableView.setRefreshing(false);
				noRecordView.setRefreshing(false);
			}
		});
	}
	

	/**
	 * Example: two books give arrays of length 3, with index 0 holding the all-books entry and id
	 * 0, and indexes 1 and 2 holding the books. On failure the arrays keep their earlier content.
	 */
	private void RetrieveOfficialPractiseBookList() {
		ServiceApi sApi = new ServiceApi();

		sApi.RetrieveOfficialPractiseBookList(token,new IServiceCompletedListener() {

					@Override
					public void OnServiceSuccessCompleted(Result result) {

						if (result.ResultCode == 0) {
							OfficialPractiseBook[] books = ((OfficialPractiseBookListResult) result).OfficialPractiseBookList;

							bookFilters = new String[books.length+1];
							bookIdArray = new long[books.length+1];
							bookFilters[0] = "全部";
							bookIdArray[0] = 0;
							for (int i = 0; i < books.length; i++) {
								bookFilters[i + 1] = books[i].BookName;
								bookIdArray[i + 1] = books[i].AutoId;
							}
						} else {
							mContext.showToastMessage(result.Message);
						}
					}

					@Override
					public void OnServiceFailed(int statusCode) {
						mContext.showToastMessage("服务失败" + statusCode);
					}
				});
	}
	/**
	 * Reuses the export layout and relabels its two buttons. Each button runs its action and
	 * closes the dialog.
	 */
	public void showAddToQuestionPaperMethodDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		final View dialogView = mContext.getLayoutInflater().inflate(
				R.layout.view_export_questions_type, null);
		builder.setView(dialogView);
		final AlertDialog dialog = builder.create();

		Button exportAllBtn = (Button) dialogView
				.findViewById(R.id.exportAllBtn);
		Button exportSelectedbtn = (Button) dialogView
				.findViewById(R.id.exportSelectedbtn);
		exportAllBtn.setText("添加全部");
		exportSelectedbtn.setText("添加已选");
		exportAllBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AddToQuestionPaperAll();
				dialog.cancel();
			}
		});

		exportSelectedbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddToQuestionPaperSelected();
				dialog.cancel();
			}
		});

		dialog.show();

	}
	/**
	 * On success it reloads the list through reFresh(true).
	 */
	private void AddToQuestionPaperAll() {
		ServiceApi sApi = new ServiceApi();
		sApi.AddToQuestionPaper(token, 1, null, null, 0, new IServiceCompletedListener() {

					@Override
					public void OnServiceSuccessCompleted(Result result) {
						if (result.ResultCode == 0) {
							mContext.showToastMessage("添加成功 ");
							reFresh(true);
						} else {
							mContext.showToastMessage(result.Message);
						}
					}

					@Override
					public void OnServiceFailed(int statusCode) {
						mContext.showToastMessage("服务异常" + statusCode);
					}
				});
	}
	/**
	 * Sends the selected record ids. An empty list or an empty selection only shows a toast.
	 */
	public void AddToQuestionPaperSelected() {

		if (recordListView.getCount() == 0) {
			mContext.showToastMessage("暂无记录");
		} else {
			List<Long> selectedQnoList = ((RecordListAdapterNew) recordListView
					.getAdapter()).getSelectedRecordIdList();
			if (selectedQnoList.size() > 0) {
				ServiceApi sApi = new ServiceApi();
				sApi.AddToQuestionPaper(token, 0, selectedQnoList, null, 0, new IServiceCompletedListener() {

							@Override
							public void OnServiceSuccessCompleted(Result result) {
								if (result.ResultCode == 0) {
									mContext.showToastMessage("添加成功 ");
									reFresh(true);
								} else {
									mContext.showToastMessage(result.Message);
								}
							}

							@Override
							public void OnServiceFailed(int statusCode) {
								mContext.showToastMessage("服务异常" + statusCode);
							}
						});
			} else {

				mContext.showToastMessage("请先选择要加入组卷夹的记录");
			}
		}

	}
	/**
	 * Opens the file with ACTION_VIEW under request code 10, which onActivityResult does not act
	 * on.
	 */
	private  void tryOpenWordFile(File f)
	{
		
		String  extension=".docx";	
		MimeTypeMap mime = MimeTypeMap.getSingleton();  
        String  type = mime.getMimeTypeFromExtension(extension);  
       
        Intent intent = new Intent();  
            intent.setAction(Intent.ACTION_VIEW);  
            intent.setDataAndType(Uri.fromFile(f),type);  
            startActivityForResult(intent, 10);	
	}
	/**
	 * The MIME type is fixed to application/pdf. The case where no installed app handles the view
	 * intent is caught and shown as a toast. Request code 11 gets no handling on return.
	 */
	private  void tryOpenPdfFile(File f)
	{
		
		String  extension=".pdf";	
		MimeTypeMap mime = MimeTypeMap.getSingleton();  
      mime.getMimeTypeFromExtension(extension);  
      String  type = "application/pdf";
      Intent intent = new Intent();  
            intent.setAction(Intent.ACTION_VIEW);  
            intent.setDataAndType(Uri.fromFile(f),type);  
            try {
            	startActivityForResult(intent, 11);
            } catch (ActivityNotFoundException e) {
            	mContext.showToastMessage("没有可以打开PDF文件的应用");
            }
	}
	/**
	 * Offers to open the generated file, which is always opened as a PDF. Cancel only closes the
	 * dialog.
	 */
	private void showOpenPPDocDialog(final File f) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		builder.setMessage("个人练习册生成完毕，是否打开？");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {

						tryOpenPdfFile(f);	
					}
				}).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User cancelled the dialog
					}
				});

		builder.show();
	}
	/**
	 * Runs the all or the selected export, then closes the dialog.
	 */
	public void showExportQuestionsMethodDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		final View dialogView = mContext.getLayoutInflater().inflate(
				R.layout.view_export_questions_type, null);
		builder.setView(dialogView);
		final AlertDialog dialog = builder.create();

		Button exportAllBtn = (Button) dialogView
				.findViewById(R.id.exportAllBtn);
		Button exportSelectedbtn = (Button) dialogView
				.findViewById(R.id.exportSelectedbtn);
		exportAllBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exportAllQuestions();
				dialog.cancel();
			}
		});

		exportSelectedbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exportSelectedQuestions();
				dialog.cancel();
			}
		});

		dialog.show();

	}


	/**
	 * Lets the user choose camera or gallery for a card picture. Both buttons set
	 * getOrUpdateRecord and clear autoRefresh. The onResume on return therefore skips the reload
	 * once, but the flag stays set for the onResume after that, unless the parse path finishes the
	 * host first.
	 */
	private void showSelectUploadMethodDialog(final boolean localParse) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		final View dialogView = mContext.getLayoutInflater().inflate(
				R.layout.view_select_pic_source, null);
		builder.setView(dialogView);
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		Button takePhotoBtn = (Button) dialogView
				.findViewById(R.id.takePhotoBtn);
		Button galleryBtn = (Button) dialogView.findViewById(R.id.gallery_btn);

		takePhotoBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				logger.debug("image from take photo");

				getOrUpdateRecord = true;

				int requestCode = CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE;
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				if (localParse) {
					requestCode = LOCAL_PARSE_TAKE_PHOTO_ACTIVITY_REQUEST_CODE;
				}

				// create a file to save the image
				requireUploadCardPicUri = PictureEntityBase.CreatePicUri();
				// set the image file name
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						requireUploadCardPicUri);

				startActivityForResult(intent, requestCode);
				autoRefresh=false;
				dialog.cancel();
			}
		});

		galleryBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				logger.debug("image from gallery");

				getOrUpdateRecord = true;

				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
				photoPickerIntent.setType("image/*");

				int requestCode = CAPTURE_IMAGE_FROM_GALLERY;
				if (localParse) {
					requestCode = LOCAL_PARSE_CAPTURE_IMAGE_FROM_GALLERY;
				}

				startActivityForResult(photoPickerIntent, requestCode);
				autoRefresh=false;
				dialog.cancel();
			}
		});

		dialog.show();

	}
	/**
	 * Builds the filter dialog from the current fields, so it reopens with the last choices. The
	 * spinner listeners write those fields as soon as a choice is made, so cancelling keeps them.
	 * condition itself changes only on confirm.
	 */
	private void showFilterDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		
		builder.setTitle("筛选");		
		LayoutInflater inflater = mContext.getLayoutInflater();
		final View dialogView = inflater.inflate(
				R.layout.view_filter, null);	
	final	Spinner timeSpinner=(Spinner)dialogView.findViewById(R.id.time_spinner);
	final LinearLayout timeCustom=(LinearLayout)dialogView.findViewById(R.id.timeCustomView);
	final EditText beginTime=(EditText)dialogView.findViewById(R.id.beginTime);
	final	LinearLayout layout=(LinearLayout)dialogView.findViewById(R.id.bookNameView);
	final LinearLayout sortView=(LinearLayout)dialogView.findViewById(R.id.sortView);
	// The sort section of the shared layout is hidden here, because sorting has its own dialog.
	sortView.setVisibility(View.GONE);
	// Shows the begin date from the last custom confirm or from the last template applied.
	beginTime.setText(beginTimeString);
	beginTime.setOnClickListener(new View.OnClickListener(){

		public void onClick(View arg0) {
			Calendar c = Calendar.getInstance(); 
			 new DatePickerDialog(mContext, 
			       new DatePickerDialog.OnDateSetListener(){
			        public void onDateSet
			        (DatePicker dp, int year, int mounth, int day) {
			     	   // DatePicker months count from 0, hence the +1. Parts are not zero-padded,
			     	   // so day 5 is written as "5".
			     	   beginTime.setText(year+"-"+(mounth+1)+"-"+day);
			        }
			       }, 
			       c.get(Calendar.YEAR), //传入年份
			       c.get(Calendar.MONTH), //传入月份
			       c.get(Calendar.DAY_OF_MONTH) //传入天数
			       ).show();
		  }
	});
	final EditText endTime=(EditText)dialogView.findViewById(R.id.endTime);
	endTime.setText(endTimeString);
	endTime.setOnClickListener(new View.OnClickListener(){

		public void onClick(View arg0) {
			Calendar c = Calendar.getInstance(); 
			 new DatePickerDialog(mContext, 
			       new DatePickerDialog.OnDateSetListener(){
			        public void onDateSet
			        (DatePicker dp, int year, int mounth, int day) {
			        	endTime.setText(""+year+"-"+(mounth+1)+"-"+day);
			        }
			       }, 
			       c.get(Calendar.YEAR), //传入年份
			       c.get(Calendar.MONTH), //传入月份
			       c.get(Calendar.DAY_OF_MONTH) //传入天数
			       ).show();
			
		}
	
	});


		ArrayAdapter<String>  dbFileAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item,
				 timeFilters);		
		dbFileAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		timeSpinner.setAdapter(dbFileAdapter);
		timeSpinner.setSelection(timePosition,true);
		// The spinner's listener is attached only later, so the custom-date row is made visible by
		// hand when the dialog reopens on position 3.
		if(timePosition==3){
			timeCustom.setVisibility(View.VISIBLE);
		}
	timeSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
     {
         // The positions map straight onto timePosition, and only position 3 shows the custom-date
         // row.
         public void onItemSelected(AdapterView<?> parent,View view, int pos, long id) {
 
           if(pos==0){timeCustom.setVisibility(View.GONE);	
           timePosition=0;	
           }
           if(pos==1){timeCustom.setVisibility(View.GONE);
           timePosition=1;	
           }
           if(pos==2){timeCustom.setVisibility(View.GONE);
           timePosition=2;	
           }
           if(pos==3){timeCustom.setVisibility(View.VISIBLE);      
           timePosition=3;	
           };
         }
 
         public void onNothingSelected(AdapterView<?> arg0) {
 
         }
     }); 
	
   //添加选择标记数的Spinner菜单
	
	ArrayAdapter<String>  dbImpAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item,
			 impFilters);		
	dbImpAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	final Spinner minImp=(Spinner)dialogView.findViewById(R.id.minImp);
	minImp.setAdapter(dbImpAdapter);
	// Default position 1 matches the initial min of "1".
	minImp.setSelection(minPosition,true);
	minImp.setOnItemSelectedListener(new OnItemSelectedListener()
    {
        public void onItemSelected(AdapterView<?> parent,View view, int pos, long id) {
          min=impFilters[pos];
          minPosition=pos;
        }

        public void onNothingSelected(AdapterView<?> arg0) {

        }
    }); 
	//添加选择书册的Spinner菜单	
	ArrayAdapter<String>  dbBookNameAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item,
			 bookFilters);		
	dbBookNameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	final Spinner bookNameSpinner=(Spinner)dialogView.findViewById(R.id.bookName_spinner);
	bookNameSpinner.setAdapter(dbBookNameAdapter);
	// bookNamePosition has to stay inside bookFilters. The book list is fetched only in
	// onCreateView, so the arrays don't change while the dialog is open.
	bookNameSpinner.setSelection(bookNamePosition,true);
	bookNameSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
     {
         public void onItemSelected(AdapterView<?> parent,View view, int pos, long id) {
           bookName=bookFilters[pos];
           bookId=bookIdArray[pos];
           bookNamePosition=pos;
         }
 
         public void onNothingSelected(AdapterView<?> arg0) {
 
         }
     }); 
	 final CheckBox good_problem = (CheckBox)dialogView.findViewById(R.id.good_problem);
	 final CheckBox poor_problem = (CheckBox)dialogView.findViewById(R.id.poor_problem);
	 final CheckBox select_ee = (CheckBox)dialogView.findViewById(R.id.select_ee);
	 final CheckBox select_diff = (CheckBox)dialogView.findViewById(R.id.select_diff);
	 final CheckBox select_key = (CheckBox)dialogView.findViewById(R.id.select_key);
	 final CheckBox select_other = (CheckBox)dialogView.findViewById(R.id.select_other);
	 if(isGOOD==1){good_problem.setChecked(true);}
	 else{good_problem.setChecked(false);}
	 if(isPOOR==1){poor_problem.setChecked(true);}
	 else{poor_problem.setChecked(false);}
	 if(isEE==1){select_ee.setChecked(true);}
	 else{select_ee.setChecked(false);}
	 if(isDIFF==1){select_diff.setChecked(true);}
	 else{select_diff.setChecked(false);}
	 if(isKEY==1){select_key.setChecked(true);}
	 else{select_key.setChecked(false);}
	 if(isOTHER==1){select_other.setChecked(true);}
	 else{select_other.setChecked(false);}
	 final	LinearLayout screenTemplateView=(LinearLayout)dialogView.findViewById(R.id.screenTemplateView);
	 final Spinner screenTemplate_spinner=(Spinner)dialogView.findViewById(R.id.screenTemplate_spinner);
	 screenTemplateView.setVisibility(View.VISIBLE);
	 ArrayAdapter<String>  dbScreenTempAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item,
			  ScreenConditionName);		
	 dbScreenTempAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	 screenTemplate_spinner.setAdapter(dbScreenTempAdapter);
	 // Selected before the listener is set, so laying the dialog out applies no template.
	 screenTemplate_spinner.setSelection(0,true);
	 screenTemplate_spinner.setOnItemSelectedListener(new OnItemSelectedListener()
     {
         // Applying a saved template finds its book by id. If no book matches, the book fields and
         // spinner stay as they were. The template's dates go into beginTimeString and
         // endTimeString, but the time choice is reset to all, so those dates only appear in the
         // fields the next time the dialog opens.
         public void onItemSelected(AdapterView<?> parent,View view, int pos, long id) {
           SCNamePosition=pos;
           screenCondition=screenConditionsResult.ScreenConditionList[pos];
           //设置bookName filter
           boolean findBook=false;
           for(int i=0;i<bookIdArray.length;i++){
        if(bookIdArray[i]==screenCondition.condition.bookId){
        	   bookName=bookFilters[i];
               bookId=bookIdArray[i];
               bookNamePosition=i;
               findBook=true;
               break;
        }
           }
           if(findBook){
          
        	   // This selection also runs the book spinner's listener, which writes the same three
        	   // fields again.
        	   bookNameSpinner.setSelection(bookNamePosition,true);    	   
        	   
        
           }
         //设置各筛选条件的值
          
           beginTimeString=screenCondition.condition.beginTime;
           endTimeString=screenCondition.condition.endTime;
           timePosition=0;
           // This also runs the time spinner's listener, which hides the custom-date row.
           timeSpinner.setSelection(timePosition,true);
          
          
          // Each reason bit sets one flag and its checkbox. Example: a reason of 40 is 32+8, which
          // checks good_problem and select_ee and clears the other four.
          if((screenCondition.condition.reason&32)==32){
        	  isGOOD=1;
   
         	  good_problem.setChecked(true);
          }
          else{
        	  isGOOD=0;
            	  good_problem.setChecked(false);
               }
          if((screenCondition.condition.reason&16)==16){
        	  isPOOR=1;
             	  poor_problem.setChecked(true);
          }
          else{
        	  isPOOR=0;
            	  poor_problem.setChecked(false);
               }
          if((screenCondition.condition.reason&8)==8){
        	  isEE=1;
             	  select_ee.setChecked(true);
          }
          else{
        	  isEE=0;
            	  select_ee.setChecked(false);
               }
          if((screenCondition.condition.reason&4)==4){
        	  isDIFF=1;
             	  select_diff.setChecked(true);
          }
          else{
        	  isDIFF=0;
            	  select_diff.setChecked(false);
               }
          if((screenCondition.condition.reason&2)==2){
        	  isKEY=1;
             	  select_key.setChecked(true);
          }
          else{
        	  isKEY=0;
            	  select_key.setChecked(false);
               }
          if((screenCondition.condition.reason&1)==1){
        	  isOTHER=1;
             	  select_other.setChecked(true);
          }
          else{
        	  isOTHER=0;
            	  select_other.setChecked(false);
               }
         
         
         }
 
         public void onNothingSelected(AdapterView<?> arg0) {
       
         }
     }); 
		
		builder.setView(dialogView);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id) {
          	// Rebuilds the reason bit mask from the checkboxes, the reverse of the template
          	// decoding. Example: good_problem and select_key checked give 32+2 = 34.
          	int genReason=0;
         
          	if(good_problem.isChecked()){      		  
          	  genReason+=32; 
          	isGOOD=1;
          	}
          	else{
          	isGOOD=0;
          		}
          	 if(poor_problem.isChecked()){      		  
           	  genReason+=16; 
             	isPOOR=1;
           	}
           	else{
           	isPOOR=0;
           		}
           	 if(select_ee.isChecked()){      		  
              	  genReason+=8;   
                	isEE=1;
              	}
              else{
              isEE=0;
              		}
           	 if(select_diff.isChecked()){      		  
               	  genReason+=4;   
                 	isDIFF=1;
               	}
               else{
               isDIFF=0;
               		}
           	 if(select_key.isChecked()){      		  
               	  genReason+=2;   
                 	isKEY=1;
               	}
               else{
               isKEY=0;
               		}
           	 if(select_other.isChecked()){      		  
                	  genReason+=1;   
                	  isOTHER=1;
                	}
                else{
                 isOTHER=0;
                		}
            // All four time branches reset paging to a new first page and copy the reason, the
            // minimum and maximum, the book and orgType 0. They differ only in beginTime and
            // endTime.
            if(timePosition==0){
            	pageNoCount=1;
           		 condition.anew=1;
           		 condition.pageNo=1;
           		 condition.countPerPage=countPerPage;
           		 condition.beginTime=null;
           		 condition.endTime=null;
           		 condition.reason=genReason;
               	 // impFilters holds only digit strings and max starts as "0", so these parses
               	 // cannot throw.
               	 condition.minImp=Integer.parseInt(min);
              	 condition.maxImp=Integer.parseInt(max);
              	 condition.bookId=bookId;
           		 condition.orgType=0;
           	
               	}
            if(timePosition==1){
            	Calendar c = Calendar.getInstance();  
            	// The start is today minus 7 days, formatted as yyyy-MM-dd, with no end bound.
            	c.add(Calendar.DATE, -7);
            	SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            	String date=sDateFormat.format(c.getTime());
               	pageNoCount=1;
               	 condition.anew=1;
               	 condition.pageNo=1;
               	 condition.countPerPage=countPerPage;
               	 condition.beginTime=date;
               	 condition.endTime=null;
               	 condition.reason=genReason;
                 	 condition.minImp=Integer.parseInt(min);
                	 condition.maxImp=Integer.parseInt(max);
                	 condition.bookId=bookId;
               	 condition.orgType=0;
                	}
            if(timePosition==2){
            	Calendar c = Calendar.getInstance(); 
            	// The same as the one-week case, but going 30 days back.
            	c.add(Calendar.DATE, -30);
            	SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            	String date=sDateFormat.format(c.getTime());            
               	pageNoCount=1;
               	 condition.anew=1;
               	 condition.pageNo=1;
               	 condition.countPerPage=countPerPage;
               	 condition.beginTime=date;
               	 condition.endTime=null;
               	 condition.reason=genReason;
                 	 condition.minImp=Integer.parseInt(min);
                	 condition.maxImp=Integer.parseInt(max);
                	 condition.bookId=bookId;
               	 condition.orgType=0;
                	}
            if(timePosition==3){
            	// The custom dates are kept in the fields so the dialog shows them again next
            	// time. They are sent in exactly the text form the date pickers wrote.
            	beginTimeString=beginTime.getText().toString();
            	endTimeString=endTime.getText().toString();
            
               	pageNoCount=1;
               	 condition.anew=1;
               	 condition.pageNo=1;
               	 condition.countPerPage=countPerPage;
               	 condition.beginTime=beginTimeString;
               	 condition.endTime=endTimeString;
               	 condition.reason=genReason;
                 	 condition.minImp=Integer.parseInt(min);
                	 condition.maxImp=Integer.parseInt(max);
                	 condition.bookId=bookId;
               	 condition.orgType=0;
                	}
				
           // The filter button shows the chosen book name, after a carriage-return prefix.
           filterBtn.setText("\r"+bookName);
           // true makes the query save this condition on the server after it returns.
           retrieveRecordList(true);
           	}
        }).setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id){
                 // nothing
            }
        
        });
		AlertDialog dialog = builder.create();
		dialog.show();

	}
	/**
	 * Exactly one of noRecordView and the list is visible at a time. These two methods are the
	 * only places that toggle them.
	 */
	private void showNoRecordView() {
		noRecordView.setVisibility(View.VISIBLE);
		recordListView.setVisibility(View.GONE);
	}

	private void hideNoRecordView() {
		noRecordView.setVisibility(View.GONE);
		recordListView.setVisibility(View.VISIBLE);
	}

	/**
	 * Reads only the first row's DATA column and closes the cursor before returning. A null cursor,
	 * a missing DATA column or no row gives null, which sends the caller to its Uri fallback.
	 */
	private File convertGalleryPicUriToFile(Uri imgUri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = mContext.getContentResolver().query(imgUri, projection,
				null, null, null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			// A null string here comes from either a missing column or an empty cursor.
			String s = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
			cursor.close();

			// providers without a file path give null; the caller falls back to the Uri
			return s != null ? new File(s) : null;
		} else {
			return null;
		}
	}
	/**
	 * Refreshes the names for the template spinner. With first=true it also adopts the first saved
	 * condition and sort as the live objects and queries with them. Passing false to
	 * retrieveRecordList keeps that query from saving the just-loaded condition again. With no
	 * saved conditions it queries nothing and shows the empty view.
	 */
	private void RetrievePersonScreenConditionsList(final boolean first) {
		ServiceApi sApi = new ServiceApi();
		sApi.RetrievePersonScreenConditionsList(token,new IServiceCompletedListener() {

					@Override
					public void OnServiceSuccessCompleted(Result result) {
					
						if (result.ResultCode == 0) {
							 screenConditionsResult =(ScreenConditionsResult) result;
							 ScreenConditionName = new String[screenConditionsResult.ScreenConditionList.length];
							for (int i = 0; i < ScreenConditionName.length; i++) {
								ScreenConditionName[i]=screenConditionsResult.ScreenConditionList[i].RelatedBookName;
							}
							if(first){
								///默认第一个筛选条件
								if(screenConditionsResult.ScreenConditionList.length>0){
								// Reference assignment, so condition and sort become the saved
								// objects inside screenConditionsResult.
								condition=screenConditionsResult.ScreenConditionList[0].condition;
								sort=screenConditionsResult.ScreenConditionList[0].sort;
						      	filterBtn.setText("\r"+ScreenConditionName[0]);
						      	// The sort button shows the adopted key and direction. The
						      	// matching remembered direction is updated, so the sort dialog's
						      	// arrows agree with it.
						      	if(sort.descended==0){sort_btn.setCompoundDrawables(null, null, img_up, null);}
						         else{ sort_btn.setCompoundDrawables(null, null, img_down, null);}
								if(sort.sortEle==1){
									 sort_btn.setText("记录次数");
										desOfCount=sort.descended;
								}
								else if(sort.sortEle==4){
									 sort_btn.setText("题目编号");
										desOfQuestionNo=sort.descended;
								}
								else{
									// Any key other than 1 or 4 is normalised to 0, the time key,
									// so the three sort buttons cover every case.
									sort.sortEle=0;
									 sort_btn.setText("记录时间");
										desOfTime=sort.descended;
								}
						      	retrieveRecordList(false);
								}
								else {
									showNoRecordView();
									refreshableView.setRefreshing(false);
									noRecordView.setRefreshing(false);
								}
							}
						}else{
							// Error codes and failures clear both refresh spinners here, because
							// no list query follows.
							mContext.showToastMessage(result.Message);
							refreshableView.setRefreshing(false);
							noRecordView.setRefreshing(false);
						}
					
					}

					@Override
					public void OnServiceFailed(int statusCode) {
						mContext.showToastMessage("服务异常" + statusCode);
						refreshableView.setRefreshing(false);
						noRecordView.setRefreshing(false);
					}
		});
	}
	
	/**
	 * Saves the current condition and sort on the server. On success it reloads the names with
	 * first=false, so the new entry shows in the template spinner without replacing the live
	 * condition.
	 */
	private void AddScreenCondition() {
        ServiceApi sApi = new ServiceApi();
        sApi.AddScreenConditions(token,0L,null,condition,sort,markNumberArray,new IServiceCompletedListener() {

			@Override
			public void OnServiceSuccessCompleted(Result result) {
			
				if(result.ResultCode==0){
					// update screencondition
					RetrievePersonScreenConditionsList(false);
				}
				else{
					mContext.showToastMessage(result.Message);
				}
			}

			@Override
			public void OnServiceFailed(int statusCode) {
				mContext.showToastMessage("服务异常" + statusCode);
			}
		});
	}
	/**
	 * Each key button flips the direction when it is already the active key. Otherwise it switches
	 * to that key with the key's remembered direction. Example: with time descending (1), tapping
	 * time gives ascending (0), and then tapping count with desOfCount 0 gives count ascending.
	 * Every choice restarts at page 1 and saves the condition through retrieveRecordList(true).
	 */
	private void showSortDialog(View view) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);		
		final View dialogView = mContext.getLayoutInflater().inflate(R.layout.view_sort_ele, null);	
		builder.setView(dialogView);
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		
		Button timeBtn=(Button)dialogView.findViewById(R.id.timeBtn);
		Button countBtn=(Button)dialogView.findViewById(R.id.countBtn);
		 Button questionNoBtn=(Button)dialogView.findViewById(R.id.questionNoBtn);
		 // The arrows show each key's remembered direction, not only the active key's.
		 if(desOfTime==0){timeBtn.setCompoundDrawables(null, null, img_up, null);}
         else{ timeBtn.setCompoundDrawables(null, null, img_down, null);}
         if(desOfCount==0){countBtn.setCompoundDrawables(null, null, img_up, null);}
         else{ countBtn.setCompoundDrawables(null, null, img_down, null);}
         if(desOfQuestionNo==0){questionNoBtn.setCompoundDrawables(null, null, img_up, null);}
         else{ questionNoBtn.setCompoundDrawables(null, null, img_down, null);}
        timeBtn.setOnClickListener(new View.OnClickListener() {		
        	public void onClick(View v) {
        		if(sort.sortEle==0){
        			if(desOfTime==0){
        				sort.descended=1;		    		  
        			       }
        			else{
        				sort.descended=0;
        			}
        		}
        		else{
        			sort.sortEle=0;
        			sort.descended=desOfTime;
        		}
        		desOfTime=sort.descended;
        		sort_btn.setText("记录时间");
             	if(sort.descended==0){sort_btn.setCompoundDrawables(null, null, img_up, null);}
                else{ sort_btn.setCompoundDrawables(null, null, img_down, null);}
               	pageNoCount=1;
                 condition.anew=1;
                 condition.pageNo=1;
                 condition.countPerPage=countPerPage;
               retrieveRecordList(true);
				dialog.cancel();
			}
		}
		);
		countBtn.setOnClickListener(new View.OnClickListener() {		
        	public void onClick(View v) {
        		// Key 1 is the count sort. The toggle logic is the same as for time.
        		if(sort.sortEle==1){
        			if(desOfCount==0){
        				sort.descended=1;
        				}
        			else{
        				sort.descended=0;
        			}
        		}
        		else{
        			sort.sortEle=1;  
        			sort.descended=desOfCount;
        		}  		
           		sort_btn.setText("记录次数");
           		desOfCount=sort.descended;
             	if(sort.descended==0){sort_btn.setCompoundDrawables(null, null, img_up, null);}
                else{ sort_btn.setCompoundDrawables(null, null, img_down, null);}
               	pageNoCount=1;
                 condition.anew=1;
                 condition.pageNo=1;
                 condition.countPerPage=countPerPage;
               retrieveRecordList(true);
				dialog.cancel();
			}
		}
		);
		questionNoBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				
        		// Key 4 is the question-number sort, handled the same way as the other two.
        		if(sort.sortEle==4){
        			if(desOfQuestionNo==0){
        				sort.descended=1;
        				}
        			else{
        				sort.descended=0;
        			}
        			}
        		else{
        			sort.sortEle=4;  
        			sort.descended=desOfQuestionNo;
        		}  		
           		sort_btn.setText("题目编号");
           		desOfQuestionNo=sort.descended;
             	if(sort.descended==0){sort_btn.setCompoundDrawables(null, null, img_up, null);}
                else{ sort_btn.setCompoundDrawables(null, null, img_down, null);}
            	pageNoCount=1;
                 condition.anew=1;
                 condition.pageNo=1;
                 condition.countPerPage=countPerPage;
              retrieveRecordList(true);
				dialog.cancel();
			}
		}
		);
		
		dialog.show();
		
	}
}
