/*
 * Shows the question records of one official practice book in a paged list, and lets the user
 * filter, sort, drill down and export them. onCreate reads the book id and name from the launching
 * intent, starts at book level (orgType 2) and fires three requests: the first record page, the
 * book list for the filter's book spinner, and the saved screen conditions that feed the filter's
 * template spinner. The fields condition, sort, markNumberArray, RecordCount and StudentCount make
 * up every list query. The filter dialog writes them, and retrieveRecordList(true) then stores
 * them as a new screen condition and reloads the template list. Tapping a row narrows the level
 * from book to training to question, and scrolling to the bottom appends pages only at question
 * level.
 */
package com.fensanix;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

import com.fensanix.adapter.ClassRecordListAdapter;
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

public class OfficialPractiseBookDetailActivity extends HyActivityBase {

	/**
	 * Intent extra keys: the caller puts a long book id under CURRENT_BOOK and the display name
	 * under CURRENT_BOOK_NAME; a missing id reads as 0.
	 */
	public final static String CURRENT_BOOK = "COM.QASSIT.BOOK";// 书卷号
	public final static String CURRENT_BOOK_NAME = "COM.QASSIT.BOOKNAME";// 书卷名
	/**
	 * Parallel arrays: bookFilters[i] is the label shown for bookIdArray[i]. Index 0 is the "all"
	 * entry with id 0, and it is the only entry until RetrieveOfficialPractiseBookList succeeds
	 * and replaces both arrays together.
	 */
	private String[] bookFilters = new String[] { "全部" };
	private long[] bookIdArray = new long[] { 0 };

	private String token;
	private int currentUserRole;

	private TextView noRecordView;
	private TextView ScreenConditionView;
	private Button filterBtn;
	private Spinner ScreenConditionSpinner;
	/**
	 * is_divPage is true while the last row is on screen; is_loadingPage keeps a second append
	 * request from starting while one is pending.
	 */
	private boolean is_divPage;
	private boolean is_loadingPage;

	private ListView recordListView;
	private ClassRecordListAdapter rAdapter;

	private final int countPerPage = 10;
	private boolean autoRefresh = true;
	/**
	 * Shared query for first-page loads, appended pages and saved templates; anew is 1 for a fresh
	 * first page and 0 when appending.
	 */
	private QueryRecordCondition condition = new QueryRecordCondition();// 筛选条件
	private SortManner sort = new SortManner();
	/**
	 * Index order here is the contract for the sortBasis listener: positions 0 to 5 give sortEle 2
	 * with reasonValue 8, 4, 2, 32, 16, 1, and position 6 gives sortEle 3 with reasonValue 0.
	 */
	private String[] sortBasisFilters = new String[] { "错题", "难点", "重点",
			"点赞", "印错", "其他", "训练号" };
	private String[] orderFilters = new String[] { "正序", "倒序" };
	private String[] timeFilters = new String[] { "全部", "最近一周", "最近一月", "自定义" };
	private String[] ScreenConditionName;
	private String[] trainFilters;
	/**
	 * Next page number to request. Each fresh load resets it to 1, and each non-empty page adds 1,
	 * so after the first page the next scroll asks for page 2.
	 */
	private int pageNoCount = 1;// 分页号

	private ScreenConditionsResult screenConditionsResult;
	private ScreenCondition screenCondition;

	private long bookId;

	/**
	 * Spinner and button positions kept across dialog openings, so a reopened filter dialog shows
	 * the last choices.
	 */
	private int trainNoPosition;
	private String trainNo = "全部";
	/**
	 * Starts at 6, the last sort entry, which matches the sortEle 3 that onCreate sets.
	 */
	private int sortBasisPosition = 6;
	private int timePosition;
	private int bookNamePosition;
	private int orderPosition;
	private int SCNamePosition;

	private String beginTimeString;
	private String endTimeString;
	private String bookName = "全部";
	private TextView RefreshView;

