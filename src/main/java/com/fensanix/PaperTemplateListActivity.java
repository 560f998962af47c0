/*
 * Shows the signed-in user's paper templates fetched from the service, and lets the user open,
 * rename or delete each one. The list is fetched again in every onResume and after each completed
 * rename or delete, and every fetch builds a fresh adapter. A tap passes the template's id, name
 * and export option to PaperTemplateActivity. A long press opens a context menu, and its choice is
 * mapped back to the same adapter item by position. The token read in onCreate is shared by all
 * three service calls.
 */
package com.fensanix;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fensanix.adapter.PersonalPractiseAdapter;
import com.fensanix.entity.PaperTemplate;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.PersonalPractiseListResult;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;

/**
 * Lists the user's personal paper templates; items can be opened, renamed or deleted.
 */
public class PaperTemplateListActivity extends HyActivityBase
{	
	/**
	 * Read once in onCreate and sent with every service call, so it is set before onResume
	 * triggers the first fetch.
	 */
	private String token;
	
	/**
	 * Only one of these two views is visible at a time, because showNoRecordView and
	 * hideNoRecordView swap them.
	 */
	private TextView noRecordView;
	private ListView recordListView;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_personal_practise_list);
		
		token=getToken();
		
		//user actionbar
		ActionBar actionBar=getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_chevron_left);
		
		noRecordView=(TextView)findViewById(R.id.noReocrdView);
		recordListView=(ListView)findViewById(R.id.record_list);
		
		recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,long id)
			{
				// The item comes from the adapter that retrieveRecordList installed, which holds
				// PaperTemplate objects, so the cast matches what was added.
				PaperTemplate record=(PaperTemplate) recordListView.getAdapter().getItem(position);
				long docId=record.AutoId;
				String ptName=record.PaperTemplateName;
				int option=record.ExportOption;
				
				Intent intent=new Intent(PaperTemplateListActivity.this,PaperTemplateActivity.class);
				intent.putExtra(PaperTemplateActivity.PAPER_TEMPLATE, docId);
				intent.putExtra(PaperTemplateActivity.PAPER_TEMPLATE_NAME, ptName);
				intent.putExtra(PaperTemplateActivity.PAPER_TEMPLATE_OPTION, option);
				startActivity(intent);
			}
			
		});
		
		
		//register long click action
		registerForContextMenu(recordListView);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Fetching here, not only in onCreate, means returning from PaperTemplateActivity shows
		// the current names and entries.
		retrieveRecordList();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				// Called right after finish() so this slide animation replaces the default exit
				// transition.
				overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
    	super.onCreateContextMenu(menu, v, menuInfo);    	
    	getMenuInflater().inflate(R.menu.paper_template_context_menu, menu);    	
    }
	
	@Override
    public boolean onContextItemSelected(MenuItem item) 
	{
        // The menu was registered on the ListView, so the info carries the long-pressed row's
        // position, which indexes the current adapter.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
 
        PaperTemplate record=(PaperTemplate) recordListView.getAdapter().getItem(position);
        boolean result=true;
        switch (item.getItemId()) 
        {
            case R.id.modifyPaperTemplateName:
            	modifyPaperTemplateName(record.AutoId,record.PaperTemplateName);
                break;
            case R.id.deletePaperTemplate:
                deletePaperTemplate(record.AutoId);
                break;
            default:
            	// Items not handled here go to the superclass, and its return value is passed on;
            	// handled items report true.
            	result=super.onContextItemSelected(item);
                break;
        }
 
        return result;
    }
	
	private void retrieveRecordList()
	{
		ServiceApi sApi=new ServiceApi();
		sApi.RetrievePersonalPaperTemplateList(token, new IServiceCompletedListener() {

			@Override
			public void OnServiceSuccessCompleted(Result result)
			{
				// A ResultCode of 0 counts as success; any other code shows the server's message
				// and leaves the current list as it is.
				if(result.ResultCode==0)
				{
					PersonalPractiseListResult temp=(PersonalPractiseListResult)result;
					// With an empty array the placeholder is shown, and any earlier adapter stays
					// attached to the hidden list.
					if(temp.PaperTemplateList.length>0)
					{
						hideNoRecordView();
						// A new adapter for each fetch replaces the old contents as a whole
						// instead of merging with them.
						PersonalPractiseAdapter adapter=new PersonalPractiseAdapter(PaperTemplateListActivity.this,R.layout.personal_practise_list_item);
						adapter.addAll(temp.PaperTemplateList);
						recordListView.setAdapter(adapter);	
					}
					else
					{
						showNoRecordView();
					}	
				}
				else
				{
					showToastMessage(result.Message);
				}			
			}

			@Override
			public void OnServiceFailed(int statusCode)
			{
				showToastMessage("服务异常"+statusCode);
			}
			
		});
	}
	
	private void deletePaperTemplate(long AutoId)
	{
		ServiceApi sApi=new ServiceApi();
		sApi.DeletePaperTemplate(token, AutoId, new IServiceCompletedListener()
		{

			@Override
			public void OnServiceSuccessCompleted(Result result)
			{
				// Reloads once the call completes so the deleted row is no longer listed.
				retrieveRecordList();				
			}

			@Override
			public void OnServiceFailed(int statusCode)
			{
				showToastMessage("服务异常"+statusCode);
			}			
		});
	}
	
	/**
	 * AutoId is final because the anonymous click listener captures it.
	 */
	private void modifyPaperTemplateName(final long AutoId,String ptName)
	{
		final EditText name=new EditText(this);
		name.setText(ptName);
		new AlertDialog.Builder(this)
			.setTitle("修改试卷名称")
			.setView(name)
			.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// The text is read only when the positive button is pressed, so the name is
					// sent exactly as typed, even when it is empty.
					String newName=name.getText().toString();
					
					ServiceApi sApi=new ServiceApi();
					sApi.ModifyPaperTemplateName(token, AutoId,newName, new IServiceCompletedListener()
					{

						@Override
						public void OnServiceSuccessCompleted(Result result)
						{
							retrieveRecordList();
							
						}

						@Override
						public void OnServiceFailed(int statusCode)
						{
							showToastMessage("服务异常"+statusCode);
						}
					});	
				}
				
			})
			.setNegativeButton("取消", null)
			.show();
	}
	
	private void showNoRecordView()
	{
		noRecordView.setVisibility(View.VISIBLE);
		recordListView.setVisibility(View.GONE);
	}
	
	private void hideNoRecordView()
	{
		noRecordView.setVisibility(View.GONE);
		recordListView.setVisibility(View.VISIBLE);
	}
}
