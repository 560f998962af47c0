/*
 * Records one question from one of the user's books: the book comes from a spinner, plus question
 * numbers, lost score, an importance slider, reason tick boxes, a note and camera photos, all sent
 * through ServiceApi.AddRecord. onCreate wires the views, restores saved state and calls
 * loadBooks. loadBooks fills the spinner and preselects the book whose AutoId matches the
 * FIRST_BOOKID extra; the spinner listener then runs showBookPattern to relabel, show or hide the
 * number fields. The tick boxes keep reasonType as a bit mask, and picList holds the photos shown
 * in picGridView, added in onActivityResult and kept across recreation by onSaveInstanceState;
 * AddBtnClick reads all of this.
 */
package com.fensanix;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.Slider;
import com.fensanix.entity.OfficialPractiseBook;
import com.fensanix.entity.PictureEntityBase;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.OfficialPractiseBookListResult;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;
import com.fensanix.tool.CommonUtil;
import com.fensanix.view.ColumnSelectedWidget;
import com.fensanix.view.IPicGridEventListener;
import com.fensanix.view.TwImageGridWidget;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddRecordActivity extends HyActivityBase {
	private ColumnSelectedWidget ColumnSelectedView;
	private LinearLayout loseScoreLinearLayout, columnLinearLayout;
	private CheckBox goodBox, poorBox, easyBox, difficultBox,keyBox, otherBox;
	/**
	 * Labels for the four number fields; showBookPattern fills them from the book's QNumNameList
	 * and may rename or hide them.
	 */
	private TextView[] qNoNameViews;
	private TextView loseScore;
	private Spinner booksSpinner;
	private EditText practiseNoView, BigQuestionNoView, SmallQuestionNoView, SubQuestionNoView,
	     inputLoseScoreView, reasonView;
	private TwImageGridWidget picGridView;
	private Slider importanceView;
	/**
	 * reasonType is a bit mask with one bit per ticked reason box, the bit taken from that box's
	 * tag.
	 */
	private int importance = 1, reasonType = 0;
	/**
	 * Starts as the FIRST_BOOKID extra, used only to preselect a book; AddBtnClick overwrites it
	 * with the AutoId of the book selected at submit time.
	 */
	private long opBookId = 1L;
	private String token;
	private OfficialPractiseBook[] books;
	
	public final static String FIRST_BOOKID = "COM.FIRST.BOOKID";
	
	private List<PictureEntityBase> picList;
	public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	/**
	 * Target file the camera writes into, kept as a field and in saved state because
	 * onActivityResult reads the photo from this URI rather than from the returned intent.
	 */
	private Uri takePhotoFileUri;
	
	/**
	 * Set from the selected book in showBookPattern; AddBtnClick uses it to choose where the sub
	 * number comes from.
	 */
	private int cardRowVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_addrecord);

		booksSpinner = (Spinner) findViewById(R.id.books_spinner);
		qNoNameViews = new TextView[4];
		qNoNameViews[0] = (TextView) findViewById(R.id.qNoName1);
		qNoNameViews[1] = (TextView) findViewById(R.id.qNoName2);
		qNoNameViews[2] = (TextView) findViewById(R.id.qNoName3);
		qNoNameViews[3] = (TextView) findViewById(R.id.qNoName4);
		loseScore = (TextView) findViewById(R.id.loseScore);
		loseScoreLinearLayout = (LinearLayout) findViewById(R.id.loseScoreLinearLayout);

		practiseNoView = (EditText) findViewById(R.id.inputPractiseNoView);
		BigQuestionNoView = (EditText) findViewById(R.id.BigQuestionNoView);
		SmallQuestionNoView = (EditText) findViewById(R.id.SmallQuestionNoView);
		SubQuestionNoView = (EditText) findViewById(R.id.SubQuestionNoView);
		
		inputLoseScoreView = (EditText) findViewById(R.id.inputLoseScoreView);
		
		columnLinearLayout = (LinearLayout) findViewById(R.id.columnLinearLayout);
		ColumnSelectedView = (ColumnSelectedWidget) findViewById(R.id.ColumnSelectedView);

		importanceView = (Slider) findViewById(R.id.slider);
		reasonView = (EditText) findViewById(R.id.recordReasonView);

		goodBox = (CheckBox) findViewById(R.id.goodProblemBox);
		poorBox = (CheckBox) findViewById(R.id.poorProblemBox);
		easyBox = (CheckBox) findViewById(R.id.easyErrorBox);
		difficultBox = (CheckBox) findViewById(R.id.difficultBox);
		keyBox = (CheckBox) findViewById(R.id.keyBox);
		otherBox = (CheckBox) findViewById(R.id.otherBox);

		// Each tag is a distinct power of two, so the six boxes fit into the low six bits of
		// reasonType; ticking good (32) and key (2) gives 34.
		goodBox.setTag(Integer.valueOf(32));
		poorBox.setTag(Integer.valueOf(16));
		easyBox.setTag(Integer.valueOf(8));
		difficultBox.setTag(Integer.valueOf(4));
		keyBox.setTag(Integer.valueOf(2));
		otherBox.setTag(Integer.valueOf(1));

		goodBox.setOnClickListener(checkBoxListener);
		poorBox.setOnClickListener(checkBoxListener);
		easyBox.setOnClickListener(checkBoxListener);
		difficultBox.setOnClickListener(checkBoxListener);
		keyBox.setOnClickListener(checkBoxListener);
		otherBox.setOnClickListener(checkBoxListener);

		// 从sharedPreferences中获取Token
		SharedPreferences settings = this.getSharedPreferences("UserPreference", Context.MODE_PRIVATE);
		// Falls back to the text "token" when no token has been stored.
		token = settings.getString("Token", "token");

		picGridView = (TwImageGridWidget) findViewById(R.id.qPicView);
		picList = new ArrayList<PictureEntityBase>();
		// A screen recreated while the camera was in front gets back the photo's URI, the pictures
		// taken and the ticked reasons (the boxes restore their own checked state).
		if (savedInstanceState != null) {
			takePhotoFileUri = savedInstanceState.getParcelable("takePhotoFileUri");
			reasonType = savedInstanceState.getInt("reasonType");
			// Each saved path becomes a new PictureEntityBase, in the order it was saved.
			for (String path : savedInstanceState.getStringArrayList("picPaths")) {
				PictureEntityBase pic = new PictureEntityBase();
				pic.setImageFile(new File(path));
				picList.add(pic);
			}
		}
		picGridView.setPics(picList);
		picGridView.setPicGridEventListener(new IPicGridEventListener() {
			public void AddPicBtnClick(int picType) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// A new URI is made for each capture and stored before the camera starts, so
				// onActivityResult can find the file.
				takePhotoFileUri = PictureEntityBase.CreatePicUri();
				intent.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoFileUri);
				startActivityForResult(intent,
						CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
			};

			public void DeletePicCompleted(int picType, long picId) {
				// Walks backwards so removing index i does not shift entries still to be checked;
				// only pictures whose file still exists on disk are kept.
				for (int i = picList.size() - 1; i >= 0; i--)
					if (!picList.get(i).getImageFile().exists()) picList.remove(i);
				picGridView.setPics(picList);
			}
		});

		booksSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// The spinner position indexes books directly, because loadBooks adds the
						// names in the same order as the array.
						int selectedBookIndex = booksSpinner.getSelectedItemPosition();
						if(books.length>0)
						{
							showBookPattern(books[selectedBookIndex]);
						}
					}

					public void onNothingSelected(AdapterView<?> arg0) {
						return;
					}
				});
		
		// 获得传递的书册Id
		Intent it = getIntent();
		
		opBookId = it.getLongExtra(FIRST_BOOKID, 0L);

		loadBooks();
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// A cancelled or failed capture leaves picList unchanged.
		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE
				&& resultCode == RESULT_OK) {
			// 更改PIC界面
			PictureEntityBase pic = new PictureEntityBase();
			pic.setImageFile(new File(takePhotoFileUri.getPath()));
			picList.add(pic);
			picGridView.setPics(picList);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("takePhotoFileUri", takePhotoFileUri);
		outState.putInt("reasonType", reasonType);
		ArrayList<String> picPaths = new ArrayList<String>();
		// Only each picture's path is saved; onCreate rebuilds the entries from these paths.
		for (PictureEntityBase pe : picList)
			picPaths.add(pe.getImageFile().getPath());
		outState.putStringArrayList("picPaths", picPaths);
	}

	private void loadBooks() {
		ServiceApi sApi = new ServiceApi();
		sApi.RetrieveOPBookOfPersonList(token, new IServiceCompletedListener() {
			@Override
			public void OnServiceSuccessCompleted(Result result) {
				if (result.ResultCode == 0) {
					// position stays 0 when no AutoId matches, so the first book is selected; if
					// several match, the last one wins.
					int position = 0;
					List<String> nameList = new ArrayList<String>();
					books = ((OfficialPractiseBookListResult) result).OfficialPractiseBookList;
					if(books.length>0)
					{
						for(int i=0;i<books.length;i++)
						{
							if(books[i].AutoId==opBookId)
							{
								position = i;
							}
							nameList.add(books[i].BookName);
						}
					}
					else
					{
						// A placeholder name keeps the spinner from being empty while books stays
						// an empty array, so the spinner listener and AddBtnClick skip it.
						nameList.add("暂无书册");
					}
					
					ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
							AddRecordActivity.this,
							android.R.layout.simple_spinner_item,
							nameList);
					dataAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					booksSpinner.setAdapter(dataAdapter);
					// Selecting the position makes the spinner's listener run showBookPattern for
					// that book, so the fields match it.
					booksSpinner.setSelection(position, true);
				} else {
					// 提示服务器返回的内容
					showToastMessage(result.Message);
				}
			}

			@Override
			public void OnServiceFailed(int statusCode) {
				// 服务调用返回
				showToastMessage("服务失败" + statusCode);
			}
		});
	}

	private View.OnClickListener checkBoxListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v instanceof CheckBox) {
				try {
					// The tag is unboxed from the Integer set in onCreate; any exception here is
					// reported as a toast instead of reaching the click handler's caller.
					int bitValue = (Integer) v.getTag();
					if (((CheckBox) v).isChecked()) {
						// OR sets the box's bit and AND with the complement clears it: from 34,
						// unticking key (2) gives 34 & ~2 = 32.
						reasonType |= bitValue;
					} else {
						reasonType &= (~bitValue);
					}
				} catch (Exception e) {
					String Message = "AddRecordActivity,checkBoxListener: "
							+ e.getClass().toString();
					Message += e.getMessage();
					showToastMessage(Message);
				}
			}
		}
	};

	private void showBookPattern(OfficialPractiseBook book){
		cardRowVersion = book.CardRowVersion;
		for(int i=0;i<qNoNameViews.length;i++)
		{
			// Each label gets a suffix appended, and a label still shorter than three characters
			// gets a trailing space.
			String qNoName = book.QNumNameList[i] + "号";
			if(qNoName.length()<3){
				qNoName += " ";
			}
			qNoNameViews[i].setText(qNoName);
		}
		
		// Books of type 1 hide the lost-score row and clear its text, so AddBtnClick finds it
		// empty and sends a score of 0; other types show lost score and hide the fourth number and
		// the column picker.
		if(book.BookType==1)
		{
			// Versions 1001 and 1002 both hide the fourth field and show the column picker named
			// after the version; 1002 also renames the second and third labels.
			if(cardRowVersion == 1001)
			{
				qNoNameViews[0].setText("页    号");
				qNoNameViews[3].setVisibility(View.GONE);
				SubQuestionNoView.setVisibility(View.GONE);
				
				columnLinearLayout.setVisibility(View.VISIBLE);
				ColumnSelectedView.setColumnName(cardRowVersion);
			}
			else if(cardRowVersion == 1002)
			{
				qNoNameViews[0].setText("页    号");
				qNoNameViews[1].setText("题    号");
				qNoNameViews[2].setText("变式号");
				qNoNameViews[3].setVisibility(View.GONE);
				SubQuestionNoView.setVisibility(View.GONE);
				
				columnLinearLayout.setVisibility(View.VISIBLE);
				ColumnSelectedView.setColumnName(cardRowVersion);
			}else{
				// Any other version shows the fourth field again, since an earlier book may have
				// hidden it.
				qNoNameViews[3].setVisibility(View.VISIBLE);
				SubQuestionNoView.setVisibility(View.VISIBLE);
				
				columnLinearLayout.setVisibility(View.GONE);
			}
			
			loseScoreLinearLayout.setVisibility(View.GONE);
			inputLoseScoreView.setText("");
		}else {
			qNoNameViews[3].setVisibility(View.GONE);
			SubQuestionNoView.setVisibility(View.GONE);

			columnLinearLayout.setVisibility(View.GONE);
			
			loseScoreLinearLayout.setVisibility(View.VISIBLE);
		}
	}
	
	public void AddBtnClick(View view) {
		// 书册列表尚未加载成功时也提示先收藏书册
		if(books != null && books.length > 0)
		{
			int selectedBookIndex = booksSpinner.getSelectedItemPosition();
			// The book is read again at submit time, so a change in the spinner after loading is
			// what gets sent.
			opBookId = books[selectedBookIndex].AutoId;	//原始编号
			
			String practiseNoString = practiseNoView.getText().toString();
			String bigNoString = BigQuestionNoView.getText().toString();
			String smallNoString = SmallQuestionNoView.getText().toString();
			String subNoString = SubQuestionNoView.getText().toString();
			String scoreString = inputLoseScoreView.getText().toString();
			
			// Only the first number is required; the others, and the score, default to 0 when left
			// empty.
			if(CommonUtil.isNullOrEmptyOrContainEnter(practiseNoString))
			{
				showToastMessage("请输入" + qNoNameViews[0].getText());
			}else{
				try{
					
					// Integer.valueOf throws on non-numeric text, which the catch below turns into
					// one toast for every field.
					int practiseNo = Integer.valueOf(practiseNoString);
					int bigNo = 0, smallNo = 0, subNo = 0, score = 0;
					
					if(!CommonUtil.isNullOrEmptyOrContainEnter(bigNoString))
					{
						bigNo = Integer.valueOf(bigNoString);
					}
					
					if(!CommonUtil.isNullOrEmptyOrContainEnter(smallNoString))
					{
						smallNo = Integer.valueOf(smallNoString);
					}
					// For card versions 1001 and 1002 the sub number comes from the column picker,
					// because its text field is hidden.
					if(cardRowVersion == 1001 || cardRowVersion == 1002)
					{
						subNo = ColumnSelectedView.getValue();
					}else{
						if(!CommonUtil.isNullOrEmptyOrContainEnter(subNoString))
						{
							subNo = Integer.valueOf(subNoString);
						}
					}
					
					if(!CommonUtil.isNullOrEmptyOrContainEnter(scoreString))
					{
						score = Integer.valueOf(scoreString);
					}
					
					
					String remark= reasonView.getText().toString();
					if(CommonUtil.isNullOrEmpty(remark)){
						remark = "";
					}

					List<File> fList = new ArrayList<File>();
					if(picList!=null&&picList.size()>0)
					{
						for(PictureEntityBase pe : picList)
						{
							fList.add(pe.getImageFile());
						}
					}
					
					// 显示ProcessBar
					final ProgressDialog dialog = ProgressDialog.show(this,null, "正在提交记录", true);
					
					ServiceApi sApi = new ServiceApi();
					
					// The importance sent is read from the slider at this moment, and reasonType
					// carries the current tick mask.
					sApi.AddRecord(token, opBookId, practiseNo,bigNo,smallNo,subNo,score,importanceView.getValue(), reasonType,remark,fList,new IServiceCompletedListener(){
						@Override
						public void OnServiceSuccessCompleted(Result result) {
							if (result.ResultCode==0){
								showToastMessage("记录添加成功",Toast.LENGTH_SHORT);
								dialog.cancel();
								// The static flag on RecordListFragment is set before finishing,
								// and only on success.
								RecordListFragment.getOrUpdateRecord=true;
								finish();
							}else{
								showToastMessage(result.Message);
								dialog.cancel();
							}
						}
						@Override
						public void OnServiceFailed(int statusCode) {
							// 服务调用返回
							showToastMessage("服务异常"+statusCode);
							dialog.cancel();
						}
					});
					
				}catch(Exception e1)
				{
					// Any exception thrown inside the try, not only a number format error, ends
					// here with the same message.
					showToastMessage("编号应为数字");
				}
			}
			
		}else{
			showToastMessage("请先收藏书册后，再添加记录");
		}
	}
	
	public void cancelBtnClick(View v) {
		// Leaves without sending anything; the photos already taken stay on disk.
		finish();
	}

}
