/*
 * Shows the official practise books attached to one class, whose id comes from the launching
 * intent under CURRENT_CLASS, and lets the user remove checked books or add books from a
 * collection list. Each resume, and each successful add or remove, refetches the class's books and
 * builds a fresh adapter, switching to the empty-state text when none come back. Checked state
 * lives in ClassBooksManageAdapter: delete and add read getSelectedOPBookIdList from the current
 * adapter and send those ids with the token and class id. The add dialog inflates the same layout
 * and fills its own list from a second service call.
 */
package com.fensanix;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fensanix.adapter.ClassBooksManageAdapter;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.OfficialPractiseBookListResult;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;

import java.util.List;

public class ClassBooksManageActivity extends HyActivityBase {
	public static final String CURRENT_CLASS = "COM.QASSIT.CLASS";
	/**
	 * Defaults to 0 when the intent carries no CURRENT_CLASS extra.
	 */
	private long class_AutoId;
	private ListView messageListView;
	private TextView noMessageView;
	/**
	 * Read once in onCreate and not refreshed on resume, so every service call here uses the token
	 * from creation.
	 */
	private String token;
	private ListView ListViewOfAddClassBook;
	private TextView noViewOfAddClassBook;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_message_list);
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_chevron_left);
		class_AutoId = getIntent().getLongExtra(CURRENT_CLASS, 0);
		token = getToken();
		noMessageView = (TextView) findViewById(R.id.noMessageView);
		messageListView = (ListView) findViewById(R.id.message_list);
		// The context menu offers the same delete as the options menu. It ignores which row was
		// long-pressed and acts on the rows checked in the adapter.
		registerForContextMenu(messageListView);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refetching on every resume keeps the list current after returning from other screens.
		RetrieveCurrentClassOfficialPractiseBooks();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.class_book_manage_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The static flag is set before finishing so ClassRecordListActivity can reload; the
			// animation slides this screen out to the right.
			ClassRecordListActivity.ReFresh = true;
			ClassBooksManageActivity.this.finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.deleteClassBook:
			// delete button is clicked
			DeleteClassOfficialPractiseBook();
			break;
		case R.id.addClassBook:
			// add button is clicked
			showAddClassBookDialog();
			break;
		}
		// Returns the superclass result even for items handled above.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.class_book_context_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.deleteClassBook:
			// delete context menu is clicked
			DeleteClassOfficialPractiseBook();
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	private void RetrieveCurrentClassOfficialPractiseBooks() {
		ServiceApi sApi = new ServiceApi();
		sApi.RetrieveCurrentClassOfficialPractiseBooks(token, class_AutoId,
				new IServiceCompletedListener() {

					@Override
					public void OnServiceSuccessCompleted(Result result) {
						// ResultCode 0 means success; any other code shows the server's message.
						// The cast relies on this call returning an
						// OfficialPractiseBookListResult.
						if (result.ResultCode == 0) {
							OfficialPractiseBookListResult temp = (OfficialPractiseBookListResult) result;
							if (temp.OfficialPractiseBookList.length > 0) {
								hideNoRecordView();
								// A fresh adapter on each fetch, so rows checked before a refresh
								// start unchecked again.
								ClassBooksManageAdapter adapter = new ClassBooksManageAdapter(
										ClassBooksManageActivity.this,
										R.layout.official_practise_list_item);
								adapter.addAll(temp.OfficialPractiseBookList);
								messageListView.setAdapter(adapter);
							} else {
								// Clearing the adapter makes getCount return 0, which
								// DeleteClassOfficialPractiseBook relies on.
								messageListView.setAdapter(null);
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

	private void DeleteClassOfficialPractiseBook() {
		// A ListView with no adapter reports 0. So before a fetch fills the list, or after one
		// finds no books, this toast shows instead of casting a null adapter below.
		if (messageListView.getCount() == 0)
			showToastMessage("暂无书册");
		else {
			List<Long> selectedOPBookIdList = ((ClassBooksManageAdapter) messageListView
					.getAdapter()).getSelectedOPBookIdList();
			// With nothing checked, no service call is made and a toast asks the user to choose
			// first.
			if (selectedOPBookIdList.size() > 0) {
				ServiceApi sApi = new ServiceApi();
				sApi.DeleteClassOfficialPractiseBook(token, class_AutoId,
						selectedOPBookIdList, new IServiceCompletedListener() {

							@Override
							public void OnServiceSuccessCompleted(Result result) {
								if (result.ResultCode == 0) {
									// The refetch runs asynchronously, so the success toast
									// appears before the list updates.
									RetrieveCurrentClassOfficialPractiseBooks();
									showToastMessage("移除成功");
								} else {
									showToastMessage("移除失败");
								}
							}

							@Override
							public void OnServiceFailed(int statusCode) {
								showToastMessage("服务异常" + statusCode);
							}
						});
			} else {
				showToastMessage("请先选择要移除的书册！");
			}
		}
	}

	private void showAddClassBookDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("添加书册");
		// Reuses the screen's layout for the dialog body; the two fields are repointed to this
		// dialog's views each time it opens.
		View dialogView = getLayoutInflater().inflate(
				R.layout.fragment_message_list, null);
		noViewOfAddClassBook = (TextView) dialogView
				.findViewById(R.id.noMessageView);
		ListViewOfAddClassBook = (ListView) dialogView
				.findViewById(R.id.message_list);
		// The fetch starts before the dialog is shown and fills its list asynchronously. If the
		// user confirms before the response arrives, the list has no adapter, getCount is 0 and
		// only the empty toast shows.
		RetrieveOPBookInCollectionList();
		builder.setView(dialogView);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (ListViewOfAddClassBook.getCount() == 0)
							showToastMessage("暂无书册");
						else {
							List<Long> selectedOPBookIdList = ((ClassBooksManageAdapter) ListViewOfAddClassBook
									.getAdapter()).getSelectedOPBookIdList();
							if (selectedOPBookIdList.size() > 0) {
								ServiceApi sApi = new ServiceApi();
								sApi.AddToClassOfficialPractiseBook(token,
										class_AutoId, selectedOPBookIdList,
										new IServiceCompletedListener() {

											@Override
											public void OnServiceSuccessCompleted(
													Result result) {
												if (result.ResultCode == 0) {
													RetrieveCurrentClassOfficialPractiseBooks();
													showToastMessage("添加成功");
												} else {
													showToastMessage("添加失败");
												}
											}

											@Override
											public void OnServiceFailed(
													int statusCode) {
												showToastMessage("服务异常"
														+ statusCode);
											}
										});
							} else {
								showToastMessage("请先选择要添加的书册！");
							}
						}
					}
				}).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void RetrieveOPBookInCollectionList() {
		ServiceApi sApi = new ServiceApi();
		sApi.RetrieveOPBookInCollectionList(token, class_AutoId,
				new IServiceCompletedListener() {

					@Override
					public void OnServiceSuccessCompleted(Result result) {
						if (result.ResultCode == 0) {
							OfficialPractiseBookListResult temp = (OfficialPractiseBookListResult) result;
							if (temp.OfficialPractiseBookList.length > 0) {
								noViewOfAddClassBook.setVisibility(View.GONE);
								ListViewOfAddClassBook
										.setVisibility(View.VISIBLE);
								ClassBooksManageAdapter adapter = new ClassBooksManageAdapter(
										ClassBooksManageActivity.this,
										R.layout.official_practise_list_item);
								// Only the dialog's adapter gets this flag set; the main list's
								// adapter never does.
								adapter.setClassBooksManage(true);
								adapter.addAll(temp.OfficialPractiseBookList);
								ListViewOfAddClassBook.setAdapter(adapter);
							} else {
								// An empty collection shows the dialog's empty-state text instead
								// of its list.
								noViewOfAddClassBook.setVisibility(View.VISIBLE);
								ListViewOfAddClassBook.setVisibility(View.GONE);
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
	 * Switches the screen to its empty-state text; hideNoRecordView below does the reverse.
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
