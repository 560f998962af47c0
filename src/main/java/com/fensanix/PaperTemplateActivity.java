/*
 * Shows the questions of one paper template in a drag-sortable list, lets the user have the server
 * re-sort them or reorder them by hand, and exports them to a document. The template id, name and
 * a saved option bit mask arrive through the launching Intent. retrieveRecordList fetches the
 * questions using the current sortElement and descend fields and rebuilds rAdapter; the sort
 * dialog edits those two fields and triggers a refetch. The export menu item copies the adapter's
 * current order into selectedQIds, the options dialog fills genContent, distinguishQuestionType
 * and questionWithNo, and exportSortedQuestions then requests the file and offers to open it as a
 * PDF.
 */
package com.fensanix;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensanix.adapter.PaperTemplateAdapter;
import com.fensanix.dslv.DragSortListView;
import com.fensanix.entity.QaQuestion;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.QuestionPaperResult;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PaperTemplateActivity extends HyActivityBase{

	private PaperTemplateAdapter rAdapter;
	private Button filterBtn;

	private DragSortListView recordListView;
	private TextView noRecordView;

	/**
	 * Intent extra keys: the caller puts the template id as a long, the display name as a String
	 * and the export option mask as an int.
	 */
	public static final String PAPER_TEMPLATE = "COM.PAPER.TEMPLATE";
	public static final String PAPER_TEMPLATE_NAME = "COM.PAPER.TEMPLATE.NAME";
	public static final String PAPER_TEMPLATE_OPTION = "COM.PAPER.TEMPLATE.OPTION";

	/**
	 * Content bits sent to the export service, summed from the checkboxes: 8 original question, 4
	 * answer, 2 analysis, 1 remarks; question plus answer gives 12.
	 */
	private int genContent;
	/**
	 * Bit mask that pre-checks the export dialog: the low four bits match genContent, 0x10 marks
	 * isQuestionType and 0x20 marks questionWithNoCheck. It starts from the Intent and is
	 * rewritten each time the export dialog is confirmed.
	 */
	private int option;
	/**
	 * 0 means ascending, shown with an up arrow; 1 means descending, shown with a down arrow. It
	 * is sent together with sortElement to the query service.
	 */
	private int descend;
	/**
	 * Selected sort button: 0 for questionIdBtn, 1 for recordTimeBtn, 2 for collectTimeBtn;
	 * sortElementName holds the matching label for filterBtn.
	 */
	private int sortElement;
	private String sortElementName="题号";
	private int distinguishQuestionType;
	private long paperTemplateId;
	private String ptName;
	private String token;
	/**
	 * Question ids in the order currently displayed, captured when export is chosen, so a
	 * hand-made drag order is the order that gets exported.
	 */
	private List<Long> selectedQIds;
	private int questionWithNo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_personal_collection);
		
		// The token is read once here and reused by both service calls.
		token=getToken();		

		ActionBar actionBar = getActionBar();

		// Enable the Up button
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.ic_chevron_left);

		// If an extra is missing, the id and option fall back to 0 (so no export box is
		// pre-checked) and the name falls back to null.
		paperTemplateId = this.getIntent().getLongExtra(PAPER_TEMPLATE, 0);
		ptName = this.getIntent().getStringExtra(PAPER_TEMPLATE_NAME);
		option = this.getIntent().getIntExtra(PAPER_TEMPLATE_OPTION, 0);
		
		setTitle(ptName);

		noRecordView = (TextView) findViewById(R.id.noReocrdView);

		recordListView = (DragSortListView) findViewById(R.id.record_list);
		
		// Drag-and-drop only reorders rows locally; onDrop moves the item inside rAdapter and
		// nothing is sent to the server.
		recordListView.setDropListener(onDrop);
        
        recordListView.setDragEnabled(true);

		filterBtn = (Button) findViewById(R.id.filter_btn);
		filterBtn.setText("排序");
		filterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSortDialog();
			}
		});
		
		
		// The first load uses the field defaults, sortElement 0 and descend 0.
		retrieveRecordList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.paper_template_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.exportCollectionToDoc:
			
			// Collects every row in display order before the options dialog opens. rAdapter is
			// first created by a non-empty fetch.
			selectedQIds = new ArrayList<Long>();
			
			for (int i = 0; i < recordListView.getCount(); i++)
			{
				QaQuestion tr = rAdapter.getItem(i);

				selectedQIds.add(tr.AutoId);
			}

			showGenerateRulesDialog();
			break;
		// Home closes the screen with a slide animation; like every other item, it then falls
		// through to super.
		case android.R.id.home:
			finish();
			this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private DragSortListView.DropListener onDrop =
			new DragSortListView.DropListener() 
	{
		@Override
		public void drop(int from, int to)
		{
			// A drop onto the same position is ignored. Removing first shifts later rows up, so
			// inserting at to lands the item at the target: from 1 to 3 turns [A,B,C,D] into
			// [A,C,D,B]. moveCheckState keeps the list's check marks with the moved row.
			if (from != to)
			{
				QaQuestion item = rAdapter.getItem(from);
				
				rAdapter.remove(item);
		
				rAdapter.insert(item, to);
				
				recordListView.moveCheckState(from, to);
			}
		}
	};

	private void retrieveRecordList() {

		this.showToastMessage("正在刷新");

		ServiceApi sApi=new ServiceApi();
		// Sends the current sortElement and descend, so the server returns the rows already
		// ordered; refreshing therefore discards any local drag order.
		sApi.QueryCurrentPaperTemplateQuestion(token, this.paperTemplateId, this.sortElement,this.descend, new IServiceCompletedListener() {

			@Override
			public void OnServiceSuccessCompleted(Result result) {
		        
		        // ResultCode 0 means success. Any other code shows the server's Message as a toast
		        // and leaves the list unchanged.
		        if(result.ResultCode==0)
		        {
		        	QuestionPaperResult temp=(QuestionPaperResult)result;
		        	
		        	// Each non-empty result builds a fresh adapter. An empty result only swaps in
		        	// the placeholder view and leaves the previous rAdapter in place.
		        	if(temp.QuestionList.length>0){
		        		hideNoRecordView();
			        	
			        	rAdapter = new PaperTemplateAdapter(PaperTemplateActivity.this, R.layout.question_paper_item);
						rAdapter.addAll(temp.QuestionList);
						recordListView.setAdapter(rAdapter);
		        	}else{
		        		showNoRecordView();
		        	}
		        	
		        }
		        else
		        {
		        	showToastMessage(result.Message);
		        }
			}

			@Override
			public void OnServiceFailed(int statusCode) {
		        // Transport failures show the status code instead of a server message.
		        showToastMessage("服务异常" + statusCode);
			}});
	}
	
	/**
	 * Builds the sort dialog. The three buttons write sortElement, sortElementName and descend
	 * directly, and only the positive button updates filterBtn and refetches.
	 */
	private void showSortDialog() {
		
		Resources res = getResources(); 
		
		// setCompoundDrawables draws nothing unless bounds are set, so each arrow is given its
		// intrinsic size. Dark arrows decorate filterBtn; white arrows decorate the blue
		// highlighted button inside the dialog.
		final Drawable img_up =  res.getDrawable(R.drawable.ic_up);
		img_up.setBounds(0, 0, img_up.getMinimumWidth(), img_up.getMinimumHeight());
		final Drawable img_down =  res.getDrawable(R.drawable.ic_down);
		img_down.setBounds(0, 0, img_down.getMinimumWidth(), img_down.getMinimumHeight());
		
		final Drawable img_up_white = res.getDrawable(R.drawable.ic_up_white);
		img_up_white.setBounds(0, 0, img_up_white.getMinimumWidth(), img_up_white.getMinimumHeight());
		final Drawable img_down_white = res.getDrawable(R.drawable.ic_down_white);
		img_down_white.setBounds(0, 0, img_down_white.getMinimumWidth(), img_down_white.getMinimumHeight());


		// 1. Instantiate an AlertDialog.Builder with its constructor
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// 2. Chain together various setter methods to set the dialog characteristics
		builder.setTitle("排序");
		View dialogView = getLayoutInflater().inflate(R.layout.view_generate_rules, null);
		
		final Button questionIdBtn = (Button) dialogView.findViewById(R.id.questionIdBtn);
		final Button recordTimeBtn = (Button) dialogView.findViewById(R.id.recordTimeBtn);
		final Button collectTimeBtn = (Button) dialogView.findViewById(R.id.collectTimeBtn);
		
		// These blocks highlight the button for the current field values as the dialog opens; at
		// most one of the three runs.
		if (sortElement == 0)
		{
			questionIdBtn.setTextColor(Color.WHITE);
			recordTimeBtn.setTextColor(Color.BLACK);
			collectTimeBtn.setTextColor(Color.BLACK);

			questionIdBtn.setBackgroundResource(R.color.blue);
			recordTimeBtn.setBackgroundDrawable(null);
			collectTimeBtn.setBackgroundDrawable(null);

			if(this.descend==0)
				questionIdBtn.setCompoundDrawables(null,null, img_up_white,null);
			else
				questionIdBtn.setCompoundDrawables(null,null, img_down_white,null);
		}

		if (sortElement == 1)
		{
			questionIdBtn.setTextColor(Color.BLACK);
			recordTimeBtn.setTextColor(Color.WHITE);
			collectTimeBtn.setTextColor(Color.BLACK);

			questionIdBtn.setBackgroundDrawable(null);
			recordTimeBtn.setBackgroundResource(R.color.blue);
			collectTimeBtn.setBackgroundDrawable(null);

			if(this.descend==0)
				recordTimeBtn.setCompoundDrawables(null,null, img_up_white,null);
			else
				recordTimeBtn.setCompoundDrawables(null,null, img_down_white,null);
		}

		if (sortElement == 2)
		{
			questionIdBtn.setTextColor(Color.BLACK);
			recordTimeBtn.setTextColor(Color.BLACK);
			collectTimeBtn.setTextColor(Color.WHITE);

			questionIdBtn.setBackgroundDrawable(null);
			recordTimeBtn.setBackgroundDrawable(null);
			collectTimeBtn.setBackgroundResource(R.color.blue);

			if(this.descend==0)
				collectTimeBtn.setCompoundDrawables(null,null, img_up_white,null);
			else
				collectTimeBtn.setCompoundDrawables(null,null, img_down_white,null);

		}

		// Every tap on any sort button flips descend, even when switching buttons. For example,
		// from sortElement 0 and descend 0, tapping recordTimeBtn gives sortElement 1, descend 1
		// and a down arrow. The fields change at once, so Cancel keeps them for the next fetch
		// while filterBtn's label stays unchanged.
		questionIdBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sortElement=0;
				sortElementName="题号";
				
				questionIdBtn.setTextColor(Color.WHITE);
				recordTimeBtn.setTextColor(Color.BLACK);
				collectTimeBtn.setTextColor(Color.BLACK);

				questionIdBtn.setBackgroundResource(R.color.blue);
				recordTimeBtn.setBackgroundDrawable(null);
				collectTimeBtn.setBackgroundDrawable(null);
				
				if(descend==0)
				{
					descend=1;
					questionIdBtn.setCompoundDrawables(null,null, img_down_white,null);
				}
				else
				{
					descend=0;
					questionIdBtn.setCompoundDrawables(null,null, img_up_white,null);
				}
				
			}
		});

		recordTimeBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sortElement=1;
				sortElementName="记录时间";
				
				questionIdBtn.setTextColor(Color.BLACK);
				recordTimeBtn.setTextColor(Color.WHITE);
				collectTimeBtn.setTextColor(Color.BLACK);

				questionIdBtn.setBackgroundDrawable(null);
				recordTimeBtn.setBackgroundResource(R.color.blue);
				collectTimeBtn.setBackgroundDrawable(null);

				if(descend==0)
				{
					descend=1;
					recordTimeBtn.setCompoundDrawables(null,null, img_down_white,null);
				}
				else
				{
					descend=0;
					recordTimeBtn.setCompoundDrawables(null,null, img_up_white,null);
				}
				
			}
		});

		collectTimeBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sortElement=2;
				sortElementName="收藏时间";

				questionIdBtn.setTextColor(Color.BLACK);
				recordTimeBtn.setTextColor(Color.BLACK);
				collectTimeBtn.setTextColor(Color.WHITE);

				questionIdBtn.setBackgroundDrawable(null);
				recordTimeBtn.setBackgroundDrawable(null);
				collectTimeBtn.setBackgroundResource(R.color.blue);

				if(descend==0)
				{
					descend=1;
					collectTimeBtn.setCompoundDrawables(null,null, img_down_white,null);
				}
				else
				{
					descend=0;
					collectTimeBtn.setCompoundDrawables(null,null, img_up_white,null);
				}
			}
		});

		builder.setView(dialogView);

		// Confirm copies the chosen direction arrow and label onto filterBtn, then refetches with
		// the new fields.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
			       if(descend==0)
				       filterBtn.setCompoundDrawables(null,null, img_up,null);
			       else
				       filterBtn.setCompoundDrawables(null,null, img_down,null);
					filterBtn.setText(sortElementName);
					retrieveRecordList();
               }
           })
           .setNegativeButton("取消", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                   // User cancelled the dialog
               }
           });

		// 3. Get the AlertDialog from create()
		AlertDialog dialog = builder.create();
		
		dialog.show();
	}
	
	/**
	 * Reuses the sort dialog's layout but hides sortView and PaperTemplateView, leaving only the
	 * export checkboxes and a name field this method never reads.
	 */
	private void showGenerateRulesDialog() {
		// 1. Instantiate an AlertDialog.Builder with its constructor
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// 2. Chain together various setter methods to set the dialog characteristics
		builder.setTitle("导出内容选项");
		View dialogView = getLayoutInflater().inflate(R.layout.view_generate_rules, null);
		
		LinearLayout exportOptionView = (LinearLayout) dialogView.findViewById(R.id.exportOptionView);
		LinearLayout sortView = (LinearLayout) dialogView.findViewById(R.id.sortView);
		LinearLayout PaperTemplateView = (LinearLayout) dialogView.findViewById(R.id.PaperTemplateView);

		sortView.setVisibility(View.GONE);
		exportOptionView.setVisibility(View.VISIBLE);
		PaperTemplateView.setVisibility(View.GONE);
		
		final CheckBox originalQuestion = (CheckBox) dialogView.findViewById(R.id.originalQuestion);
		final CheckBox Answer = (CheckBox) dialogView.findViewById(R.id.Answer);
		final CheckBox Analytical = (CheckBox) dialogView.findViewById(R.id.Analytical);
		final CheckBox Remarks = (CheckBox) dialogView.findViewById(R.id.Remarks);
		final CheckBox isQuestionType = (CheckBox) dialogView.findViewById(R.id.isQuestionType);
		final CheckBox questionWithNoCheck = (CheckBox) dialogView.findViewById(R.id.questionWithNoCheck);
		final EditText text=(EditText) dialogView.findViewById(R.id.PaperTemplateName);
		
		// Each bit of option pre-checks one box, so the dialog reopens with the previous choices.
		if((option&0x20)==0x20)
		{
			questionWithNoCheck.setChecked(true);
		}
		
		if((option&0x10)==0x10)
		{
			isQuestionType.setChecked(true);
		}
		
		if((option&0x08)==0x08)
		{
			originalQuestion.setChecked(true);
		}

		if((option&0x04)==0x04)
		{
			Answer.setChecked(true);
		}

		if((option&0x02)==0x02)
		{
			Analytical.setChecked(true);
		}

		if((option&0x01)==0x01)
		{
			Remarks.setChecked(true);
		}
		
		builder.setView(dialogView);

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {

				// Each checked box contributes its fixed weight, so the sum is a bit mask in the
				// range 0 to 15.
				int ori=0;
				int Ans=0;
				int Ana=0;
				int Rem=0;

				if(originalQuestion.isChecked())
					ori=8;
				
				if(Answer.isChecked())
					Ans=4;
				
				if(Analytical.isChecked())
					Ana=2;
				
				if(Remarks.isChecked())
					Rem=1;
				
				// For example, with question, answer and question type checked: genContent is 12,
				// option is 12 + 0x10 = 28, distinguishQuestionType is 1 and questionWithNo is 0.
				// Reopening the dialog re-checks exactly those three boxes.
				genContent=ori+Ans+Ana+Rem;
				
				option=genContent;

				if(isQuestionType.isChecked())
				{
					distinguishQuestionType=1;
					
					option+=0x10;
				}
				else
					distinguishQuestionType=0;
				
				if(questionWithNoCheck.isChecked())
				{
					questionWithNo=1;
					
					option+=0x20;
				}
				else
					questionWithNo=0;
				
				// Export starts only from Confirm. Cancel leaves option and all content fields as
				// they were.
				exportSortedQuestions();

               }
           })
           .setNegativeButton("取消", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                   // User cancelled the dialog
               }
           });

		// 3. Get the AlertDialog from create()
		AlertDialog dialog = builder.create();
		
		dialog.show();
	}

	/**
	 * Shows an indeterminate progress dialog while the service generates the document from
	 * selectedQIds and the option fields. The dialog is cancelled on success, on a non-zero
	 * ResultCode and on a transport failure.
	 */
	public void exportSortedQuestions() {

		final ProgressDialog dialog = ProgressDialog.show(PaperTemplateActivity.this, null, "正在生成个人练习册", true);

		ServiceApi sApi=new ServiceApi();
		sApi.GeneratePaperTemplateDoc(token, distinguishQuestionType, selectedQIds, genContent, questionWithNo,paperTemplateId, new IServiceCompletedListener() {

			@Override
			public void OnServiceSuccessCompleted(Result result) {
	        	
	        	if(result.ResultCode==0)
	        	{
	        		// On success, Message carries the path of the generated file; on any other
	        		// code it is error text shown as a toast.
	        		File f = new File(result.Message);
	        		
	        		// The open prompt is shown first and the progress dialog is cancelled
	        		// afterwards.
	        		showOpenPPDocDialog(f);
	        		
					dialog.cancel();
	        	}
	        	else
	        	{
	        		showToastMessage(result.Message);
	        		dialog.cancel();
	        	}
			}

			@Override
			public void OnServiceFailed(int statusCode) {
	        	showToastMessage("服务异常" + statusCode);
	        	dialog.cancel();
			}});
	}
	
	/**
	 * Asks whether to open the generated file. The message names the parent directory, and only
	 * the positive button acts.
	 */
	private void showOpenPPDocDialog(final File f) {
		// 1. Instantiate an AlertDialog.Builder with its constructor
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// 2. Chain together various setter methods to set the dialog characteristics
		builder.setMessage("个人练习册生成完毕，已保存至" + f.getParent() + "目录下，是否打开？");

		// Add the buttons
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				tryOpenPdfFile(f);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// User cancelled the dialog
			}
		});

		builder.show();
	}
	
	/**
	 * Fires ACTION_VIEW with a file Uri and the fixed PDF MIME type.
	 */
	private void tryOpenPdfFile(File f)
	{
		MimeTypeMap.getSingleton().getMimeTypeFromExtension(".pdf");

	    Intent intent = new Intent();
	    intent.setAction(android.content.Intent.ACTION_VIEW);
	    intent.setDataAndType(Uri.fromFile(f), "application/pdf");
	    try {
	    	// ActivityNotFoundException is thrown when no installed app handles the intent; it
	    	// becomes a toast instead of a crash.
	    	this.startActivityForResult(intent, 11);
	    } catch (ActivityNotFoundException e) {
	    	showToastMessage("没有可以打开PDF文件的应用");
	    }
	}

	/**
	 * The placeholder and the list are always toggled together, so exactly one of them is visible.
	 */
	private void showNoRecordView() {
		this.noRecordView.setVisibility(View.VISIBLE);
		this.recordListView.setVisibility(View.GONE);
	}

	private void hideNoRecordView() {
		this.noRecordView.setVisibility(View.GONE);
		this.recordListView.setVisibility(View.VISIBLE);	
	}
}
