/*
 * Shows the records of one class, picked by the class id and name passed in the intent, and lets a
 * role-1 user filter them, drill into them, add them to a question paper and export them as a
 * practice document. For role 1, reFreshClassRecords fetches the saved screen conditions, applies
 * the first one and queries records through ServiceApi.QueryClassRecordList; other roles instead
 * get the saved conditions themselves as the list rows. The fields condition, sort,
 * markNumberArray, RecordCount and StudentCount form the query state that every record query
 * sends, and the filter dialog, the saved-condition dialogs, row clicks and paging all change it
 * before calling retrieveRecordList. Row clicks step the level in condition.orgType from 2 (books)
 * to 1 (trains) to 0 (questions), and only level 0 pages further on scroll. Every server call is
 * asynchronous and ends in a listener that updates the views.
 */
package com.fensanix;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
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

import com.fensanix.adapter.ClassRecordListAdapter;
import com.fensanix.adapter.ScreenConditionsAdapter;
import com.fensanix.entity.OfficialPractiseBook;
import com.fensanix.entity.QaClassRecord;
import com.fensanix.entity.ScreenCondition;
import com.fensanix.service.ClassRecordListResult;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.OfficialPractiseBookListResult;
import com.fensanix.service.QueryRecordCondition;
import com.fensanix.service.Result;
import com.fensanix.service.ScreenConditionsResult;
import com.fensanix.service.ServiceApi;
import com.fensanix.service.SortManner;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class ClassRecordListActivity extends HyActivityBase {
	/**
	 * Intent extra keys for the class id and title; the id is also passed on under CURRENT_CLASS
	 * to the book management and member screens.
	 */
	public static final String CURRENT_CLASS = "COM.QASSIT.CLASS";
	public static final String CURRENT_CLASS_NAME = "COM.QASSIT.CLASSNAME";
	public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	public static final int CAPTURE_IMAGE_FROM_GALLERY = 101;
	public static final int LOCAL_PARSE_TAKE_PHOTO_ACTIVITY_REQUEST_CODE = 102;
	public static final int LOCAL_PARSE_CAPTURE_IMAGE_FROM_GALLERY = 103;
	private String token;
	private long class_AutoId;
	private String className;
	private ListView recordListView;
	private int currentUserRole;
	/**
	 * Page size written into condition.countPerPage before each fresh query and before each scroll
	 * page.
	 */
	private final int countPerPage = 10;

	/**
	 * Index 3 is the custom range that shows the begin/end date views; the filter dialog hides the
	 * time row, and its confirm button acts only while this index is 0.
	 */
	private String[] timeFilters = new String[]{"全部","最近一周","最近一月","自定义"};
	/**
	 * Importance levels; the minimum comes from a spinner over this array, while the maximum stays
	 * "10", and both are parsed with Integer.parseInt on confirm.
	 */
	private String[] impFilters = new String[]{"1","2","3","4","5","6","7","8","9","10"};
	/**
	 * Book names for the filter spinner, rebuilt from the book list response; entry 0 "全部" pairs
	 * with id 0 in bookIdArray and means no book filter.
	 */
	private String[] bookFilters = new String[]{"全部"};
	/**
	 * Built on each filter dialog open as "全部" plus "1" to "41", so a train number equals its
	 * spinner position.
	 */
	private String[] trainFilters;
	/**
	 * Positions 0 to 5 set sort.sortEle 2 with reasonValue 8, 4, 2, 32, 16, 1; position 6 sets
	 * sortEle 3 with reasonValue 0. The template listener maps those values back to positions.
	 */
	private String[] sortBasisFilters = new String[]{"错题","难点","重点","点赞","印错","其他","训练号"};
	/**
	 * The chosen position is copied straight into sort.descended, so 0 and 1 are the only values
	 * this dialog produces.
	 */
	private String[] orderFilters = new String[]{"正序","倒序"};
	private TextView noRecordView;
	private TextView RefreshView;
	private Button filterBtn;
	private Spinner ScreenConditionSpinner;
	private TextView ScreenConditionView;
	private String[] ScreenConditionName;
	private boolean autoRefresh = true;
	private ClassRecordListAdapter rAdapter;
	/**
	 * Query state sent with every record query. Saved conditions can replace these objects
	 * outright, after which changes made here also write into that saved entry.
	 */
	private QueryRecordCondition condition = new QueryRecordCondition();
	private SortManner sort = new SortManner();
	/**
	 * Both come from the filter dialog's number fields and are passed to each record query,
	 * including scroll pages.
	 */
	private long RecordCount;
	private long StudentCount;
	/**
	 * Next page number to request. Fresh queries reset it to 1 and each non-empty response adds 1:
	 * a first query fills page 1 and sets 2, and the next scroll loads page 2 and sets 3.
	 */
	private int pageNoCount = 1;

	//筛选条件
	private String beginTimeString, endTimeString;
	private int timePosition;
	private String min = "1", max = "10";
	private int minPosition = 0;
	private long bookId;
	private String bookName = "全部";
	private String trainNo = "全部";
	private int trainNoPosition;
	/**
	 * Default 6 is the train-number sort, matching the sortEle 3 that reFreshClassRecords sets.
	 */
	private int sortBasisPosition = 6;

	/**
	 * is_divPage is true while the last row is on screen; is_loadingPage stays true from a scroll
	 * request until its callback, so pages do not overlap.
	 */
	private boolean is_divPage;
	private boolean is_loadingPage;
	private ScreenConditionsResult screenConditionsResult;
	private ScreenCondition screenCondition;
	private int orderPosition;
	private int bookNamePosition;
	/**
	 * Mirror condition.orgType for the filter dialog: 0 questions, 1 trains, 2 books. Default 2
	 * matches the level reFreshClassRecords starts at.
	 */
	private String orgName = "书卷";
	private int orgPosition = 2;
	/**
	 * Parallel to bookFilters: the id at index i belongs to the name at index i.
	 */
	private long[] bookIdArray = new long[]{0};
	/**
	 * Last text typed into the dialog's mark-number and student-count fields, put back when a
	 * template is picked.
	 */
	private String markNumberString = "1";
	private String StudentCountString = "1";
	/**
	 * One slot per reason bit: slot 0 for bit 1, then 2, 4, 8, 16, and slot 5 for bit 32. Each
	 * checked reason holds the entered count and each unchecked one holds 0.
	 */
	private long[] markNumberArray = new long[6];
	/**
	 * 1 or 0 per reason checkbox, so the dialog can restore its boxes when reopened.
	 */
	private int isGOOD, isPOOR, isEE, isDIFF, isKEY, isOTHER;
	/**
	 * Set in onCreateOptionsMenu. Row clicks, the filter confirm and the first template load all
	 * call getItem on it, so the menu must already exist when they run.
	 */
	private Menu mMenu;
	/**
	 * Position of the chosen template in the filter dialog; reset to 0 on each full refresh.
	 */
	private int SCNamePosition;
	/**
	 * Static, so it can be set while this screen is in the background; onResume reloads once when
	 * it is true and then clears it.
	 */
	public static boolean ReFresh = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_recordlist);
		// The token goes into every ServiceApi call made by this screen.
		token = getToken();
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_chevron_left);
		currentUserRole = getRole();
		// A missing extra gives class id 0, which is still sent to the server as is.
		class_AutoId = getIntent().getLongExtra(CURRENT_CLASS, 0);
		className = getIntent().getStringExtra(CURRENT_CLASS_NAME); 
		setTitle(className);
		noRecordView = (TextView)findViewById(R.id.noReocrdView);
		RefreshView = (TextView)findViewById(R.id.RefreshView);
		
		filterBtn = (Button)findViewById(R.id.filter_btn);
		recordListView = (ListView)findViewById(R.id.record_list);
		// Only role 1 reacts to clicks, since other roles list saved conditions instead of
		// records.
		recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				if (currentUserRole == 1) {
					QaClassRecord record = (QaClassRecord)recordListView.getAdapter().getItem(position);
					// Resets paging so the next query starts again at page 1 as a fresh query.
					condition.anew = 1;
					condition.pageNo = 1;
					condition.countPerPage = countPerPage;
					// The three tests run in order 0, 1, 2 on the changing orgType, so each click
					// moves down one level. At level 2 the branch sets 1, but the level-1 test has
					// already run; at level 1 it sets 0 after the level-0 test.
					if(condition.orgType == 0){
						// At question level a row is a single record, so it opens the detail
						// screen with the record as a Serializable extra.
						Intent intent = new Intent(ClassRecordListActivity.this, RecordAndMarkDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable(RecordAndMarkDetailActivity.CURRENT_RECORD, record);
						intent.putExtras(bundle);
						startActivity(intent);
					}
					if (condition.orgType == 1) {
						// 从训练号列表点击某个训练号后，就需要更新查询条件
						condition.orgType = 0;
						// At train level CollectionValue is the train number; trainNo keeps it as
						// text so the filter dialog can preselect it.
						condition.trainNo = record.CollectionValue;
						trainNo = String.valueOf(record.CollectionValue);
						orgName = "习题";
						orgPosition = 0;
						pageNoCount = 1;
						// The first menu item is offered only at question level, as in the filter
						// confirm.
						mMenu.getItem(0).setVisible(true);
						mMenu.getItem(0).setEnabled(true);
						retrieveRecordList(false);
					}
					// 如果是练题那个根据书卷ID把对应的章节取出来显示
					if (condition.orgType == 2) {
						condition.orgType = 1;
						// At book level CollectionValue is the book id; clearing trainNo shows
						// every train of that book.
						condition.trainNo = 0;
						condition.bookId = record.CollectionValue;
						orgName = "训练";
						orgPosition = 1;
						pageNoCount = 1;
						retrieveRecordList(false);
					}
				}
			}
		});
		recordListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only when scrolling stops with the last row on screen and no page is
				// still on its way.
				if (is_divPage && !is_loadingPage && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Only the question-level list pages; higher levels show a single response.
					if (condition.orgType == 0) {
						is_loadingPage = true;
						RefreshView.setText("加载中…");
						RefreshView.setVisibility(View.VISIBLE);
						// Paging request: anew is 0 here while every fresh query uses 1, and
						// pageNo is the next page still missing.
						condition.anew = 0;
						condition.pageNo = pageNoCount;
						condition.countPerPage = countPerPage;
						ServiceApi sApi = new ServiceApi();
						// Sends the same condition, sort and counts as the first page, so later
						// pages follow the active filter.
						sApi.QueryClassRecordList(token, class_AutoId, condition, sort, markNumberArray, RecordCount, StudentCount, new IServiceCompletedListener() {
							@Override
							public void OnServiceSuccessCompleted(Result _result) {
								is_loadingPage = false;
								switch (_result.ResultCode) {
								case 0:
									ClassRecordListResult result = (ClassRecordListResult) _result;
									if (result.ClassRecordList.length > 0) {
										hideNoRecordView();
										// Appends to the adapter that retrieveRecordList built,
										// keeping the rows already loaded.
										rAdapter.addAll(result.ClassRecordList);
										rAdapter.notifyDataSetChanged();
										pageNoCount = pageNoCount + 1;
										RefreshView.setVisibility(View.GONE);//可刷新内容后就不显示了
									} else {
										// With an empty page pageNoCount does not move, so a later
										// scroll asks for that page again.
										showToastMessage("没有更多的内容", Toast.LENGTH_SHORT);
										RefreshView.setVisibility(View.GONE);//可刷新内容后就不显示了
									}
									break;
					
								default:
									showToastMessage(_result.Message);
									break;
								}
							}

							@Override
							public void OnServiceFailed(int statusCode) {
								// Clearing the flag lets the next idle scroll try again.
								is_loadingPage = false;
								showToastMessage("服务异常" + statusCode);
							}
						});
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// True when the last row is visible, e.g. first 5 plus 5 visible equals a total of
				// 10.
				is_divPage = (firstVisibleItem + visibleItemCount == totalItemCount);
			}
		});
		filterBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Needs the screen condition list to have arrived. Until then the button does
				// nothing.
				if(screenConditionsResult != null && screenConditionsResult.ScreenConditionList!=null){
					if(screenConditionsResult.ScreenConditionList.length> 0){
						showFilterDialog();
					}  else {
						showToastMessage("请先添加班级书册！");
					}
				}
			}
		});
		
		// Initial load; onResume repeats it only when ReFresh is set.
		reFreshClassRecords();
	}
	@Override
	public void onResume() {
		super.onResume();
		if(ReFresh){
			reFreshClassRecords();
			ReFresh = false;
		}
	}
	private void reFreshClassRecords() {
		// Returns to the book level with page 1, sort by train number and ascending order before
		// any data arrives.
		pageNoCount = 1;
		SCNamePosition = 0;
		condition.anew = 1;
		condition.pageNo = 1;
		condition.countPerPage = countPerPage;
		condition.orgType = 2;
		sort.descended = 0;
		sort.sortEle = 3;
		if (currentUserRole == 1) {
			// Passing true makes the template load apply the first template and query records; the
			// book list runs in parallel and only fills the filter spinner.
			RetrieveScreenConditionsListForArray(true);

			//班级书册筛选使用
			RetrieveOfficialPractiseBookList();

		} else {
			// Other roles get no filter; the list shows the class's saved conditions instead.
			filterBtn.setVisibility(View.GONE);
			RetrieveScreenConditionsListForStudent();
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mMenu = menu;
		getMenuInflater().inflate(R.menu.class_record_list, menu);
		// The first item stays hidden until the list reaches question level; role 0 also loses the
		// second item.
		mMenu.getItem(0).setVisible(false);
		mMenu.getItem(0).setEnabled(false);
		if (currentUserRole == 0) {
			mMenu.getItem(1).setVisible(false);
			mMenu.getItem(1).setEnabled(false);
		}
		// Only role 1 sees statistic rows to export; other roles' lists hold screen conditions.
		mMenu.findItem(R.id.exportPractiseDoc).setVisible(currentUserRole == 1);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes the screen with a slide-out animation; every item, handled or not, is then
		// passed to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	        break;
		case R.id.addToPersonalCollection:
			showAddToQuestionPaperMethodDialog();
			break;
			//班级书册管理
		case R.id.manageClassBooks:
			Intent manage = new Intent(ClassRecordListActivity.this, ClassBooksManageActivity.class);
			manage.putExtra(CURRENT_CLASS, class_AutoId);
			startActivity(manage);
			break;
		case R.id.screenConditions:
			showScreenConditionListDialog();
			break;
		case R.id.checkMember:
			Intent intent = new Intent(ClassRecordListActivity.this, MemberListActivity.class);
			intent.putExtra(CURRENT_CLASS, class_AutoId);
			startActivity(intent);
			break;
		case R.id.exportPractiseDoc:
			showExportQuestionsMethodDialog();
			break;
		default:
			break;
		}

	return super.onOptionsItemSelected(item);
	}
	public void showAddToQuestionPaperMethodDialog(){
        // Reuses the export layout with its buttons relabelled to "add all" and "add selected".
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = this.getLayoutInflater().inflate(R.layout.view_export_questions_type, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
    	Button exportAllBtn = (Button)dialogView.findViewById(R.id.exportAllBtn);
    	Button exportSelectedbtn=(Button)dialogView.findViewById(R.id.exportSelectedbtn);
    	exportAllBtn.setText("添加全部");
    	exportSelectedbtn.setText("添加已选");
    	exportAllBtn.setOnClickListener(new View.OnClickListener() {
		public void onClick(View view) {
			AddToQuestionPaperAll();
			dialog.cancel();
		}
	});
	exportSelectedbtn.setOnClickListener(new View.OnClickListener() {
		public void onClick(View view) {
			AddToQuestionPaperSelected();
			dialog.cancel();
		}
	});
    	dialog.show();
	}
	private void AddToQuestionPaperAll() {
		ServiceApi sApi = new ServiceApi();
		// Mode 2 with null lists adds everything; on success the current query reloads from page 1
		// without saving a template.
		sApi.AddToQuestionPaper(token, 2, null, null, 0, new IServiceCompletedListener(){
			@Override
			public void OnServiceSuccessCompleted(Result result) {
				showToastMessage("添加成功 ");
				pageNoCount = 1;
				condition.anew = 1;
				condition.pageNo = 1;
				retrieveRecordList(false);
			}
			@Override
			public void OnServiceFailed(int statusCode) {
				showToastMessage("服务异常" + statusCode);
			}
		});
	}
	private void AddToQuestionPaperSelected() {
		// An empty list has nothing to pick, so no request is sent.
		if (recordListView.getCount() == 0) {
			showToastMessage("暂无记录");
		} else {
			// Uses the question ids checked in the record adapter; with none checked the user is
			// prompted instead.
			final List<Long> selectedQnoList = ((ClassRecordListAdapter)recordListView.getAdapter()).getSelectedQuestionIdList();
			if (selectedQnoList.size() > 0) {
				ServiceApi sApi = new ServiceApi();
				// Mode 0 with the id list adds only the checked questions.
				sApi.AddToQuestionPaper(token, 0, null, selectedQnoList, 0, new IServiceCompletedListener(){
					@Override
					public void OnServiceSuccessCompleted(Result result) {
						showToastMessage("添加成功 ");
						pageNoCount = 1;
						condition.anew = 1;
						condition.pageNo = 1;
						retrieveRecordList(false);
					}
					@Override
					public void OnServiceFailed(int statusCode) {
						showToastMessage("服务异常" + statusCode);
					}
				});
			} else {
				showToastMessage("请先选择若干试题记录");
			}
		}
	}
	public void showExportQuestionsMethodDialog(){
		// At question level the user picks all or selected questions; at book or train level the
		// checked statistic rows are exported directly.
		if (orgPosition == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        View dialogView = this.getLayoutInflater().inflate(R.layout.view_export_questions_type, null);
	        builder.setView(dialogView);
	        final AlertDialog dialog = builder.create();
	    	Button exportAllBtn = (Button)dialogView.findViewById(R.id.exportAllBtn);
	    	Button exportSelectedbtn=(Button)dialogView.findViewById(R.id.exportSelectedbtn);
	    	exportAllBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					exportAllQuestions();
					dialog.cancel();
				}
			});
			exportSelectedbtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					exportSelectedQuestions();
					dialog.cancel();
				}
			});
	        dialog.show();
		} else {
			exportStatisticQuestionPractiseDoc();
		}
	}
	public void exportStatisticQuestionPractiseDoc(){
		if (recordListView.getCount() == 0) {
			showToastMessage("暂无记录");
		} else {
			// Statistic rows carry their own ids, read through a separate adapter method, and
			// orgPosition tells the server which level they come from.
			final List<Long> selectedQnoList = ((ClassRecordListAdapter)recordListView.getAdapter()).getSelectedStatisticQuestionIdList();
			if (selectedQnoList.size() > 0) {
				// Indeterminate progress dialog; success, error code and failure each cancel it.
				final ProgressDialog dialog = ProgressDialog.show(this, null, "正在生成个人练习册", true);
				ServiceApi sApi = new ServiceApi();
				sApi.GenerateStatisticQuestionPractiseDoc(token, selectedQnoList, orgPosition, 0, new IServiceCompletedListener(){

					@Override
					public void OnServiceSuccessCompleted(Result result) {
						if (result.ResultCode == 0) {
							// On code 0 Message holds the path of the generated file, which is
							// then offered for opening.
							File f = new File(result.Message);
							showOpenPPDocDialog(f);
							dialog.cancel();
						} else {
							showToastMessage(result.Message);
							dialog.cancel();
						}
					}

					@Override
					public void OnServiceFailed(int statusCode) {
						showToastMessage("服务异常" + statusCode);
						dialog.cancel();
					}
				});	
			}
			else{
				showToastMessage("请先选择若干试题记录");
			}
		}
	} 
	public void exportAllQuestions() {
		final ProgressDialog dialog = ProgressDialog.show(this, null, "正在生成个人练习册", true);
		ServiceApi sApi = new ServiceApi();
		// Mode 2 exports every question without a list, like the add-all call.
		sApi.GeneratePersonalPractiseDoc(token, 2, new IServiceCompletedListener(){

			@Override
			public void OnServiceSuccessCompleted(Result result) {
				if (result.ResultCode == 0) {
					File f = new File(result.Message);
					showOpenPPDocDialog(f);
					dialog.cancel();
				} else {
					showToastMessage(result.Message);
					dialog.cancel();
				}
			}

			@Override
			public void OnServiceFailed(int statusCode) {
				showToastMessage("服务异常" + statusCode);
				dialog.cancel();
			}
		});	
	}
	public void exportSelectedQuestions() {
		if (recordListView.getCount() == 0) {
			showToastMessage("暂无记录");
		} else {
			final List<Long> selectedQnoList = ((ClassRecordListAdapter)recordListView.getAdapter()).getSelectedQuestionIdList();
			if (selectedQnoList.size() > 0) {
				final ProgressDialog dialog = ProgressDialog.show(this, null, "正在生成个人练习册", true);
				ServiceApi sApi = new ServiceApi();
				// Passing the id list instead of a mode exports only the checked questions.
				sApi.GeneratePersonalPractiseDoc(token, selectedQnoList, new IServiceCompletedListener(){

					@Override
					public void OnServiceSuccessCompleted(Result result) {
						if (result.ResultCode == 0) {
							File f = new File(result.Message);
							showOpenPPDocDialog(f);
							dialog.cancel();
						} else {
							showToastMessage(result.Message);
							dialog.cancel();
						}
					}

					@Override
					public void OnServiceFailed(int statusCode) {
						showToastMessage("服务异常" + statusCode);
						dialog.cancel();
					}
				});	
			}
			else{
				showToastMessage("请先选择若干试题记录");
			}
		}
	}
	private void retrieveRecordList(final boolean filter) {
		// Shown while the request runs and hidden in every callback path except a non-zero result
		// code.
		RefreshView.setText("正在刷新…");
		RefreshView.setVisibility(View.VISIBLE);
		ServiceApi sApi = new ServiceApi();
		// Fresh query with the current state; used after filter changes, drill-down and additions.
		sApi.QueryClassRecordList(token, class_AutoId, condition, sort, markNumberArray, RecordCount, StudentCount, new IServiceCompletedListener() {
			@Override
			public void OnServiceSuccessCompleted(Result _result) {
				switch (_result.ResultCode) {
				case 0:
					ClassRecordListResult result = (ClassRecordListResult) _result;
					if (result.ClassRecordList.length > 0) {
						hideNoRecordView();
						// Builds a new adapter for each fresh result, dropping old rows, and tells
						// it the level so rows render as questions, trains or books.
						rAdapter = new ClassRecordListAdapter(ClassRecordListActivity.this, R.layout.class_record_list_item);
						rAdapter.setOrgType(condition.orgType);
						rAdapter.addAll(result.ClassRecordList);
						recordListView.setAdapter(rAdapter);
						// Page 1 is now loaded, so a later scroll asks for page 2.
						pageNoCount = pageNoCount + 1;
						RefreshView.setVisibility(View.GONE);//可刷新内容后就不显示了
					} else {
						// An empty result hides the list but keeps its old adapter.
						showNoRecordView();
						RefreshView.setVisibility(View.GONE);//可刷新内容后就不显示了
					}
					//筛选
					if(filter){
					AddScreenConditionService(null);
					}
					break;
	
				default:
					showToastMessage(_result.Message);
					break;
				}
			}

			@Override
			public void OnServiceFailed(int statusCode) {
				showToastMessage("服务异常" + statusCode);
				RefreshView.setVisibility(View.GONE);//可刷新内容后就不显示了
			}
		});
	}

	// 习题与练题的所有书卷,用于筛选
	private void RetrieveOfficialPractiseBookList() {
		// Builds the filter arrays with "全部"/0 at index 0 and each book one slot later, e.g. two
		// books give arrays of length 3.
		ServiceApi sApi = new ServiceApi();
		sApi.RetrieveOfficialPractiseBookList(token, new IServiceCompletedListener() {
			@Override
			public void OnServiceSuccessCompleted(Result _result) {
				switch (_result.ResultCode) {
				case 0:
					OfficialPractiseBookListResult result = (OfficialPractiseBookListResult)_result;
					OfficialPractiseBook[] books = result.OfficialPractiseBookList;
					bookFilters = new String[books.length + 1];
					bookIdArray = new long[books.length + 1];
					bookFilters[0] = "全部"; 
					bookIdArray[0] = 0; 
					for (int i=0; i<books.length; i++) {
						bookFilters[i+1] = books[i].BookName;
						bookIdArray[i+1] = books[i].AutoId;
					}
					break;
	
				default:
					showToastMessage(_result.Message);
					break;
				}
			}

			@Override
			public void OnServiceFailed(int statusCode) {
				showToastMessage("服务失败" + statusCode);
			}
		});
	}
	private void RetrieveCurrentClassOfficialPractiseBooks() {
		ServiceApi sApi = new ServiceApi();
		// Same array building as above, but from the books attached to this class.
		sApi.RetrieveCurrentClassOfficialPractiseBooks(token, class_AutoId, new IServiceCompletedListener() {
			@Override
			public void OnServiceSuccessCompleted(Result _result) {
				switch (_result.ResultCode) {
				case 0:
					OfficialPractiseBookListResult result = (OfficialPractiseBookListResult)_result;
					OfficialPractiseBook[] books = result.OfficialPractiseBookList;
					bookFilters = new String[books.length + 1];
					bookIdArray = new long[books.length + 1];
					bookFilters[0] = "全部"; 
					bookIdArray[0] = 0; 
					for (int i=0; i<books.length; i++) {
						bookFilters[i+1] = books[i].BookName;
						bookIdArray[i+1] = books[i].AutoId;
					}
					break;
	
				default:
					showToastMessage(_result.Message);
					break;
				}
			}

			@Override
			public void OnServiceFailed(int statusCode) {
				showToastMessage("服务失败" + statusCode);
			}
		});
	}
	private void tryOpenWordFile(final File f) {
		// Opens the file through ACTION_VIEW with a type looked up in MimeTypeMap, under request
		// code 10.
		MimeTypeMap mime = MimeTypeMap.getSingleton();
		String type = mime.getMimeTypeFromExtension(".docx");
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(f), type);
		startActivityForResult(intent, 10);
	}
	private void tryOpenPdfFile(final File f) {
		MimeTypeMap mime = MimeTypeMap.getSingleton();
		// The fixed type "application/pdf" is what the intent uses; if no app handles it,
		// ActivityNotFoundException becomes a toast.
		mime.getMimeTypeFromExtension(".pdf");
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(f), "application/pdf");
		try {
			startActivityForResult(intent, 11);
		} catch (ActivityNotFoundException e) {
			showToastMessage("没有可以打开PDF文件的应用");
		}
	}
	private void showOpenPPDocDialog(final File f) {
		// Asked after a document is generated; confirming opens the file as a PDF and cancelling
		// does nothing.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("个人练习册生成完毕，是否打开？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
            	   tryOpenPdfFile(f);
               }
           }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                   // User cancelled the dialog
               }
           });
        builder.show();
	}
	private void showFilterDialog() {
		// The dialog is rebuilt from the activity fields on each open, so it shows the last
		// choices. Spinner and level button listeners write to those fields and to sort at once,
		// so those picks stay even if the dialog is cancelled; checkboxes and number fields are
		// read only on confirm.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = this.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.view_filter, null);
		final Spinner timeSpinner = (Spinner)dialogView.findViewById(R.id.time_spinner);
		final LinearLayout timeCustom = (LinearLayout)dialogView.findViewById(R.id.timeCustomView);
		final EditText beginTime = (EditText)dialogView.findViewById(R.id.beginTime);
		final LinearLayout timeView = (LinearLayout)dialogView.findViewById(R.id.timeView);
		final LinearLayout importantView = (LinearLayout)dialogView.findViewById(R.id.importantView);
		final LinearLayout layout = (LinearLayout)dialogView.findViewById(R.id.bookNameView);
		final LinearLayout trainView = (LinearLayout)dialogView.findViewById(R.id.trainView);
		final LinearLayout orgView = (LinearLayout)dialogView.findViewById(R.id.orgView);
		final LinearLayout markNumberView  =(LinearLayout)dialogView.findViewById(R.id.markNumberView);
		final LinearLayout studentCountView = (LinearLayout)dialogView.findViewById(R.id.studentCountView);
		final EditText markNumber = (EditText)dialogView.findViewById(R.id.markNumber);
		final EditText studentCount = (EditText)dialogView.findViewById(R.id.studentCount);
		final View divider_view = dialogView.findViewById(R.id.divider_view);
		//定义Button并恢复布局
		final Button questionBtn =(Button)dialogView.findViewById(R.id.questionBtn);
		final Button trainBtn =(Button)dialogView.findViewById(R.id.trainBtn);
		final Button practiseBtn = (Button)dialogView.findViewById(R.id.practiseBtn);
		// The selected level button gets white text on blue and the others black text with no
		// background; the same three states recur in the button and template listeners.
		if (orgPosition==0) {
			questionBtn.setTextColor(0xffffffff);
			trainBtn.setTextColor(0xff000000);
			practiseBtn.setTextColor(0xff000000);
			questionBtn.setBackgroundResource(R.color.blue);
			trainBtn.setBackgroundDrawable(null);
			practiseBtn.setBackgroundDrawable(null);
		}
		if (orgPosition==1) {
			questionBtn.setTextColor(0xff000000);
			trainBtn.setTextColor(0xffffffff);
			practiseBtn.setTextColor(0xff000000);
			questionBtn.setBackgroundDrawable(null);
			trainBtn.setBackgroundResource(R.color.blue);
			practiseBtn.setBackgroundDrawable(null);
		}
		if (orgPosition==2) {
			questionBtn.setTextColor(0xff000000);
			trainBtn.setTextColor(0xff000000);
			practiseBtn.setTextColor(0xffffffff);
			questionBtn.setBackgroundDrawable(null);
			trainBtn.setBackgroundDrawable(null);
			practiseBtn.setBackgroundResource(R.color.blue);
		}
		questionBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				orgName = "习题";
				orgPosition=0;
				questionBtn.setTextColor(0xffffffff);
				trainBtn.setTextColor(0xff000000);
				practiseBtn.setTextColor(0xff000000);
				questionBtn.setBackgroundResource(R.color.blue);
				trainBtn.setBackgroundDrawable(null);
				practiseBtn.setBackgroundDrawable(null);
			}
		});
		trainBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				orgName = "章节";
				orgPosition=1;
				questionBtn.setTextColor(0xff000000);
				trainBtn.setTextColor(0xffffffff);
				practiseBtn.setTextColor(0xff000000);
				questionBtn.setBackgroundDrawable(null);
				trainBtn.setBackgroundResource(R.color.blue);
				practiseBtn.setBackgroundDrawable(null);
			}
		});
		practiseBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				orgName = "书卷";
				orgPosition=2;
				questionBtn.setTextColor(0xff000000);
				trainBtn.setTextColor(0xff000000);
				practiseBtn.setTextColor(0xffffffff);
				questionBtn.setBackgroundDrawable(null);
				trainBtn.setBackgroundDrawable(null);
				practiseBtn.setBackgroundResource(R.color.blue);
			}
		});
		// The time and importance rows are hidden, so timePosition keeps its value, 0 unless
		// changed, and the confirm handler depends on that.
		orgView.setVisibility(View.VISIBLE);
		divider_view.setVisibility(View.VISIBLE);
		trainView.setVisibility(View.VISIBLE);
		markNumberView.setVisibility(View.VISIBLE);
		studentCountView.setVisibility(View.VISIBLE);
		timeView.setVisibility(View.GONE);
		importantView.setVisibility(View.GONE);
		beginTime.setText(beginTimeString);
		beginTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Calendar c = Calendar.getInstance();
					new DatePickerDialog(ClassRecordListActivity.this, new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker dp, int year, int mounth, int day) {
							// DatePicker months start at 0, hence the +1: month index 2 is written
							// as 3.
							beginTime.setText(new StringBuilder().append(year).append("-").append(mounth + 1).append("-").append(day).toString());
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
				}
			}
		});
		final EditText endTime = (EditText)dialogView.findViewById(R.id.endTime);
		endTime.setText(endTimeString);
		endTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Calendar c = Calendar.getInstance();
					new DatePickerDialog(ClassRecordListActivity.this, new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker dp, int year, int mounth, int day) {
							endTime.setText(new StringBuilder().append(year).append("-").append(mounth + 1).append("-").append(day).toString());
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
				}
			}
		});
		ArrayAdapter<String> dbFileAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, timeFilters);
		dbFileAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		timeSpinner.setAdapter(dbFileAdapter);
		timeSpinner.setSelection(timePosition, true);
		if (timePosition == 3) {
			timeCustom.setVisibility(View.VISIBLE);
		}
		timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				if (pos == 0) {
					timeCustom.setVisibility(View.GONE);
					timePosition = 0;
				}
				if (pos == 1) {
					timeCustom.setVisibility(View.GONE);
					timePosition = 1;
				}
				if (pos == 2) {
					timeCustom.setVisibility(View.GONE);
					timePosition = 2;
				}
				if (pos == 3) {
					timeCustom.setVisibility(View.VISIBLE);
					timePosition = 3; 
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
				
		ArrayAdapter<String> dbImpAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, impFilters);
		dbImpAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final Spinner minImp = (Spinner)dialogView.findViewById(R.id.minImp);
		minImp.setAdapter(dbImpAdapter);
		// Restores the minimum level; the maximum has no spinner and stays "10".
		minImp.setSelection(minPosition, true);
		minImp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				min = impFilters[pos];
				minPosition =  pos;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		ArrayAdapter<String> dbBookNameAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, bookFilters);
		dbBookNameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final Spinner bookNameSpinner = (Spinner)dialogView.findViewById(R.id.bookName_spinner);
		bookNameSpinner.setAdapter(dbBookNameAdapter);
		// Uses the bookFilters array current at open time, so books that arrive later appear on
		// the next open.
		bookNameSpinner.setSelection(bookNamePosition, true);
		bookNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				bookName = bookFilters[pos];
				bookId = bookIdArray[pos];
				bookNamePosition = pos;	
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});									
		trainFilters = new String[42];
		trainFilters[0] = "全部";
		for (int i=1; i<42; i++) {
			trainFilters[i] = String.valueOf(i);
		}
		ArrayAdapter<String> dbtrainAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, trainFilters);
		dbtrainAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final Spinner trainSpinner = (Spinner)dialogView.findViewById(R.id.train_spinner);
		trainSpinner.setAdapter(dbtrainAdapter);
		// Selects by saved position, then by matching the trainNo text, which wins when a row
		// click set a number, e.g. "7" selects position 7. Without a match the saved position
		// stays.
		trainSpinner.setSelection(trainNoPosition, true);
		for (int i = 0; i < 42; i++){
			if (trainNo.equals(trainFilters[i])) {
				trainSpinner.setSelection(i, true);
				
				break;
			}
		}
		trainSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					trainNo = trainFilters[pos];
					trainNoPosition = pos;
			} 							
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	
		ArrayAdapter<String> dbsortBasisAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sortBasisFilters);
		dbsortBasisAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final Spinner sortBasis = (Spinner)dialogView.findViewById(R.id.sortBasis_spinner);
		sortBasis.setAdapter(dbsortBasisAdapter);
		sortBasis.setSelection(sortBasisPosition, true);
		sortBasis.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				if (pos == 0) {
					sort.sortEle = 2;
					sort.reasonValue = 8; 
					sortBasisPosition = pos;
				}
				if (pos == 1) {
					sort.sortEle = 2;
					sort.reasonValue = 4; 
					sortBasisPosition = pos;
				}
				if (pos == 2) {
					sort.sortEle = 2;
					sort.reasonValue = 2; 
					sortBasisPosition = pos;
				}
				if (pos == 3) {
					sort.sortEle = 2;
					sort.reasonValue = 32; 
					sortBasisPosition = pos;
				}
				if (pos == 4) {
					sort.sortEle = 2;
					sort.reasonValue = 16; 
					sortBasisPosition = pos;
				}
				if (pos == 5) {
					sort.sortEle = 2;
					sort.reasonValue = 1; 
					sortBasisPosition = pos;
				}
				if (pos == 6) {
					sort.sortEle = 3;
					sort.reasonValue = 0;
					sortBasisPosition = pos;
				}
			} 							
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		ArrayAdapter<String> dborderAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, orderFilters);
		dborderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final Spinner order = (Spinner)dialogView.findViewById(R.id.order_spinner);
		order.setAdapter(dborderAdapter);
		order.setSelection(orderPosition,true);
		order.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Position 0 is ascending and 1 descending, as listed in orderFilters.
				sort.descended = pos;
				orderPosition = pos;
			} 							
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		final CheckBox good_problem = (CheckBox)dialogView.findViewById(R.id.good_problem);
		final CheckBox poor_problem = (CheckBox)dialogView.findViewById(R.id.poor_problem);
		final CheckBox select_ee = (CheckBox)dialogView.findViewById(R.id.select_ee);
		final CheckBox select_diff = (CheckBox)dialogView.findViewById(R.id.select_diff);
		final CheckBox select_key = (CheckBox)dialogView.findViewById(R.id.select_key);
		final CheckBox select_other = (CheckBox)dialogView.findViewById(R.id.select_other);
		// Restores the boxes from the flags saved on the last confirm or template pick.
		if (isGOOD == 1) {
			good_problem.setChecked(true);
		} else {
			good_problem.setChecked(false);
		}
		if (isPOOR == 1) {
			poor_problem.setChecked(true);
		} else {
			poor_problem.setChecked(false);
		}
		if (isEE == 1) {
			select_ee.setChecked(true);
		} else {
			select_ee.setChecked(false);
		}
		if (isDIFF == 1) {
			select_diff.setChecked(true);
		} else {
			select_diff.setChecked(false);
		}
		if (isKEY == 1) {
			select_key.setChecked(true);
		} else {
			select_key.setChecked(false);
		}
		if (isOTHER == 1) {
			select_other.setChecked(true);
		} else {
			select_other.setChecked(false);
		}
		final CheckBox box = (CheckBox)dialogView.findViewById(R.id.addScreenConditionsView);
		final LinearLayout screenTemplateView = (LinearLayout)dialogView.findViewById(R.id.screenTemplateView);
		final LinearLayout scTemplateNameView  = (LinearLayout)dialogView.findViewById(R.id.scTemplateNameView);
		final Spinner screenTemplate_spinner = (Spinner)dialogView.findViewById(R.id.screenTemplate_spinner);
		final EditText text = (EditText)dialogView.findViewById(R.id.scTemplateNameTxt);

		screenTemplateView.setVisibility(View.VISIBLE);
		
		// Filled by the last template fetch; the filter button opens this dialog only when that
		// list is non-empty.
		ArrayAdapter<String> dbScreenTempAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ScreenConditionName);
		dbScreenTempAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		screenTemplate_spinner.setAdapter(dbScreenTempAdapter);
		screenTemplate_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Copies the picked template into the dialog and activity state: level, book, train,
			// reasons, sort and order.
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					SCNamePosition = pos;
					scTemplateNameView.setVisibility(View.GONE);
					screenCondition = screenConditionsResult.ScreenConditionList[pos];
					orgPosition = screenCondition.condition.orgType;
					if(orgPosition==0) {
						questionBtn.setTextColor(0xffffffff);
						trainBtn.setTextColor(0xff000000);
						practiseBtn.setTextColor(0xff000000);
						questionBtn.setBackgroundResource(R.color.blue);
						trainBtn.setBackgroundDrawable(null);
						practiseBtn.setBackgroundDrawable(null);
					}
					if(orgPosition==1) {
						questionBtn.setTextColor(0xff000000);
						trainBtn.setTextColor(0xffffffff);
						practiseBtn.setTextColor(0xff000000);
						questionBtn.setBackgroundDrawable(null);
						trainBtn.setBackgroundResource(R.color.blue);
						practiseBtn.setBackgroundDrawable(null);
					}
					if(orgPosition==2) {
						questionBtn.setTextColor(0xff000000);
						trainBtn.setTextColor(0xff000000);
						practiseBtn.setTextColor(0xffffffff);
						questionBtn.setBackgroundDrawable(null);
						trainBtn.setBackgroundDrawable(null);
						practiseBtn.setBackgroundResource(R.color.blue);
					}
					boolean findBook = false;
					// Finds the template's book id among the loaded books; if it is absent, the
					// previous book choice stays.
					for (int i=0; i<bookIdArray.length; i++) {
						if (bookIdArray[i] == screenCondition.condition.bookId) {
							bookName = bookFilters[i];
							bookId = bookIdArray[i];
							bookNamePosition = i;	
							findBook = true;
							break;
						}
					}
					if (findBook) {
						bookNameSpinner.setSelection(bookNamePosition, true);
					}
					// The train number is used as the spinner index, e.g. 12 selects "12"; this
					// relies on numbers staying within 0 to 41.
					trainNoPosition = (int) screenCondition.condition.trainNo;
					trainNo = trainFilters[trainNoPosition];
					trainSpinner.setSelection(trainNoPosition, true);
					// Reason is a bit set: 32 good, 16 poor, 8 ee, 4 diff, 2 key, 1 other. For
					// example, 40 = 32 + 8 checks good and ee only.
					if ((screenCondition.condition.reason&32) == 32){
						isGOOD = 1; 
						good_problem.setChecked(true);
					} else {
						isGOOD = 0; 
						good_problem.setChecked(false);
					}
					if ((screenCondition.condition.reason&16) == 16){
						isPOOR = 1; 
						poor_problem.setChecked(true);
					} else {
						isPOOR = 0; 
						poor_problem.setChecked(false);
					}
					if ((screenCondition.condition.reason&8) == 8){
						isEE = 1;
						select_ee.setChecked(true);
					} else {
						isEE = 0;
						select_ee.setChecked(false);
					}
					if ((screenCondition.condition.reason&4) == 4){
						isDIFF = 1;
						select_diff.setChecked(true);
					} else {
						isDIFF = 0;
						select_diff.setChecked(false);
					}
					if ((screenCondition.condition.reason&2) == 2){
						isKEY = 1;
						select_key.setChecked(true);
					} else {
						isKEY = 0;
						select_key.setChecked(false);
					}
					if ((screenCondition.condition.reason&1) == 1){
						isOTHER = 1;
						select_other.setChecked(true);
					} else {
						isOTHER = 0;
						select_other.setChecked(false);
					}
					// The number fields get the last typed text, not values from the template.
					markNumber.setText(markNumberString);
					studentCount.setText(StudentCountString);
					// Maps reasonValue back to its spinner position, the inverse of the sortBasis
					// listener; any other value leaves the previous position.
					sort.sortEle = screenCondition.sort.sortEle;
					if (screenCondition.sort.reasonValue == 8) {
						sort.reasonValue = 8;
						sortBasisPosition = 0;
						sortBasis.setSelection(sortBasisPosition, true);				
					}
					if (screenCondition.sort.reasonValue == 4) {
						sort.reasonValue = 4;
						sortBasisPosition = 1;
						sortBasis.setSelection(sortBasisPosition, true);				
					}
					if (screenCondition.sort.reasonValue == 2) {
						sort.reasonValue = 2;
						sortBasisPosition = 2;
						sortBasis.setSelection(sortBasisPosition, true);				
					}
					if (screenCondition.sort.reasonValue == 32) {
						sort.reasonValue = 32; 
						sortBasisPosition = 3;
						sortBasis.setSelection(sortBasisPosition, true);				
					}
					if (screenCondition.sort.reasonValue == 16) {
						sort.reasonValue = 16; 
						sortBasisPosition = 4;
						sortBasis.setSelection(sortBasisPosition, true);				
					}
					if (screenCondition.sort.reasonValue == 1) {
						sort.reasonValue = 1;
						sortBasisPosition = 5;
						sortBasis.setSelection(sortBasisPosition, true);				
					}
					if (screenCondition.sort.reasonValue == 0) {
						sort.reasonValue = 0;
						sortBasisPosition = 6;
						sortBasis.setSelection(sortBasisPosition, true);				
					}
					orderPosition = screenCondition.sort.descended;
					sort.descended = orderPosition;
					order.setSelection(orderPosition, true);
			} 							
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Reselects the template chosen last time in this dialog.
		screenTemplate_spinner.setSelection(SCNamePosition, true);
		
		builder.setView(dialogView);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The confirm applies only while the time filter is "全部"; for any other time
				// choice the button just closes the dialog.
				if (timePosition == 0){
					int genReason = 0;
					int count = 0;
					StudentCountString = studentCount.getText().toString();
					try {
						// Empty mark-number text gives count 0, and both fields must parse as int.
						if(StudentCountString.length() > 0){
							// An empty field keeps the previous StudentCount. Text that is not a
							// plain integer is refused, and nothing is queried.
							StudentCount = Integer.parseInt(StudentCountString);
						}
						markNumberString = markNumber.getText().toString();
						if (markNumberString.length() > 0) {
							count= Integer.parseInt(markNumberString);
						}
					} catch (NumberFormatException e) {
						showToastMessage("人数应为整数");
						return;
					}
					// Each checked reason adds its bit and stores count in its slot. With good and
					// diff checked and count 3: genReason 36, markNumberArray [0,0,3,0,0,3].
					RecordCount = count;
					if (good_problem.isChecked()) {
						genReason = genReason + 32;
						isGOOD = 1;
						markNumberArray[5] = count;
					} else {
						isGOOD = 0;
						markNumberArray[5] = 0;
					}
					if (poor_problem.isChecked()) {
						genReason = genReason + 16;
						isPOOR = 1;
						markNumberArray[4] = count;
					} else {
						isPOOR = 0;
						markNumberArray[4] = 0;
					}
					if (select_ee.isChecked()) {
						genReason = genReason + 8;
						isEE = 1;
						markNumberArray[3] = count;
					} else {
						isEE = 0;
						markNumberArray[3] = 0;
					}
					if (select_diff.isChecked()) {
						genReason = genReason + 4;
						isDIFF = 1;
						markNumberArray[2] = count;
					} else {
						isDIFF = 0;
						markNumberArray[2] = 0;
					}
					if (select_key.isChecked()) {
						genReason = genReason + 2;
						isKEY = 1;
						markNumberArray[1] = count;
					} else {
						isKEY = 0;
						markNumberArray[1] = 0;
					}
					if (select_other.isChecked()) {
						genReason = genReason + 1;
						isOTHER = 1;
						markNumberArray[0] = count;
					} else {
						isOTHER = 0;
						markNumberArray[0] = 0;
					}
					// Fresh query from page 1 with the dialog's choices.
					pageNoCount = 1;
					condition.anew = 1;
					condition.pageNo = 1;
					condition.countPerPage = countPerPage;
					
					// No time bounds are sent, since the time row is hidden.
					condition.beginTime = null;
					condition.endTime = null;
					condition.reason = genReason;
					condition.minImp = Integer.parseInt(min);
					condition.maxImp = Integer.parseInt(max);
					condition.bookId = bookId;
					condition.orgType = orgPosition;
					// "全部" means no train filter (0). A number is used only at question or train
					// level; at book level the train choice is reset to "全部".
					if (trainNo == "全部") {
						condition.trainNo = 0;
					} else {
						if (orgPosition == 0 || orgPosition == 1) {
							condition.trainNo = Integer.parseInt(trainNo);
						}
						if (orgPosition == 2){
							trainNo = "全部";
							condition.trainNo = 0;
						}
					}
					// The first menu item is available only when the filtered list is at question
					// level.
					if (orgPosition == 0) {
						mMenu.getItem(0).setVisible(true);
						mMenu.getItem(0).setEnabled(true);
					}
					if (orgPosition == 1 || orgPosition == 2) {
						mMenu.getItem(0).setVisible(false);
						mMenu.getItem(0).setEnabled(false);
					}
					filterBtn.setText(bookName);
					// True saves this filter as a new template once the query succeeds.
					retrieveRecordList(true);
				} 		
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				//Do nothing
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	private void AddScreenConditions() {
		// Asks for a template name and saves the current query state under it.
		final EditText nameView = new EditText(ClassRecordListActivity.this);
	    nameView.setHint("名称");
		new AlertDialog.Builder(ClassRecordListActivity.this)
		.setTitle("筛选条件命名")
		.setView(nameView)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {	
			public void onClick(DialogInterface dialog, int which) {
				
				String name = nameView.getText().toString();
				
				AddScreenConditionService(name);
			}
		}).setNegativeButton("取消", null).show();

	}
	private void AddScreenConditionService(String name) {
		ServiceApi sApi = new ServiceApi();
		// Saves the current condition, sort and mark counts; on success the template list is
		// reloaded with false, so nothing is applied or queried again.
		sApi.AddScreenConditions(token, class_AutoId, name, condition, sort, markNumberArray, new IServiceCompletedListener(){

			@Override
			public void OnServiceSuccessCompleted(Result _result) {
				switch (_result.ResultCode) {
				case 0:
					RetrieveScreenConditionsListForArray(false);
					break;
	
				default:
					showToastMessage(_result.Message);
					break;
				}
			}

			@Override
			public void OnServiceFailed(int statusCode) {
				showToastMessage("服务异常" + statusCode);
			}
		});
	}
	private void showScreenConditionListDialog() {
		// The spinner is filled only when the fetch started below returns, so it can be empty
		// until then.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("筛选");
		LayoutInflater inflater = this.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.view_screen_conditions, null);
		ScreenConditionView = (TextView)dialogView.findViewById(R.id.ScreenConditionName);
		ScreenConditionSpinner = (Spinner)dialogView.findViewById(R.id.screen_Condition_spinner);
		RetrieveScreenConditionsList();
		ScreenConditionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					// Keeps the picked template; confirm reads it from this field.
					screenCondition = screenConditionsResult.ScreenConditionList[pos];
			} 							
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		builder.setView(dialogView);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// screenCondition may still hold a template picked earlier in the filter dialog;
				// it is null only if none was ever picked.
				if (screenCondition != null) {
					pageNoCount = 1;
					// Takes the template's objects themselves, so later edits to the query state
					// also change this template in the cached list.
					condition = screenCondition.condition;
					sort = screenCondition.sort;
					markNumberArray = screenCondition.markNumberArray;
					// True also saves the applied template again as a new unnamed one.
					retrieveRecordList(true);
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				//Do nothing
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	private void RetrieveScreenConditionsList() {
		ServiceApi sApi = new ServiceApi();
		sApi.RetrieveScreenConditionsList(token, class_AutoId, new IServiceCompletedListener(){

			@Override
			public void OnServiceSuccessCompleted(Result _result) {
				switch (_result.ResultCode) {
				case 0:
					screenConditionsResult = (ScreenConditionsResult)_result;
					if (screenConditionsResult.ScreenConditionList.length > 0) {

						// Spinner labels are each template's related book name, in server order,
						// so positions match ScreenConditionList.
						ScreenConditionName = new String[screenConditionsResult.ScreenConditionList.length];
						for (int i = 0; i < ScreenConditionName.length; i++) {
							ScreenConditionName[i] = screenConditionsResult.ScreenConditionList[i].RelatedBookName;
						}

						ArrayAdapter<String> dbPaperTempAdapter = new ArrayAdapter<String>(ClassRecordListActivity.this, android.R.layout.simple_spinner_item, ScreenConditionName);
						dbPaperTempAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						ScreenConditionSpinner.setAdapter(dbPaperTempAdapter);	
					} else {
						// No templates: the spinner is hidden and a grey notice replaces the
						// title.
						ScreenConditionSpinner.setVisibility(View.GONE);
						ScreenConditionView.setTextColor(0xff888888);
						ScreenConditionView.setText("还没有保存的筛选条件！");
					}
					break;
	
				default:
					showToastMessage(_result.Message);
					break;
				}
			}

			@Override
			public void OnServiceFailed(int statusCode) {
				showToastMessage("服务异常" + statusCode);
			}
			
		});
	}
	// 获取筛选条件
	private void RetrieveScreenConditionsListForArray(final boolean first) {
		ServiceApi sApi = new ServiceApi();
		sApi.RetrieveScreenConditionsList(token, class_AutoId, new IServiceCompletedListener() {
			@Override
			public void OnServiceSuccessCompleted(Result _result) {
				switch (_result.ResultCode) {
				case 0:
					screenConditionsResult = (ScreenConditionsResult)_result;
					// Refreshes the cached templates and labels the filter dialog uses; with first
					// false nothing else changes.
					ScreenConditionName = new String[screenConditionsResult.ScreenConditionList.length];
					for (int i = 0; i < ScreenConditionName.length; i++) {
						ScreenConditionName[i] = screenConditionsResult.ScreenConditionList[i].RelatedBookName;
					}
					// On the initial load the first template becomes the active query, shared with
					// the cached entry, and its label goes on the filter button.
					if (first) {
						if (screenConditionsResult.ScreenConditionList.length > 0) {
							condition = screenConditionsResult.ScreenConditionList[0].condition;
							sort = screenConditionsResult.ScreenConditionList[0].sort;
							filterBtn.setText(ScreenConditionName[0]);
							// Needs mMenu, so this callback must not run before the options menu
							// is created.
							if (condition.orgType == 0) {
								mMenu.getItem(0).setVisible(true);
								mMenu.getItem(0).setEnabled(true);
							}
							retrieveRecordList(false);
						} else {
							// With no templates there is nothing to query, so only the empty view
							// shows.
							showNoRecordView();
						}
					}
						
					break;
	
				default:
					showToastMessage(_result.Message);
					break;
				}
			}

			@Override
			public void OnServiceFailed(int statusCode) {
				showToastMessage("服务异常" + statusCode);
			}
		});
	}
	// 获取指定的 有关班级书册 的筛选条件 学生端用
	private void RetrieveScreenConditionsListForStudent() {
		ServiceApi sApi = new ServiceApi();
		sApi.RetrieveScreenConditionsList(token, class_AutoId, new IServiceCompletedListener() {
			@Override
			public void OnServiceSuccessCompleted(Result _result) {
				switch (_result.ResultCode) {
				case 0:
					screenConditionsResult = (ScreenConditionsResult)_result;
					if (screenConditionsResult.ScreenConditionList.length > 0) {
						hideNoRecordView();
						// Shows the templates themselves as list rows; the row click handler
						// ignores these roles.
						ScreenConditionsAdapter adapter = new ScreenConditionsAdapter(ClassRecordListActivity.this, R.layout.official_practise_list_item);
						adapter.addAll(screenConditionsResult.ScreenConditionList);
						recordListView.setAdapter(adapter);
					} else {
						showNoRecordView();
					}
					break;
	
				default:
					showToastMessage(_result.Message);
					break;
				}
			}

			@Override
			public void OnServiceFailed(int statusCode) {
				showToastMessage("服务异常" + statusCode);
			}
			
		});
	}
	private void showNoRecordView() {
		// The empty notice and the list take turns: one is visible while the other is gone.
		noRecordView.setVisibility(View.VISIBLE);
		recordListView.setVisibility(View.GONE);
	}
	private void hideNoRecordView() {
		// Called before rows are shown, so a list hidden by an earlier empty result becomes
		// visible again.
		noRecordView.setVisibility(View.GONE);
		recordListView.setVisibility(View.VISIBLE);
	}
}
