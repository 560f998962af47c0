/*
 * Shows the signed-in user's classes in a list, opens a class's record screen on tap, and offers
 * edit and leave actions through a long-press context menu. Every server call goes through a fresh
 * ServiceApi with the token read from the host activity in onCreateView, and results arrive in
 * IServiceCompletedListener callbacks. The add-class dialog offers school suggestions only if
 * RetrieveCandidateSchoolList has already filled schoolArray and schoolHash. Picking a school sets
 * schoolId and fetches that school's classes into the class field's suggestions. The list is
 * reloaded on every resume and after each successful add, edit or leave.
 */
package com.fensanix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fensanix.adapter.ClassListAdapter;
import com.fensanix.entity.QaClass;
import com.fensanix.service.CandidateClassListResult;
import com.fensanix.service.CandidateSchoolListResult;
import com.fensanix.service.ClassListResult;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;
import com.fensanix.tool.CommonUtil;

import java.util.HashMap;

public class ClassFragment  extends Fragment{

	private MainContentActivity mContext;
	private TextView noClassView;
	private ListView classListView;
	private String token;	
	/**
	 * Both fields are reassigned each time either dialog opens, so dialog listeners and the
	 * class-suggestion callback always act on the views of the most recently built dialog.
	 */
	private AutoCompleteTextView SchoolNameView;
	private AutoCompleteTextView ClassNameView;
	/**
	 * Maps a school AutoId to its name, filled from the candidate school list. Nothing in this
	 * class removes entries, so ids from earlier loads stay resolvable.
	 */
	private HashMap<Long, String> schoolHash = new HashMap<Long, String>();	
	private ArrayAdapter<String> schoolAdapter;
	private ArrayAdapter<String> classAdapter;
	private String[] schoolArray;
	private String[] classArray;
	/**
	 * Holds the id of the last school picked from the suggestions. It is kept across dialogs and
	 * reset to 0 before an add when the typed name no longer matches it.
	 */
	private long schoolId;
	/**
	 * Kept index-aligned with classArray, so classIdArray[i] is the AutoId of the class named
	 * classArray[i].
	 */
	private long[] classIdArray;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_class_list, container, false);
		getActivity().getWindow().setTitle("班级");
		// The host must be a MainContentActivity or this cast throws. The token is read once here
		// and reused by every later call.
		mContext = (MainContentActivity) getActivity();
		token = mContext.getToken();		
		
		noClassView = (TextView)rootView.findViewById(R.id.noClassView);
		classListView = (ListView) rootView.findViewById(R.id.class_list);
		classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	@Override
	    	public void onItemClick(AdapterView parent, View v, int position, long id) {			
	    		// The record comes from whatever adapter retrieveClassList last set, so position
	    		// indexes the current server list. The title passed on is the school name directly
	    		// followed by the class name.
	    		QaClass record = (QaClass) classListView.getAdapter().getItem(position);
	    		long class_AutoId = record.AutoId;
                String className = record.schoolName + record.className;
	    		Intent intent = new Intent(mContext, ClassRecordListActivity.class);
                intent.putExtra(ClassRecordListActivity.CURRENT_CLASS, class_AutoId);
                intent.putExtra(ClassRecordListActivity.CURRENT_CLASS_NAME, className);
	    		startActivity(intent);
	    	}
        });		
		
		// Without this, long presses on rows would not open the menu built in onCreateContextMenu.
		registerForContextMenu(classListView);
		// Candidates are fetched once per view creation and not on resume, so an add dialog opened
		// before the reply arrives shows no school suggestions.
		RetrieveCandidateSchoolList();
		return rootView;
	}
		
	@Override
	public void onResume(){
		super.onResume();
		// Runs on every resume, which also refreshes the list after returning from the record or
		// search screens.
		retrieveClassList();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		mContext.getMenuInflater().inflate(R.menu.class_list_context_menu, menu);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu was registered on classListView, so the info is an AdapterContextMenuInfo whose
		// position indexes the list adapter.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int position = info.position;
		boolean handled = false;
		QaClass record = (QaClass)classListView.getAdapter().getItem(position);
		
		switch (item.getItemId()){
			case R.id.updateClass:
				showModifyClassNameDialog(record.AutoId, record.schoolName, record.className, record.brief);
				handled = true;
				break;
			
			case R.id.exitClass:
				ExitClass(record.AutoId);
				handled = true;
				break;
				
			default:
				handled = super.onContextItemSelected(item);
				break;		
		}		
		return handled; 
	}
	
	private void ExitClass(long classId){
		// Ids of 0 or less are ignored without any call or message.
		if(classId > 0){
			ServiceApi sApi = new ServiceApi();
	        sApi.ExistClass(token, classId, 
				new IServiceCompletedListener(){			
					@Override
		    		public void OnServiceSuccessCompleted(Result result) {
						// Non-zero result codes produce no message here, unlike the other calls in
						// this class.
						if(result.ResultCode == 0){
							mContext.showToastMessage("已退出班级");
							retrieveClassList();
						}		    			
		    		}
			        
					@Override
		    		public void OnServiceFailed(int statusCode) 
		    		{
			    		mContext.showToastMessage("服务异常" + statusCode); 			
		    		}
			 });
		}
	}
	
	private void retrieveClassList(){
		ServiceApi sApi = new ServiceApi();
        sApi.RetrieveClassList(token,
            new IServiceCompletedListener()
        	{			
    			@Override
	    		public void OnServiceSuccessCompleted(Result result) 
	    		{
	    			if (result.ResultCode == 0) {
	    				ClassListResult temp = (ClassListResult)result;
	    				// A non-empty list replaces the adapter wholesale. An empty one shows
	    				// noClassView and hides the list. On a non-zero code or a failure, the
	    				// previous list stays on screen.
	    				if(temp.ClassList.length > 0){
	    					hideNoRecordView();
	    					ClassListAdapter adapter = new ClassListAdapter(mContext, R.layout.class_list_item);
	    					adapter.addAll(temp.ClassList);
	    					classListView.setAdapter(adapter);
	    				}
	    				else{
	    					showNoRecordView();
	    				}
	    			}else{
	    				mContext.showToastMessage(result.Message);  
	    			}
	    		}
		        
				@Override
	    		public void OnServiceFailed(int statusCode) 
	    		{
		    		mContext.showToastMessage("服务异常" + statusCode); 			
	    		}
		    }
        );
	}	
	
	public void addClass(){
		showAddClassDialog();
	}	
	
	public void searchClass(){
		Intent intent = new Intent(mContext, SearchSchoolClassActivity.class);
		startActivity(intent);
	}

    /**
     * Reuses the add-class layout but hides the school input and shows the school as fixed text,
     * so only the class name and brief are sent to ModifyClass.
     */
    private void showModifyClassNameDialog(final long classId, String schoolName, String className, String classIntro) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("修改班级信息");
		View dialogView = mContext.getLayoutInflater().inflate(R.layout.view_addclass, null);
		SchoolNameView = (AutoCompleteTextView) dialogView.findViewById(R.id.SchoolNameView);
		ClassNameView = (AutoCompleteTextView) dialogView.findViewById(R.id.ClassNameView);
		final EditText ClassIntroduceView = (EditText) dialogView.findViewById(R.id.ClassIntroduceView);
		TextView SchoolNameTxt = (TextView) dialogView.findViewById(R.id.SchoolNameTxt);
		SchoolNameView.setVisibility(View.GONE);
		ClassNameView.setText(className);
		ClassIntroduceView.setText(classIntro);
		SchoolNameTxt.setVisibility(View.VISIBLE);
		SchoolNameTxt.setText(schoolName);
		
	    builder.setView(dialogView);
	    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	    	@Override
	    	public void onClick(DialogInterface dialog, int id) {	    	
	    		String newClassName = ClassNameView.getText().toString();
	    		String newBrief = ClassIntroduceView.getText().toString();
	    		// A name rejected by CommonUtil.isNullOrEmptyOrContainEnter stops the call. The
	    		// AlertDialog button still dismisses the dialog, so the typed text is lost.
	    		if(CommonUtil.isNullOrEmptyOrContainEnter(newClassName)){
    				mContext.showToastMessage("班级名称不能为空");
    				return;
    			}
	    		ServiceApi sApi = new ServiceApi();
	    		sApi.ModifyClass(token, classId, newClassName, newBrief,
	    			new IServiceCompletedListener()
	            	{			
	        			@Override
			    		public void OnServiceSuccessCompleted(Result result) 
			    		{
			    			if (result.ResultCode == 0) {
			    				retrieveClassList();
			    				mContext.showToastMessage("修改成功");
			    			}else{
			    				mContext.showToastMessage(result.Message);
			    			}
			    		}
				        
						@Override
			    		public void OnServiceFailed(int statusCode) 
			    		{
				    		mContext.showToastMessage("服务异常" + statusCode); 			
			    		}
				    }
	            );
	    	}
	    });
	    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	    	   public void onClick(DialogInterface dialog, int id) {	               
	           }
	    });
	    AlertDialog dialog = builder.create();
	    dialog.show();
    }
	
    private void showAddClassDialog() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("新建班级");
		View dialogView = mContext.getLayoutInflater().inflate(R.layout.view_addclass, null);
		SchoolNameView = (AutoCompleteTextView) dialogView.findViewById(R.id.SchoolNameView);
		ClassNameView = (AutoCompleteTextView) dialogView.findViewById(R.id.ClassNameView);
		final EditText ClassIntroduceView = (EditText) dialogView.findViewById(R.id.ClassIntroduceView);
		
		// Suggestions are attached only if the candidate school reply has arrived. Otherwise the
		// school field is a plain text entry.
		if(schoolArray != null){
			schoolAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, schoolArray);
			SchoolNameView.setAdapter(schoolAdapter);
			SchoolNameView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					SchoolNameView.showDropDown();
				}
			});		
			SchoolNameView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The id is found by the text the field now shows. For example, after picking
					// "B" from {12→"A", 15→"B"}, schoolId becomes 15 and that school's classes are
					// requested.
					schoolId = ValueToKey(schoolHash, SchoolNameView.getText().toString());
					RetrieveCandidateClassList(schoolId);
				}
			});
		}

		// The class field has no suggestions until a school has been picked and its candidate
		// classes have arrived.
		ClassNameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ClassNameView.showDropDown();
			}
		});		
		

	    builder.setView(dialogView);
	    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	    	@Override
	    	public void onClick(DialogInterface dialog, int id) {	    	
	    		String SchoolName = SchoolNameView.getText().toString();
	    		String ClassName = ClassNameView.getText().toString();
	    		String ClassIntroduceName = ClassIntroduceView.getText().toString();
	    		// Both school and class names must pass the check; the brief may be empty.
	    		if(CommonUtil.isNullOrEmptyOrContainEnter(SchoolName) || CommonUtil.isNullOrEmptyOrContainEnter(ClassName)){
    				mContext.showToastMessage("学校名称和班级名称不能为空");
    				return;
    			}
	    		ServiceApi sApi = new ServiceApi();
	    		// schoolId is the id from the last suggestion picked, in this or an earlier
	    		// dialog, while the name sent is still that school's. Otherwise it is 0, even when
	    		// the school name was typed by hand.
	    		if(!SchoolName.equals(schoolHash.get(schoolId))){
	    			schoolId = 0;
	    		}
	    		// A schoolId of 0 with a school name leaves the server to work from the name
	    		// alone.
	    		sApi.AddClass(token, ClassName, ClassIntroduceName, schoolId, SchoolName,
	    			new IServiceCompletedListener()
	            	{			
	        			@Override
			    		public void OnServiceSuccessCompleted(Result result) 
			    		{
			    			if (result.ResultCode == 0) {
			    				retrieveClassList();
			    				mContext.showToastMessage("添加成功");
			    			}else{
			    				mContext.showToastMessage(result.Message);
			    			}
			    		}
				        
						@Override
			    		public void OnServiceFailed(int statusCode) 
			    		{
				    		mContext.showToastMessage("服务异常" + statusCode); 			
			    		}
				    }
	            );
	    	}
	    });
	    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	    	   public void onClick(DialogInterface dialog, int id) {
	    		   
	           }
	    });
	    AlertDialog dialog = builder.create();
	    dialog.show();
    }    
    
	private void RetrieveCandidateSchoolList(){
		
		ServiceApi sApi = new ServiceApi();
		sApi.RetrieveCandidateSchoolList(token, new IServiceCompletedListener() {
			@Override
			public void OnServiceSuccessCompleted(Result result) {
				if(result.ResultCode == 0){
					CandidateSchoolListResult temp = (CandidateSchoolListResult)result;
					// An empty reply leaves schoolArray as it was, null on first load, so the add
					// dialog then offers no school suggestions.
					if(temp.CandidateSchoolList.length > 0){
						int size = temp.CandidateSchoolList.length;
						schoolArray = new String[size];
						for(int i=0;i<temp.CandidateSchoolList.length;i++){
							schoolArray[i] = temp.CandidateSchoolList[i].SchoolName;
							// A repeated AutoId overwrites the earlier name, while schoolArray
							// keeps both entries.
							schoolHash.put(temp.CandidateSchoolList[i].AutoId, temp.CandidateSchoolList[i].SchoolName);
						}
					}
				}
			}
			@Override
			public void OnServiceFailed(int statusCode) {}
		});
	}
	
	private void RetrieveCandidateClassList(long schoolId){
		ServiceApi sApi = new ServiceApi();
		sApi.RetrieveCandidateClassList(token, schoolId, new IServiceCompletedListener() {
			@Override
			public void OnServiceSuccessCompleted(Result result) {
				if(result.ResultCode == 0){
					CandidateClassListResult temp = (CandidateClassListResult)result;
					// An empty reply leaves the class field's previous suggestions in place, which
					// may belong to a school picked earlier.
					if(temp.CandidateClassList.length > 0){
						int size = temp.CandidateClassList.length;
						classArray = new String[size];
						classIdArray = new long[size];
						for(int i=0;i<temp.CandidateClassList.length;i++){
							classArray[i] = temp.CandidateClassList[i].ClassName;
							classIdArray[i] = temp.CandidateClassList[i].AutoId;
						}
						classAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, classArray);
						// The adapter goes on the ClassNameView of whichever dialog is current
						// when the reply arrives.
						ClassNameView.setAdapter(classAdapter);
					}
				}
			}
			@Override
			public void OnServiceFailed(int statusCode) {}
		});
	}
	
    private void showNoRecordView(){    	
    	noClassView.setVisibility(View.VISIBLE);
    	classListView.setVisibility(View.GONE);
    }
    
    private void hideNoRecordView(){
    	noClassView.setVisibility(View.GONE);
    	classListView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Scans the map linearly and returns the first key whose name equals value, in HashMap
     * iteration order, so duplicate names resolve to an arbitrary one of their ids. Returns 0 when
     * no name matches, e.g. "C" in {12→"A", 15→"B"}.
     */
    private long ValueToKey(HashMap<Long, String> map, String value){
    	for(long key: map.keySet()){
			if(map.get(key).equals(value)){
				return key;
			}
		}
    	return 0;
    }
}
