/*
 * Shows one user record, received as a Parcelable extra, across three pager tabs, and lets the
 * user edit and resubmit it. The edit and cancel-edit menu items switch the first page's detail
 * fragment between read-only and editable views and show or hide the operate buttons.
 * ModifyBtnClick collects the record's book and question numbers together with the fragment's
 * importance, reason type, remark and picture changes, then sends them to the service. On success
 * it sets RecordListFragment's static flag and finishes. The menu is addressed by item index, so
 * the order of items in its resource matters.
 */
package com.fensanix;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fensanix.entity.QaRecord;
import com.fensanix.fragment.QuestionFragment;
import com.fensanix.fragment.RecordDetailFragment;
import com.fensanix.fragment.RecordSourceFragment;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;
import com.fensanix.tool.CommonUtil;

import java.io.File;
import java.util.List;

public class RecordDetailActivity extends HyActivityBase
{	
	public final static String CURRENT_RECORD="COM.QASSIT.RECORD";
	
	/**
	 * Read once in onCreate and sent with the modify call.
	 */
	private String token;

	private QaRecord currentRecord;
	private RecordDetailFragment detailFragment;
	private RecordSourceFragment recordSourceFragment;
	private Fragment questionFragment;
	
	private RecordFragmentPagerAdapter mPagerAdapter;
	private ViewPager mViewPager;
	private RelativeLayout operateBtnView;
	private TextView questionNoView;
	
