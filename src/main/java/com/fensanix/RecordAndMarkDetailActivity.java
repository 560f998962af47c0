/*
 * Shows one class record, received as a Serializable extra, across two swipeable pages: mark
 * details first, question details second. onCreate fills the header with the book name and the
 * question number text, and it hides the operate buttons. The pager adapter gives each page the
 * same record through its arguments bundle.
 */
package com.fensanix;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensanix.entity.QaClassRecord;
import com.fensanix.tool.CommonUtil;

public class RecordAndMarkDetailActivity extends HyActivityBase
{	
	/**
	 * Callers put the QaClassRecord under this key, and the same key names the argument handed to
	 * both page fragments.
	 */
	public final static String CURRENT_RECORD="COM.QASSIT.RECORD";
	
	private QaClassRecord currentRecord;
	
	private ViewPager mViewPager;
	
	private Fragment questionFragment;
	private MarkDetailFragment MarkFragment;
	
	private RecordFragmentPagerAdapter mPagerAdapter;
	
	private RelativeLayout operateView;
	private TextView questionNoView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_detail_tab);
        
        ActionBar actionBar=getActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setIcon(R.drawable.ic_chevron_left);
        
        // Callers must supply this extra, since the header setup below reads its fields directly.
        currentRecord=(QaClassRecord)getIntent().getSerializableExtra(CURRENT_RECORD);
        
        //operate view
        operateView=(RelativeLayout)findViewById(R.id.operateBtnView);
        // The shared layout's operate buttons have no use on this read-only screen.
        operateView.setVisibility(View.GONE);
        
        mPagerAdapter=new RecordFragmentPagerAdapter(this.getSupportFragmentManager());
        mViewPager = (ViewPager)findViewById(R.id.pager);
        mViewPager.setAdapter(mPagerAdapter);
        
        TextView bookView=(TextView)findViewById(R.id.opbNameView);
        bookView.setText(currentRecord.RelatedOPBookName);
        
        questionNoView=(TextView)findViewById(R.id.questionNoView);
        // Built from the book's row version, page number, question numbers and their display
        // names.
        String quesNum=CommonUtil.getQuestionNumText(currentRecord.BookRowVer, currentRecord.PageNum, 
        		currentRecord.QNumList, currentRecord.RelatedQNumNameList);
        questionNoView.setText(quesNum);
        
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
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
			// FragmentPagerAdapter calls getItem only when it holds no fragment for that position,
			// so the bundle matters only on first creation, and the fields keep each instance for
			// reuse.
			Fragment fragment=null;	
			Bundle args=new Bundle();
			args.putSerializable(CURRENT_RECORD, currentRecord);
			switch (i)
			{
				
				case 0:
					if(MarkFragment==null)
					{
						MarkFragment=new MarkDetailFragment();
						MarkFragment.setArguments(args);
					}
					fragment=MarkFragment;
					break;
				case 1:
					if(questionFragment==null)
					{
						questionFragment=new ClassRecordDetailFragment();
						questionFragment.setArguments(args);
					}
					fragment=questionFragment;
					break;
			}
			return fragment;
		}

		@Override
		public int getCount()
		{
			// Must match the cases in getItem; any other position would get a null fragment.
			return 2;
		}
		
		@Override
	    public CharSequence getPageTitle(int position) 
		{
			// Positions other than 0 and 1 get this fallback title.
			String text="unknown";
			if(position == 0)
	        {
	    		text="标记详情";
	        }
	        else if(position == 1) 
	        {
	        	text="习题详情";
	        }
	        
	        return text;
	    }
		
	}

}