	/**
	 * 1/0 flags mirroring the six checkboxes; their reason bits are GOOD 32, POOR 16, EE 8, DIFF
	 * 4, KEY 2, OTHER 1.
	 */
	private int isGOOD;
	private int isPOOR;
	private int isEE;
	private int isDIFF;
	private int isKEY;
	private int isOTHER;
	private String orgName = "书卷";
	/**
	 * Level code shared with condition.orgType: 0 is set by questionBtn, 1 by trainBtn, 2 by
	 * practiseBtn. The default 2 matches the book level that onCreate queries.
	 */
	private int orgPosition = 2;
	private String markNumberString = "1";
	/**
	 * Six slots, indexed 0 to 5 for OTHER, KEY, DIFF, EE, POOR, GOOD. Each slot holds the entered
	 * mark count when its box is checked, else 0.
	 */
	private long[] markNumberArray = new long[6];
	private String StudentCountString = "1";
	/**
	 * Sent with every list query; both stay 0 until the filter dialog is first confirmed.
	 */
	private long StudentCount;
	private long RecordCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_recordlist);
		this.token = getToken();
		this.currentUserRole = getRole();
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_chevron_left);

		// The same id is copied into condition.bookId below and is also passed as its own argument
		// to each list request.
		bookId = getIntent().getLongExtra(CURRENT_BOOK, 0);
		bookName = getIntent().getStringExtra(CURRENT_BOOK_NAME);
		setTitle(bookName);

		noRecordView = (TextView) findViewById(R.id.noReocrdView);
		RefreshView = (TextView) findViewById(R.id.RefreshView);
		filterBtn = (Button) findViewById(R.id.filter_btn);
		filterBtn.setText(bookName);

		recordListView = (ListView) findViewById(R.id.record_list);
		// A tap drills down one level. At book level (2) the row's CollectionValue becomes the
		// book id and the level becomes 1. At level 1 it becomes the training number and the level
		// becomes 0. At level 0 nothing happens. The level-1 check comes first on purpose: a
		// level-2 tap sets orgType to 1 only after that check has run, so one tap never goes down
		// two levels.
		recordListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				QaClassRecord record = (QaClassRecord) recordListView
						.getAdapter().getItem(position);
				// Every drill-down reloads from page 1 with a new adapter.
				condition.anew = 1;
				condition.pageNo = 1;
				condition.countPerPage = countPerPage;
				if (condition.orgType == 1) {
					condition.orgType = 0;
					condition.trainNo = record.CollectionValue;
					trainNo = String.valueOf(record.CollectionValue);
					orgName = "习题";
					orgPosition = 0;
					pageNoCount = 1;

					// false means the drill-down is only shown and is not saved as a screen
					// condition.
					retrieveRecordList(false);
				}
				if (condition.orgType == 2) {
					condition.orgType = 1;
					condition.trainNo = 0;
					// Only condition.bookId changes here; the bookId field passed to the service
					// keeps its earlier value.
					condition.bookId = record.CollectionValue;
					orgName = "训练";
					orgPosition = 1;
					pageNoCount = 1;
					retrieveRecordList(false);
				}
			}
		});
		recordListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView listView, int scrollState) {
				// is_divPage is updated in onScroll. A page is requested only when the last row is
				// visible, scrolling has stopped and no page is still on its way.
				if (is_divPage && !is_loadingPage
						&& scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					// 只有习题列表分页加载更多
					if (condition.orgType == 0) {
						// Set before sending, so later idle events skip until a callback clears
						// it; both callbacks clear it.
						is_loadingPage = true;
						RefreshView.setText("加载中…");
						RefreshView.setVisibility(View.VISIBLE);
						condition.anew = 0;
						// After a first load pageNoCount is 2, so this asks for the second page of
						// countPerPage rows.
						condition.pageNo = pageNoCount;
						condition.countPerPage = countPerPage;
						ServiceApi sApi = new ServiceApi();
						sApi.OfficialPractiseQuestionList(token, bookId, condition,
								sort, markNumberArray, RecordCount,
								StudentCount, new IServiceCompletedListener() {
									@Override
									public void OnServiceSuccessCompleted(
											Result result) {
										is_loadingPage = false;
										if (result.ResultCode == 0) {
											ClassRecordListResult temp = (ClassRecordListResult) result;
											// An empty page ends paging. pageNoCount stays the
											// same, so a later scroll asks for the same page
											// again.
											if (temp.ClassRecordList.length > 0) {

												hideNoRecordView();
												// Appends to the adapter made by the last first-page
												// load, keeping rows already shown.
												rAdapter.addAll(temp.ClassRecordList);
												rAdapter.notifyDataSetChanged();
												pageNoCount = pageNoCount + 1;
												RefreshView
														.setVisibility(View.GONE);
											} else {
												showToastMessage("没有更多的内容",
														Toast.LENGTH_SHORT);
												RefreshView
														.setVisibility(View.GONE);
											}
										} else {
											showToastMessage(result.Message);
										}
									}

									@Override
									public void OnServiceFailed(int statusCode) {
										is_loadingPage = false;
										showToastMessage("服务异常"
												+ statusCode);
									}
								});
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: first visible 3 plus 7 visible equals a total of 10, so the last row is
				// showing.
				is_divPage = (firstVisibleItem + visibleItemCount == totalItemCount);
			}
		});

		/**
		 * 点击筛选弹出筛选框
		 */
		filterBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// screenConditionsResult is assigned only in the
				// RetrievePersonScreenConditionsList callback. Until that request has succeeded the
				// click does nothing.
				if (screenConditionsResult != null
						&& screenConditionsResult.ScreenConditionList != null) {
					if (screenConditionsResult.ScreenConditionList.length > 0) {
						showFilterDialog();
					} else {
						showToastMessage("您还未创建任何书卷！");
					}
				}
			}
		});

		// Start state: book level, first page, sorted by training number (sortEle 3) in ascending
		// order (descended 0).
		pageNoCount = 1;
		condition.anew = 1;
		condition.pageNo = 1;
		condition.countPerPage = countPerPage;
		condition.bookId = bookId;
		condition.orgType = 2;

		sort.descended = 0;
		sort.sortEle = 3;
		// The three requests are independent; the filter button stays inactive until the
		// screen-condition request has succeeded.
		retrieveRecordList(false);
		RetrieveOfficialPractiseBookList();
		RetrievePersonScreenConditionsList();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.official_book_detail_menu, menu);
		return true;
	}

	/**
	 * Home closes the screen with a slide-out animation; every case still passes through to the
	 * superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.exportPractiseDoc:
			showExportQuestionsMethodDialog();
			break;
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	// 请求数据
	private void retrieveRecordList(final boolean filter) {
		RefreshView.setText("正在刷新…");
		RefreshView.setVisibility(View.VISIBLE);
		ServiceApi sApi = new ServiceApi();
		sApi.OfficialPractiseQuestionList(token, bookId, condition, sort,
				markNumberArray, RecordCount, StudentCount,
				new IServiceCompletedListener() {
					public void OnServiceSuccessCompleted(Result result) {
						if (result.ResultCode == 0) {
							ClassRecordListResult temp = (ClassRecordListResult) result;
							if (temp.ClassRecordList.length > 0) {
								hideNoRecordView();
								rAdapter = new ClassRecordListAdapter(
										OfficialPractiseBookDetailActivity.this,
										R.layout.class_record_list_item);
								// The adapter keeps the level it is given here, so rows are drawn
								// for the level of this query.
								rAdapter.setOrgType(condition.orgType);
								rAdapter.setOfficialPractiseBook(true);
								rAdapter.setUserRole(currentUserRole);
								rAdapter.addAll(temp.ClassRecordList);
								recordListView.setAdapter(rAdapter);
								// The page just shown was page 1, so the next append asks for page
								// 2.
								pageNoCount = pageNoCount + 1;
							} else {
								showNoRecordView();
							}
							if (filter) {
								AddScreenConditionService();
							}
							RefreshView.setVisibility(View.GONE);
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

	/**
	 * 弹出筛选框
	 */
	private void showFilterDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		final View dialogView = inflater.inflate(R.layout.view_filter, null);

		final Spinner timeSpinner = (Spinner) dialogView
				.findViewById(R.id.time_spinner);
		final LinearLayout timeCustom = (LinearLayout) dialogView
				.findViewById(R.id.timeCustomView);
		final EditText beginTime = (EditText) dialogView
				.findViewById(R.id.beginTime);

		final LinearLayout timeView = (LinearLayout) dialogView
				.findViewById(R.id.timeView);
		final LinearLayout importantView = (LinearLayout) dialogView
				.findViewById(R.id.importantView);
		final LinearLayout layout = (LinearLayout) dialogView
				.findViewById(R.id.bookNameView);
		final LinearLayout trainView = (LinearLayout) dialogView
				.findViewById(R.id.trainView);
		final LinearLayout orgView = (LinearLayout) dialogView
				.findViewById(R.id.orgView);
		final LinearLayout markNumberView = (LinearLayout) dialogView
				.findViewById(R.id.markNumberView);
		final LinearLayout studentCountView = (LinearLayout) dialogView
				.findViewById(R.id.studentCountView);
		final EditText markNumber = (EditText) dialogView
				.findViewById(R.id.markNumber);
		final EditText studentCount = (EditText) dialogView
				.findViewById(R.id.studentCount);
		final View divider_view = dialogView
				.findViewById(R.id.divider_view);

		// 选择组织结构按钮
		final Button questionBtn = (Button) dialogView
				.findViewById(R.id.questionBtn);
		final Button trainBtn = (Button) dialogView.findViewById(R.id.trainBtn);
		final Button practiseBtn = (Button) dialogView
				.findViewById(R.id.practiseBtn);

		// 根据组织类型的选择情况给按钮设置边框
		if (orgPosition == 0) {
			questionBtn.setTextColor(Color.WHITE);
			trainBtn.setTextColor(Color.BLACK);
			practiseBtn.setTextColor(Color.BLACK);
			questionBtn.setBackgroundResource(R.color.blue);
			trainBtn.setBackgroundDrawable(null);
			practiseBtn.setBackgroundDrawable(null);
		}
		if (orgPosition == 1) {
			questionBtn.setTextColor(Color.BLACK);
			trainBtn.setTextColor(Color.WHITE);
			practiseBtn.setTextColor(Color.BLACK);
			questionBtn.setBackgroundDrawable(null);
			trainBtn.setBackgroundResource(R.color.blue);
			practiseBtn.setBackgroundDrawable(null);
		}
		if (orgPosition == 2) {
			questionBtn.setTextColor(Color.BLACK);
			trainBtn.setTextColor(Color.BLACK);
			practiseBtn.setTextColor(Color.WHITE);
			questionBtn.setBackgroundDrawable(null);
			trainBtn.setBackgroundDrawable(null);
			practiseBtn.setBackgroundResource(R.color.blue);
		}
		// 选择习题
		questionBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the remembered level changes here; condition.orgType takes it when the
				// dialog is confirmed.
				orgName = "习题";
				orgPosition = 0;
				questionBtn.setTextColor(Color.WHITE);
				trainBtn.setTextColor(Color.BLACK);
				practiseBtn.setTextColor(Color.BLACK);
				questionBtn.setBackgroundResource(R.color.blue);
				trainBtn.setBackgroundDrawable(null);
				practiseBtn.setBackgroundDrawable(null);
			}
		});
		// 选择章节
		trainBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				orgName = "章节";
				orgPosition = 1;
				questionBtn.setTextColor(Color.BLACK);
				trainBtn.setTextColor(Color.WHITE);
				practiseBtn.setTextColor(Color.BLACK);
				questionBtn.setBackgroundDrawable(null);
				trainBtn.setBackgroundResource(R.color.blue);
				practiseBtn.setBackgroundDrawable(null);

			}
		});
		// 选择书卷
		practiseBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				orgName = "书卷";
				orgPosition = 2;
				questionBtn.setTextColor(Color.BLACK);
				trainBtn.setTextColor(Color.BLACK);
				practiseBtn.setTextColor(Color.WHITE);
				questionBtn.setBackgroundDrawable(null);
				trainBtn.setBackgroundDrawable(null);
				practiseBtn.setBackgroundResource(R.color.blue);
			}
		});

		// For this screen the level, training, mark-count and student-count rows are shown, and
		// the time and importance rows are hidden.
		orgView.setVisibility(View.VISIBLE);
		divider_view.setVisibility(View.VISIBLE);
		trainView.setVisibility(View.VISIBLE);
		markNumberView.setVisibility(View.VISIBLE);
		studentCountView.setVisibility(View.VISIBLE);
		timeView.setVisibility(View.GONE);
		importantView.setVisibility(View.GONE);
		beginTime.setText(beginTimeString);
		// A date picker opens when the field gains focus, preset to today. DatePicker months are
		// zero-based, so the fifth month arrives as 4 and is written as 5.
		beginTime.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Calendar c = Calendar.getInstance();
					new DatePickerDialog(OfficialPractiseBookDetailActivity.this,
							new OnDateSetListener() {
								@Override
								public void onDateSet(DatePicker dp, int year,
										int mounth, int day) {
									beginTime.setText(new StringBuilder()
											.append(year).append("-")
											.append(mounth + 1).append("-")
											.append(day).toString());
								}
							}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
							c.get(Calendar.DAY_OF_MONTH)).show();
				}
			}
		});

		final EditText endTime = (EditText) dialogView
				.findViewById(R.id.endTime);
		endTime.setText(endTimeString);
		endTime.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Calendar c = Calendar.getInstance();
					new DatePickerDialog(OfficialPractiseBookDetailActivity.this,
							new OnDateSetListener() {
								@Override
								public void onDateSet(DatePicker dp, int year,
										int mounth, int day) {
									endTime.setText(new StringBuilder()
											.append(year).append("-")
											.append(mounth + 1).append("-")
											.append(day).toString());
								}
							}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
							c.get(Calendar.DAY_OF_MONTH)).show();
				}

			}
		});

		ArrayAdapter<String> dbFileAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, timeFilters);
		dbFileAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		timeSpinner.setAdapter(dbFileAdapter);
		// Restores the last time choice; position 3 also needs the custom date row made visible.
		timeSpinner.setSelection(timePosition, true);
		if (timePosition == 3) {
			timeCustom.setVisibility(View.VISIBLE);
		}
		// Only position 3 shows the custom date row; the other positions hide it.
		timeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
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
				if (pos == 3) {// 当选择自定义时显示时间自定义栏，供填写时间条件
					timeCustom.setVisibility(View.VISIBLE);
					timePosition = 3;
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// ***********书卷名spinner**********
		ArrayAdapter<String> dbBookNameAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, bookFilters);
		dbBookNameAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		final Spinner bookNameSpinner = (Spinner) dialogView
				.findViewById(R.id.bookName_spinner);
		// Reads bookFilters when the dialog is built, so a book list that arrives later shows up
		// only in the next dialog. The listener also changes the bookId field used by all later
		// queries.
		bookNameSpinner.setAdapter(dbBookNameAdapter);
		bookNameSpinner.setSelection(bookNamePosition, true);
		bookNameSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				bookName = bookFilters[pos];
				bookId = bookIdArray[pos];
				bookNamePosition = pos;
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// Rebuilt on each opening: index 0 is "all", and indexes 1 to 41 hold their own number as
		// text. Position i therefore equals training number i, which the template listener relies
		// on.
		trainFilters = new String[42];
		trainFilters[0] = "全部";
		for (int i = 1; i < 42; i++) {
			trainFilters[i] = String.valueOf(i);
		}

		// ***********第几训练文件spinner**********
		ArrayAdapter<String> dbtrainAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, trainFilters);
		dbtrainAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		final Spinner trainSpinner = (Spinner) dialogView
				.findViewById(R.id.train_spinner);
		trainSpinner.setAdapter(dbtrainAdapter);
		// First selects the remembered position, then the label that matches trainNo, which a row
		// tap may have set. If no label matches, for example a number above 41, the remembered
		// position stays.
		trainSpinner.setSelection(trainNoPosition, true);
		for (int i = 0; i < 42; i++) {
			if (trainNo.equals(trainFilters[i])) {
				trainSpinner.setSelection(i, true);
				break;
			}

		}
		trainSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				trainNo = trainFilters[pos];
				trainNoPosition = pos;

			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// ***********排序基准spinner**********
		ArrayAdapter<String> dbsortBasisAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, sortBasisFilters);
		dbsortBasisAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		Spinner sortBasis = (Spinner) dialogView
				.findViewById(R.id.sortBasis_spinner);
		sortBasis.setAdapter(dbsortBasisAdapter);
		sortBasis.setSelection(sortBasisPosition, true);
		// Maps the chosen position to sort.sortEle and sort.reasonValue straight away, without
		// waiting for confirmation.
		sortBasis.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				/*
				 * 做法是通过sort.sortEle和sort.reasonValue来定位每一个成员，也是一一 对应的，
				 * 注意：sort.reasonValue必须是2的幂,2的0次方，2，4，8，16，32等代表一个成员
				 */
				// ***********错题**********
				if (pos == 0) {
					sort.sortEle = 2;
					sort.reasonValue = 8;
					sortBasisPosition = pos;
				}
				// ***********难点**********
				if (pos == 1) {
					sort.sortEle = 2;
					sort.reasonValue = 4;
					sortBasisPosition = pos;
				}
				// ***********重点**********
				if (pos == 2) {
					sort.sortEle = 2;
					sort.reasonValue = 2;
					sortBasisPosition = pos;
				}
				// ***********点赞**********
				if (pos == 3) {
					sort.sortEle = 2;
					sort.reasonValue = 32;
					sortBasisPosition = pos;
				}
				// ***********印错**********
				if (pos == 4) {
					sort.sortEle = 2;
					sort.reasonValue = 16;
					sortBasisPosition = pos;
				}
				// ***********其他**********
				if (pos == 5) {
					sort.sortEle = 2;
					sort.reasonValue = 1;
					sortBasisPosition = pos;
				}
				// ***********训练号**********
				if (pos == 6) {
					sort.sortEle = 3;
					sort.reasonValue = 0;
					sortBasisPosition = pos;
				}

			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// ***********顺序spinner**********
		ArrayAdapter<String> dborderAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, orderFilters);
		dborderAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		Spinner order = (Spinner) dialogView.findViewById(R.id.order_spinner);
		order.setAdapter(dborderAdapter);
		order.setSelection(orderPosition, true);
		order.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// Position 0 is ascending and 1 is descending, so the position is stored as the
				// descended flag.
				sort.descended = pos;
				orderPosition = pos;

			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		CheckBox good_problem = (CheckBox) dialogView
				.findViewById(R.id.good_problem);
		CheckBox poor_problem = (CheckBox) dialogView
				.findViewById(R.id.poor_problem);
		CheckBox select_ee = (CheckBox) dialogView.findViewById(R.id.select_ee);
		CheckBox select_diff = (CheckBox) dialogView
				.findViewById(R.id.select_diff);
		CheckBox select_key = (CheckBox) dialogView
				.findViewById(R.id.select_key);
		CheckBox select_other = (CheckBox) dialogView
				.findViewById(R.id.select_other);
		// Restores each checkbox from its 1/0 flag.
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

		final CheckBox box = (CheckBox) dialogView
				.findViewById(R.id.addScreenConditionsView);
		// 筛选模版控件
		final LinearLayout screenTemplateView = (LinearLayout) dialogView
				.findViewById(R.id.screenTemplateView);
		// 筛选模版命名控件
		final LinearLayout scTemplateNameView = (LinearLayout) dialogView
				.findViewById(R.id.scTemplateNameView);
		// 筛选模版种类spinner
		final Spinner screenTemplate_spinner = (Spinner) dialogView
				.findViewById(R.id.screenTemplate_spinner);
		// EditTexjt 输入筛选模版名称
		final EditText text = (EditText) dialogView
				.findViewById(R.id.scTemplateNameTxt);

		// Lists saved screen conditions by their RelatedBookName. The filter button opens this
		// dialog only when that list has at least one entry, so the spinner is never empty here.
		screenTemplateView.setVisibility(View.VISIBLE);
		ArrayAdapter<String> dbScreenTempAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, ScreenConditionName);
		dbScreenTempAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		screenTemplate_spinner.setAdapter(dbScreenTempAdapter);
		// Selecting a template loads it into the dialog and the fields: level, book (only if its
		// id is in bookIdArray), training number, the reason checkboxes, sort and order. Mark and
		// student counts keep the last confirmed text instead.
		screenTemplate_spinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						SCNamePosition = pos;
						scTemplateNameView.setVisibility(View.GONE);
						screenCondition = screenConditionsResult.ScreenConditionList[pos];

						orgPosition = screenCondition.condition.orgType;
						if (orgPosition == 0) {
							questionBtn.setTextColor(Color.WHITE);
							trainBtn.setTextColor(Color.BLACK);
							practiseBtn.setTextColor(Color.BLACK);
							questionBtn.setBackgroundResource(R.color.blue);
							trainBtn.setBackgroundDrawable(null);
							practiseBtn.setBackgroundDrawable(null);
						}
						if (orgPosition == 1) {
							questionBtn.setTextColor(Color.BLACK);
							trainBtn.setTextColor(Color.WHITE);
							practiseBtn.setTextColor(Color.BLACK);
							questionBtn.setBackgroundDrawable(null);
							trainBtn.setBackgroundResource(R.color.blue);
							practiseBtn.setBackgroundDrawable(null);
						}
						if (orgPosition == 2) {
							questionBtn.setTextColor(Color.BLACK);
							trainBtn.setTextColor(Color.BLACK);
							practiseBtn.setTextColor(Color.WHITE);
							questionBtn.setBackgroundDrawable(null);
							trainBtn.setBackgroundDrawable(null);
							practiseBtn.setBackgroundResource(R.color.blue);
						}
						boolean findBook = false;
						for (int i = 0; i < bookIdArray.length; i++) {
							if (bookIdArray[i] == screenCondition.condition.bookId) {
								bookName = bookFilters[i];
								bookId = bookIdArray[i];
								bookNamePosition = i;
								findBook = true;
								break;
							}
						}
						if (findBook) {
							bookNameSpinner.setSelection(bookNamePosition,
									true);
						}

						// Uses the saved training number as a spinner index, which works for 0 to
						// 41. For example, 5 selects the label "5".
						trainNoPosition = (int) screenCondition.condition.trainNo;
						trainNo = trainFilters[trainNoPosition];
						trainSpinner.setSelection(trainNoPosition, true);

						// 重要性条件
						if ((screenCondition.condition.reason & 32) == 32) {
							isGOOD = 1;
							good_problem.setChecked(true);
						} else {
							isGOOD = 0;
							good_problem.setChecked(false);
						}
						if ((screenCondition.condition.reason & 16) == 16) {
							isPOOR = 1;
							poor_problem.setChecked(true);
						} else {
							isPOOR = 0;
							poor_problem.setChecked(false);
						}
						if ((screenCondition.condition.reason & 8) == 8) {
							isEE = 1;
							select_ee.setChecked(true);
						} else {
							isEE = 0;
							select_ee.setChecked(false);
						}
						if ((screenCondition.condition.reason & 4) == 4) {
							isDIFF = 1;
							select_diff.setChecked(true);
						} else {
							isDIFF = 0;
							select_diff.setChecked(false);
						}
						if ((screenCondition.condition.reason & 2) == 2) {
							isKEY = 1;
							select_key.setChecked(true);
						} else {
							isKEY = 0;
							select_key.setChecked(false);
						}
						if ((screenCondition.condition.reason & 1) == 1) {
							isOTHER = 1;
							select_other.setChecked(true);
						} else {
							isOTHER = 0;
							select_other.setChecked(false);
						}
						// 自定义输入标记数,人数
						markNumber.setText(markNumberString);
						studentCount.setText(StudentCountString);

						// 用sort的之前的值，定位上spinner
						sort.sortEle = screenCondition.sort.sortEle;
						// Inverse of the sortBasis listener: each reasonValue picks its position.
						// A value outside these seven leaves the position unchanged, while sortEle
						// is still copied.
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

						// 顺逆
						orderPosition = screenCondition.sort.descended;
						sort.descended = orderPosition;
						order.setSelection(orderPosition, true);

					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		// Puts the template spinner on the last chosen template.
		screenTemplate_spinner.setSelection(SCNamePosition, true);
		builder.setView(dialogView);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The query is rebuilt only while the time spinner is on its first entry.
				if (timePosition == 0) {
					// 筛选内容集合
					int genReason = 0;
					// 筛选内容输入的标记
					int count = 0;
					// Empty text keeps the previous StudentCount, while an empty mark number gives
					// 0. Text that is not a plain integer is refused, and nothing is queried.
					StudentCountString = studentCount.getText().toString();
					try {
						// Parses the counts as plain ints. For example, "12" gives 12, while "abc"
						// shows a toast and returns before the checkboxes or condition are read.
						if (StudentCountString.length() > 0) {
							StudentCount = Integer.parseInt(StudentCountString);
						}
						markNumberString = markNumber.getText().toString();
						if (markNumberString.length() > 0) {
							count = Integer.parseInt(markNumberString);
						}
					} catch (NumberFormatException e) {
						showToastMessage("人数应为整数");
						return;
					}
					// The mark count applies to the list query itself as well as to each checked
					// reason slot below.
					RecordCount = count;
					// 条件筛选
					if (good_problem.isChecked()) {
						genReason += 32;
						isGOOD = 1;
						markNumberArray[5] = count;
					} else {
						isGOOD = 0;
						markNumberArray[5] = 0;
					}

					if (poor_problem.isChecked()) {
						genReason += 16;
						isPOOR = 1;
						markNumberArray[4] = count;
					} else {
						isPOOR = 0;
						markNumberArray[4] = 0;
					}

					if (select_ee.isChecked()) {
						genReason += 8;
						isEE = 1;
						markNumberArray[3] = count;
					} else {
						isEE = 0;
						markNumberArray[3] = 0;
					}

					if (select_diff.isChecked()) {
						genReason += 4;
						isDIFF = 1;
						markNumberArray[2] = count;
					} else {
						isDIFF = 0;
						markNumberArray[2] = 0;
					}

					if (select_key.isChecked()) {
						genReason += 2;
						isKEY = 1;
						markNumberArray[1] = count;

					} else {
						isKEY = 0;
						markNumberArray[1] = 0;
					}

					if (select_other.isChecked()) {
						genReason += 1;
						isOTHER = 1;
						markNumberArray[0] = count;
					} else {
						isOTHER = 0;
						markNumberArray[0] = 0;
					}
					// A confirmed filter always restarts at page 1 and clears the time and
					// importance bounds.
					pageNoCount = 1;
					condition.anew = 1;
					condition.pageNo = 1;
					condition.countPerPage = countPerPage;
					condition.beginTime = null;
					condition.endTime = null;
					condition.reason = genReason;
					condition.minImp = 0;
					condition.maxImp = 0;
					condition.bookId = bookId;
					// 设置筛选条件系统
					condition.orgType = orgPosition;
					// "all" sends training 0. At levels 0 and 1 the label is parsed back to its
					// number. At book level the training choice is reset to "all".
					if (trainNo == "全部") {
						condition.trainNo = 0;
					} else {
						if (orgPosition == 0 || orgPosition == 1) {
							condition.trainNo = Integer.parseInt(trainNo);
						}
						if (orgPosition == 2) {
							trainNo = "全部";
							condition.trainNo = 0;
						}
					}
					filterBtn.setText(bookName);
					setTitle(bookName);
					// true also stores this query as a new screen condition once the list request
					// succeeds.
					retrieveRecordList(true);
				}

			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, int id) {

			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();

	}

	/**
	 * At question level a dialog offers exporting all questions or only the selected ones; at
	 * other levels the selected statistic rows are exported directly. The branch reads
	 * orgPosition, which both the dialog and row taps keep equal to the level of the last query.
	 */
	public void showExportQuestionsMethodDialog() {
		if (orgPosition == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final View dialogView = getLayoutInflater().inflate(
					R.layout.view_export_questions_type, null);

			builder.setView(dialogView);
			final AlertDialog dialog = builder.create();

			Button exportAllBtn = (Button) dialogView
					.findViewById(R.id.exportAllBtn);
			Button exportSelectedbtn = (Button) dialogView
					.findViewById(R.id.exportSelectedbtn);
			exportAllBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					exportAllQuestions();
					dialog.cancel();
				}
			});
			exportSelectedbtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					exportSelectedQuestions();
					dialog.cancel();
				}
			});
			dialog.show();
		} else {
			exportStatisticQuestionPractiseDoc();
		}
	}

	/**
	 * Sends the ids selected in the current adapter along with the level. On success the service
	 * returns the generated file's path in Message. The progress dialog is closed in every
	 * outcome.
	 */
	public void exportStatisticQuestionPractiseDoc() {
		if (recordListView.getCount() == 0) {
			showToastMessage("暂无记录");
		} else {
			List<Long> selectedQnoList = ((ClassRecordListAdapter) recordListView
					.getAdapter()).getSelectedStatisticQuestionIdList();
			if (selectedQnoList.size() > 0) {
				final ProgressDialog dialog = ProgressDialog.show(this, null,
						"正在生成个人练习册", true);
				ServiceApi sApi = new ServiceApi();
				sApi.GenerateStatisticQuestionPractiseDoc(token,
						selectedQnoList, orgPosition, 1,
						new IServiceCompletedListener() {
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
			} else {
				showToastMessage("请先选择若干试题记录");
			}
		}
	}

	/**
	 * Requests a document without an id list; unlike the selected-rows exports, it does not check
	 * the list first.
	 */
	public void exportAllQuestions() {
		final ProgressDialog dialog = ProgressDialog.show(this, null,
				"正在生成个人练习册", true);
		ServiceApi sApi = new ServiceApi();
		sApi.GeneratePersonalPractiseDoc(token, 2,
				new IServiceCompletedListener() {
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

	/**
	 * Same flow as the statistic export, but it collects question ids from the adapter and calls
	 * the list overload of GeneratePersonalPractiseDoc.
	 */
	public void exportSelectedQuestions() {
		if (recordListView.getCount() == 0) {
			showToastMessage("暂无记录");
		} else {
			List<Long> selectedQnoList = ((ClassRecordListAdapter) recordListView
					.getAdapter()).getSelectedQuestionIdList();
			if (selectedQnoList.size() > 0) {
				final ProgressDialog dialog = ProgressDialog.show(this, null,
						"正在生成个人练习册", true);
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
			} else {
				showToastMessage("请先选择若干试题记录");
			}
		}
	}

	/**
	 * Asks before opening the generated file; cancel leaves the file where it is.
	 */
	private void showOpenPPDocDialog(final File f) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("个人练习册生成完毕，是否打开？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				tryOpenPdfFile(f);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, int id) {

			}
		});
		builder.show();
	}

	/**
	 * Opens the file with ACTION_VIEW as application/pdf. When no installed app handles that type,
	 * a toast replaces the exception.
	 */
	private void tryOpenPdfFile(File f) {
		MimeTypeMap myMime = MimeTypeMap.getSingleton();
		Intent newIntent = new Intent();
		newIntent.setAction(Intent.ACTION_VIEW);

		myMime.getMimeTypeFromExtension(".pdf");
		newIntent.setDataAndType(Uri.fromFile(f), "application/pdf");
		try {
			startActivityForResult(newIntent, 11);
		} catch (ActivityNotFoundException e) {
			showToastMessage("没有可以打开PDF文件的应用");
		}
	}

	// 得到所有书卷名
	private void RetrieveOfficialPractiseBookList() {
		ServiceApi sApi = new ServiceApi();
		sApi.RetrieveOfficialPractiseBookList(token,
				new IServiceCompletedListener() {
					@Override
					public void OnServiceSuccessCompleted(Result result) {
						if (result.ResultCode == 0) {
							OfficialPractiseBookListResult opBookListRst = (OfficialPractiseBookListResult) result;
							OfficialPractiseBook[] books = opBookListRst.OfficialPractiseBookList;
							bookFilters = new String[books.length + 1];
							bookIdArray = new long[books.length + 1];
							bookFilters[0] = "全部";
							bookIdArray[0] = 0;
							for (int i = 0; i < books.length; i++) {
								bookFilters[i + 1] = books[i].BookName;
								bookIdArray[i + 1] = books[i].AutoId;
							}
						} else {
							showToastMessage(result.Message);
						}
					}

					@Override
					public void OnServiceFailed(int statusCode) {
						showToastMessage("服务失败" + statusCode);
					}
				});
	}

	// 新增筛选模版
	private void AddScreenConditionService() {
		ServiceApi sApi = new ServiceApi();
		sApi.AddScreenConditions(token, 0, null, condition, sort,
				markNumberArray, new IServiceCompletedListener() {
					@Override
					public void OnServiceSuccessCompleted(Result result) {
						if (result.ResultCode == 0) {
							RetrievePersonScreenConditionsList();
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

	// 查询个人筛选条件结果的返回类列表
	private void RetrievePersonScreenConditionsList() {
		ServiceApi sApi = new ServiceApi();
		sApi.RetrievePersonScreenConditionsList(token,
				new IServiceCompletedListener() {
					@Override
					public void OnServiceSuccessCompleted(Result result) {
						if (result.ResultCode == 0) {
							screenConditionsResult = (ScreenConditionsResult) result;
							ScreenConditionName = new String[screenConditionsResult.ScreenConditionList.length];

							for (int i = 0; i < ScreenConditionName.length; i++) {
								ScreenConditionName[i] = screenConditionsResult.ScreenConditionList[i].RelatedBookName;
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

	/**
	 * Shows the placeholder in place of the list.
	 */
	private void showNoRecordView() {
		noRecordView.setVisibility(View.VISIBLE);
		recordListView.setVisibility(View.GONE);
	}

	/**
	 * Shows the list and hides the placeholder; every path that adds rows calls this first.
	 */
	private void hideNoRecordView() {
		noRecordView.setVisibility(View.GONE);
		recordListView.setVisibility(View.VISIBLE);
	}
}