	private Menu mMenu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_detail_tab);
		
		token = getToken();
		
		// Callers must supply this extra, because the header and every page read the record's
		// fields.
		currentRecord=getIntent().getParcelableExtra(CURRENT_RECORD);
		mPagerAdapter=new RecordFragmentPagerAdapter(this.getSupportFragmentManager());
		mViewPager=(ViewPager)findViewById(R.id.pager);
		mViewPager.setAdapter(mPagerAdapter);
		
		TextView bookView=(TextView)findViewById(R.id.opbNameView);
		bookView.setText(currentRecord.OwnerOPBookName);
		questionNoView=(TextView)findViewById(R.id.questionNoView);
		
		operateBtnView=(RelativeLayout)findViewById(R.id.operateBtnView);
		// Kept hidden until the edit state shows it.
		operateBtnView.setVisibility(View.GONE);
		
		String quesNum=CommonUtil.getQuestionNumText(currentRecord.RelatedBookRowVer, 
				currentRecord.RelatedQuestionPageNum, currentRecord.RelatedQNums,currentRecord.RelatedQNumNameList);
		questionNoView.setText(quesNum);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Kept so showMenuItem can toggle items later; it stays null until the system builds the
		// options menu.
		mMenu=menu;
		
		getMenuInflater().inflate(R.menu.record_detail_menu, menu);
		// At first only the item at index 0 is shown; showMenuItem swaps the two items when the
		// state changes.
		mMenu.getItem(1).setVisible(false);
		mMenu.getItem(1).setEnabled(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
			case R.id.editItem:
				changeEditState();
				break;
			case R.id.cancelEditItem:
				changeCancelEditState();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void changeEditState()
	{
		// This relies on the pager having already created page 0; detailFragment is assigned in
		// instantiateItem, which also sees the page the fragment manager restored after rotation.
		detailFragment.reasonTextView.setVisibility(View.GONE);
		// While editing, rtWidget replaces the reason text and the remark field becomes editable;
		// changeCancelEditState reverses exactly these three steps.
		detailFragment.rtWidget.setVisibility(View.VISIBLE);
		detailFragment.remarkView.setEnabled(true);
		
		operateBtnView.setVisibility(View.VISIBLE);
		
		showMenuItem(true);
	}
	
	private void changeCancelEditState()
	{
		detailFragment.reasonTextView.setVisibility(View.VISIBLE);
		detailFragment.rtWidget.setVisibility(View.GONE);
		detailFragment.remarkView.setEnabled(false);
		
		operateBtnView.setVisibility(View.GONE);
		
		showMenuItem(false);
	}

	/**
	 * state true means editing, so item 0 hides and item 1 shows; false restores the first layout
	 * set in onCreateOptionsMenu.
	 */
	private void showMenuItem(boolean state)
	{
		mMenu.getItem(0).setVisible(!state);
		mMenu.getItem(0).setEnabled(!state);
		
		mMenu.getItem(1).setVisible(state);
		mMenu.getItem(1).setEnabled(state);
	}
	
	public void ModifyBtnClick(View view)
	{
		// With changed set to true, every press submits the record.
		boolean changed=true;
		long bookId,rId;
		int practiseNo,bigNo,smallNo,subNo,importance,rType;
		String remark;

		List<Long> deletedPicIdList;
		List<File> addPicList;
		
		bookId=currentRecord.RelatedOfficialPractiseBookId;
		// books of this row version are numbered by page rather than by practise number
		if(currentRecord.RelatedBookRowVer==1001L)
			practiseNo=(int) currentRecord.RelatedQuestionPageNum;
		else
			practiseNo=currentRecord.RelatedQNums[0];
		
		// RelatedQNums needs at least four entries; for example, {3,2,1,0} with a row version
		// other than 1001 gives practiseNo 3, bigNo 2, smallNo 1 and subNo 0.
		bigNo=currentRecord.RelatedQNums[1];
		smallNo=currentRecord.RelatedQNums[2];
		subNo=currentRecord.RelatedQNums[3];		
		
		importance=detailFragment.getImportance();
		rType=detailFragment.getReasonType();
		remark=detailFragment.getRemark();
		
		// Picture edits from the detail page are sent as ids of pictures to delete and files to
		// upload.
		deletedPicIdList=detailFragment.getDeletedPicIdList();
		addPicList=detailFragment.getAddPicList();
		
		rId=currentRecord.AutoId;
		
		if(changed)
		{
			ServiceApi sApi=new ServiceApi();
			// Every callback branch below cancels this dialog, so it is dismissed on success, on a
			// rejected result and on a service failure.
			final ProgressDialog dialog=ProgressDialog.show(this, null, "正在提交修改记录", true);
			sApi.ModifyUserRecord(token, rId, bookId, practiseNo, bigNo,smallNo, subNo, importance, rType, remark, deletedPicIdList, addPicList, new IServiceCompletedListener()
			{

				@Override
				public void OnServiceSuccessCompleted(Result result)
				{
					if(result.ResultCode==0)
					{
						showToastMessage("记录修改成功",Toast.LENGTH_SHORT);
						// The static flag is set before the activity finishes.
						RecordListFragment.getOrUpdateRecord=true;
						dialog.cancel();
						RecordDetailActivity.this.finish();
					}
					else
					{
						// A non-zero ResultCode keeps the screen open with its edits so the user
						// can submit again.
						showToastMessage(result.Message);
						dialog.cancel();
					}						
				}

				@Override
				public void OnServiceFailed(int statusCode)
				{
					showToastMessage("服务异常" + statusCode);
					dialog.cancel();
				}							
			});	
		}		
	}
	
	public void cancelBtnClick(View v)
	{
		// Leaves without submitting, so edits made in the detail fragment are not sent.
		finish();
	}
		
	public class RecordFragmentPagerAdapter extends FragmentPagerAdapter
	{

		public RecordFragmentPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}
	
		@Override
		public Fragment getItem(int i)
		{
			Fragment fragment=null;	
			Bundle args=new Bundle();
			// Every page receives the same record in its arguments under CURRENT_RECORD.
			args.putParcelable(CURRENT_RECORD, currentRecord);
			switch (i)
			{
				case 0:
					if(detailFragment==null)
					{
						detailFragment=new RecordDetailFragment();
						detailFragment.setArguments(args);
					}
					fragment=detailFragment;
					break;
				case 1:
					if(questionFragment==null)
					{
						questionFragment=new QuestionFragment();
						questionFragment.setArguments(args);
					}
					
					fragment=questionFragment;
					break;
				case 2:
					if(recordSourceFragment==null)
					{
						recordSourceFragment=new RecordSourceFragment();
						recordSourceFragment.setArguments(args);
					}
					fragment=recordSourceFragment;
					break;
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			Object fragment=super.instantiateItem(container, position);
			if(position==0)
				detailFragment=(RecordDetailFragment)fragment;
			return fragment;
		}

		@Override
		public int getCount()
		{
			// Must match the three cases in getItem and the three titles in getPageTitle.
			return 3;
		}
		
		@Override
	    public CharSequence getPageTitle(int position) 
		{
			String text="unknown";
			if(position == 0)
	        {
	    		text="习题记录";
	        }
	        else if(position == 1) 
	        {
	        	text="习题预览";
	        }
	        else if(position == 2) 
	        {
	        	text="来源图片";
	        }
	        
	        return text;
	    }
		
	}
}
