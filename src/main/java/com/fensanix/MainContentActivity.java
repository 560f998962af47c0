package com.fensanix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fensanix.fragment.FeedbackFragment;
import com.fensanix.fragment.HistoricCardPicsPragment;
import com.fensanix.fragment.OfficialPractiseBookListFragment;
import com.fensanix.fragment.PersonalCollectionFragment;

/**
 * The main screen: a row of page buttons over one of seven pages. The options menu holds the
 * actions of the page shown, plus paper templates and login.
 */
public class MainContentActivity extends HyActivityBase
{
	private static final String CURRENT_PAGE = "COM.MAIN.PAGE";

	private static final int PAGE_RECORD = 0;
	private static final int PAGE_CLASS = 1;
	private static final int PAGE_MESSAGE = 2;
	private static final int PAGE_COLLECTION = 3;
	private static final int PAGE_FEEDBACK = 4;
	private static final int PAGE_HISTORIC_CARD = 5;

	private final String[] pageTitles = { "个人记录", "班级", "消息通知", "组卷夹", "意见反馈", "历史记录卡", "书册列表" };

	private Button[] pageButtons;
	private int currentPage = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_content);

		LinearLayout pageBar = (LinearLayout) findViewById(R.id.pageBar);
		pageButtons = new Button[pageTitles.length];
		for (int i = 0; i < pageTitles.length; i++)
		{
			Button btn = new Button(this);
			btn.setText(pageTitles[i]);
			btn.setTag(i);
			btn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showPage((Integer) v.getTag());
				}
			});
			pageBar.addView(btn);
			pageButtons[i] = btn;
		}

		if (savedInstanceState == null)
			showPage(PAGE_RECORD);
		else
		{
			// The fragment manager has already restored the page fragment itself.
			currentPage = savedInstanceState.getInt(CURRENT_PAGE, PAGE_RECORD);
			markPageButtons();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt(CURRENT_PAGE, currentPage);
	}

	private void showPage(int page)
	{
		if (page == currentPage)
			return;
		Fragment fragment;
		switch (page)
		{
			case PAGE_RECORD:
				fragment = new RecordListFragment();
				break;
			case PAGE_CLASS:
				fragment = new ClassFragment();
				break;
			case PAGE_MESSAGE:
				fragment = new MessageFragment();
				break;
			case PAGE_COLLECTION:
				fragment = new PersonalCollectionFragment();
				break;
			case PAGE_FEEDBACK:
				fragment = new FeedbackFragment();
				break;
			case PAGE_HISTORIC_CARD:
				fragment = new HistoricCardPicsPragment();
				break;
			default:
				fragment = new OfficialPractiseBookListFragment();
				break;
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.mainContent, fragment).commit();
		currentPage = page;
		markPageButtons();
		invalidateOptionsMenu();
	}

	/**
	 * The pages set their own window titles too, but the first one does so before the activity
	 * applies its own title, which would then win.
	 */
	private void markPageButtons()
	{
		setTitle(pageTitles[currentPage]);
		for (int i = 0; i < pageButtons.length; i++)
		{
			if (i == currentPage)
			{
				pageButtons[i].setBackgroundResource(R.color.blue);
				pageButtons[i].setTextColor(0xffffffff);
			}
			else
			{
				pageButtons[i].setBackgroundDrawable(null);
				pageButtons[i].setTextColor(0xff000000);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main_content_menu, menu);
		menu.setGroupVisible(R.id.recordGroup, currentPage == PAGE_RECORD);
		menu.setGroupVisible(R.id.collectionGroup, currentPage == PAGE_COLLECTION);
		menu.setGroupVisible(R.id.feedbackGroup, currentPage == PAGE_FEEDBACK);
		if (currentPage == PAGE_CLASS)
			getMenuInflater().inflate(R.menu.class_list, menu);
		return true;
	}

	/**
	 * Each page item is visible only while its page is shown, so the page fragment has the type
	 * cast to.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Fragment page = getSupportFragmentManager().findFragmentById(R.id.mainContent);
		switch (item.getItemId())
		{
			case R.id.addRecord:
				((RecordListFragment) page).addRecord();
				break;
			case R.id.uploadCard:
				((RecordListFragment) page).uploadCard();
				break;
			case R.id.parseCardPic:
				((RecordListFragment) page).parseCardPic();
				break;
			case R.id.exportRecords:
				((RecordListFragment) page).showExportQuestionsMethodDialog();
				break;
			case R.id.addToQuestionPaper:
				((RecordListFragment) page).showAddToQuestionPaperMethodDialog();
				break;
			case R.id.batchDeleteRecord:
				((RecordListFragment) page).batchDeleteRecord();
				break;
			case R.id.searchClass:
				((ClassFragment) page).searchClass();
				break;
			case R.id.addClass:
				((ClassFragment) page).addClass();
				break;
			case R.id.exportCollection:
				((PersonalCollectionFragment) page).showExportQuestionsMethodDialog();
				break;
			case R.id.exportAllToDocx:
				((PersonalCollectionFragment) page).exportAllQuestionsToDocx();
				break;
			case R.id.removeQuestions:
				((PersonalCollectionFragment) page).showDeleteQuestionsMethodDialog();
				break;
			case R.id.clearCollection:
				((PersonalCollectionFragment) page).clearRecordDialog();
				break;
			case R.id.submitFeedback:
				((FeedbackFragment) page).showSubmitFeedbackDialog();
				break;
			case R.id.paperTemplates:
				startActivity(new Intent(this, PaperTemplateListActivity.class));
				break;
			case R.id.login:
				// A successful login opens a new main screen with the new token.
				startActivity(new Intent(this, LoginActivity.class));
				finish();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The pages start the camera, gallery and viewers themselves; super hands each result to
		// the fragment that asked for it.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
