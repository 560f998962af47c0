/*
 * Lists the official practice books that can be added to a class and sends the ones the user ticks
 * to the server. Each onResume calls RetrieveOPBookInCollectionList, which either sets a fresh
 * ClassBooksManageAdapter on the list or shows the placeholder. The menu's addClassBook item reads
 * the ticked ids back from that adapter and passes them to AddToClassOfficialPractiseBook, which
 * reloads the list after a successful add. The token and class id read in onCreate are used by
 * both service calls.
 */
package com.fensanix;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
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

public class AddClassBookActivity extends HyActivityBase {

	/**
	 * Intent extra key for the class id; when the extra is missing, onCreate gets 0.
	 */
	public final static String CURRENT_CLASS = "COM.QASSIT.CLASS";

	private TextView noMessageView;
	private ListView messageListView;

	private String token;
	private long class_AutoId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_message_list);

		ActionBar bar = getActionBar();
		bar.setHomeButtonEnabled(true);
		bar.setIcon(R.drawable.ic_chevron_left);

		Intent intent = getIntent();
		class_AutoId = intent.getLongExtra(CURRENT_CLASS, 0); 

		// 从Cache中获取Token
		token = getToken();

		noMessageView = (TextView) findViewById(R.id.noMessageView);
		messageListView = (ListView) findViewById(R.id.message_list);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Fetching here rather than in onCreate refetches the list every time the screen returns
		// to the front, and each fetch builds a new adapter, so earlier ticks are lost.
		RetrieveOPBookInCollectionList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.class_book_manage_menu, menu);

		// The first item of class_book_manage_menu is both hidden and disabled, so it cannot be
		// chosen from this screen.
		menu.getItem(0).setVisible(false);
		menu.getItem(0).setEnabled(false);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The static flag on ClassRecordListActivity is set before finishing, and the slide
			// animation is applied after finish so it plays as this screen closes.
			ClassRecordListActivity.ReFresh = true;
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

			break;

		case R.id.addClassBook:
			// 将选中的书册加入班级主界面中,当点击右上角的完成按钮的时候
			AddToClassOfficialPractiseBook();
			break;

		default:
			break;
		}

		// Every item, handled here or not, is still passed on to the superclass.
		return super.onOptionsItemSelected(item);
	}

	private void RetrieveOPBookInCollectionList() {

		ServiceApi sApi = new ServiceApi();
		sApi.RetrieveOPBookInCollectionList(token, class_AutoId,
				new IServiceCompletedListener() {

					@Override
					public void OnServiceSuccessCompleted(Result result) {

						// A ResultCode of 0 means success; only then is the result cast to the
						// book list type.
						if (result.ResultCode == 0) {
							OfficialPractiseBookListResult temp = (OfficialPractiseBookListResult) result;

							// An empty result shows the placeholder and drops any adapter set
							// earlier, with its ticks.
							if (temp.OfficialPractiseBookList.length > 0) {
								hideNoRecordView();

								ClassBooksManageAdapter adapter = new ClassBooksManageAdapter(
										AddClassBookActivity.this,
										R.layout.official_practise_list_item);
								adapter.addAll(temp.OfficialPractiseBookList);

								messageListView.setAdapter(adapter);

							} else {
								messageListView.setAdapter(null);
								showNoRecordView();
							}
						} else {
							// 提示服务器返回的内容
							showToastMessage(result.Message);
						}

					}

					@Override
					public void OnServiceFailed(int statusCode) {
						// A failed call only shows the status code, and the list keeps whatever
						// adapter it had.
						showToastMessage("服务异常" + statusCode);

					}
				});

	}

	private void AddToClassOfficialPractiseBook() {

		// Before the first load with books the list has no adapter, so the count is 0 and the
		// toast is shown.
		if (messageListView.getCount() == 0) {
			// 如果没有书册，就没有添加书的功能
			showToastMessage("暂无书册");
		} else {

			// 获取被选中的书册Id
			List<Long> selectedOPBookIdList = ((ClassBooksManageAdapter) messageListView
					.getAdapter()).getSelectedOPBookIdList();

			// 被选中的书册个数不为零的时候才进行添加的操作,如果为零,就提示选择要书籍
			if (selectedOPBookIdList.size() > 0) {

				ServiceApi sApi = new ServiceApi();
				sApi.AddToClassOfficialPractiseBook(token, class_AutoId,
						selectedOPBookIdList, new IServiceCompletedListener() {

							@Override
							public void OnServiceSuccessCompleted(Result result) {
								if (result.ResultCode == 0) {
									// Reloading after a successful add replaces the adapter, which
									// also clears the ticks.
									RetrieveOPBookInCollectionList();
									// 提示用户添加班级书册成功
									showToastMessage("添加成功");

								} else {
									showToastMessage("添加失败");
								}
							}
							@Override
							public void OnServiceFailed(int statusCode) {
								// 服务调用返回
								showToastMessage("服务异常" + statusCode);
							}
						});

			} else {
				// 没有被选中的书册
				showToastMessage("请先选择要添加的书册！");
			}
		}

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
