/*
 * Lets the user pick a school and then browse that school's classes, all in one list. onCreate
 * loads the candidate schools from the service with the stored token. Tapping a school fetches its
 * classes and replaces the list adapter, and isSchool records which adapter is showing. Typing in
 * the search field built into the custom action bar switches back to the school adapter and
 * filters it by the typed text, and a menu item shows or hides that field.
 */
package com.fensanix;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fensanix.adapter.CandidateClassListAdapter;
import com.fensanix.adapter.CandidateSchoolListAdapter;
import com.fensanix.entity.CandidateSchool;
import com.fensanix.service.CandidateClassListResult;
import com.fensanix.service.CandidateSchoolListResult;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;

public class SearchSchoolClassActivity extends HyActivityBase {
	
	private EditText SchoolNameView; 
	private ListView resultListView;
	private String token;
	/**
	 * Stays null when the school request fails or returns an empty list; the search watcher checks
	 * for that.
	 */
	private CandidateSchoolListAdapter SchoolAdapter;
	/**
	 * True while the list shows schools; item taps only act in that state, so tapping a class does
	 * nothing here.
	 */
	private boolean isSchool = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_school_class);
		initActionbar();
		token = getToken();
		
		resultListView = (ListView)findViewById(R.id.resultList);
		
		resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				if(isSchool){
					CandidateSchool record = (CandidateSchool)resultListView.getAdapter().getItem(position);
					// The AutoId and SchoolName of the tapped school are passed on; the name goes
					// into the class adapter.
					RetrieveCandidateClassList(record.AutoId,record.SchoolName);					
				}
			} 
		});
		
		LayoutInflater inflater = getLayoutInflater();
        View bottomView = inflater.inflate(R.layout.view_footer, null);
        TextView footerView = (TextView) bottomView.findViewById(R.id.text);
        footerView.setText("没有更多");
		// The footer has a null data object and isSelectable false, so tapping it never reaches
		// the item listener; it is added before any adapter is set, which older ListView versions
		// require.
		resultListView.addFooterView(bottomView, null, false);
		
		RetrieveCandidateSchoolList();
	}

	private void initActionbar() {
		ActionBar actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setIcon(R.drawable.ic_chevron_left);
        actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflater = (LayoutInflater) getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		View mTitleView = inflater.inflate(R.layout.custom_action_bar_layout, null);
		// The custom view fills the bar width, giving room for the search field inside it.
		actionBar.setCustomView(mTitleView, new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		
		SchoolNameView = (EditText)mTitleView.findViewById(R.id.SchoolNameView);
		
		SchoolNameView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit returns to school mode, even after a class list has replaced the
				// adapter, so searching always searches schools.
				isSchool = true;
				// the school list may not have been loaded yet
				if (SchoolAdapter == null) {
					return;
				}
				resultListView.setAdapter(SchoolAdapter);
				// Filtering runs on the adapter's Filter, using the full current text each time.
				SchoolAdapter.getFilter().filter(SchoolNameView.getText().toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {				
			}

			@Override
			public void afterTextChanged(Editable s) {				
			}
		});
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Use this to place items in the action bar from the menu.
        getMenuInflater().inflate(R.menu.class_list, menu);
        // Hides and disables the second entry of the class_list menu; the menu must hold at least
        // two items or getItem(1) throws.
        menu.getItem(1).setVisible(false);
		menu.getItem(1).setEnabled(false);
        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {        
	    switch (item.getItemId()) {
	    case android.R.id.home:
	       this.finish();
	       this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	       break;	    
	    case R.id.searchClass:
	       // The search button only toggles the field's visibility; its typed text and the current
	       // filter stay as they are.
	       if(SchoolNameView.getVisibility() == View.VISIBLE){
	    	   SchoolNameView.setVisibility(View.GONE);
	       }else{
	    	   SchoolNameView.setVisibility(View.VISIBLE);
	       }
	    }
	   return super.onOptionsItemSelected(item);
	}
	
	private void RetrieveCandidateSchoolList() {		
		ServiceApi sApi = new ServiceApi();
		sApi.RetrieveCandidateSchoolList(token, new IServiceCompletedListener() {				
			@Override
			public void OnServiceSuccessCompleted(Result result) {
				if (result.ResultCode == 0) {
					CandidateSchoolListResult temp = (CandidateSchoolListResult) result;
					// Only a non-empty list creates the adapter, so an empty result leaves the
					// list and SchoolAdapter untouched; failures are ignored with no message.
					if (temp.CandidateSchoolList.length > 0) {						
			            SchoolAdapter = new CandidateSchoolListAdapter(SearchSchoolClassActivity.this, R.layout.class_list_item);
			            SchoolAdapter.addAll(temp.CandidateSchoolList);
			            SchoolAdapter.setCandidateSchool(temp.CandidateSchoolList);
			            resultListView.setAdapter(SchoolAdapter);
					}
				}				
			}
			
			@Override
			public void OnServiceFailed(int statusCode) {
			}
		});		
	}
	
	private void RetrieveCandidateClassList(long cId,final String schoolName) {
		ServiceApi sApi = new ServiceApi();
		sApi.RetrieveCandidateClassList(token,cId,new IServiceCompletedListener() {				
			@Override
			public void OnServiceSuccessCompleted(Result result) {
				if (result.ResultCode == 0) {
					CandidateClassListResult temp = (CandidateClassListResult) result;
					// An empty class list leaves the school list showing and isSchool true, so the
					// user can pick another school.
					if (temp.CandidateClassList.length > 0) {						
			            CandidateClassListAdapter adapter = new CandidateClassListAdapter(SearchSchoolClassActivity.this, R.layout.class_list_item);
			            adapter.addAll(temp.CandidateClassList);
			            adapter.setSchoolName(schoolName);
			            resultListView.setAdapter(adapter);
			            // Cleared only after the class adapter is installed, so taps on the school
			            // list keep working until then.
			            isSchool = false;
					}
				}				
			}
			
			@Override
			public void OnServiceFailed(int statusCode) {
			}
		});		
	}
}
