/*
 * Builds one row of an entry card in code: a strip holding three images, a column-choice widget, a
 * reason widget and a remarks image, separated by thin black lines, plus a second strip holding
 * three text fields. The constructors inflate nothing, so Init must run before any public view
 * field is read. Widths in dp are turned into pixels from the screen density and equal those of
 * the header built by QuesCardRowTitleLayout, so cells line up under their titles.
 */
package com.fensanix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fensanix.R;
import com.fensanix.entity.RowData;

public class QuesCardRowLinearLayout extends FrameLayout {

	public ImageView   practiseNum_img;
	public QuesCardChsEditText  practiseNum;
	public ImageView   bigQuestion_img;
	public QuesCardChsEditText  bigQuestion;
	public ImageView   smallQuestion_img;
	public QuesCardChsEditText  smallQuestion_txt;
	public ColumnSelectedWidget ColumnSelectedView;
	public ReasonTypeWidgetForCard reasonTypeView;
	public ImageView   remarks_img;
	public LinearLayout pic_parse_bgColor_txt;
	public LinearLayout imgLayout;
	public ImageView   subQuestion_img;
	public RowData rowdata;
	public long bookNo;

	public QuesCardRowLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public QuesCardRowLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QuesCardRowLinearLayout(Context context) {
		super(context);
	}

	public void Init(Context context,int verFlag) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.widget_card_row_linearlayout, this);
		imgLayout = (LinearLayout)findViewById(R.id.imgLayout);
		pic_parse_bgColor_txt = (LinearLayout)findViewById(R.id.pic_parse_bgColor_txt);
		// Both containers are emptied so that only the cells added below appear in them, in this
		// order.
		imgLayout.removeAllViews();
		pic_parse_bgColor_txt.removeAllViews();
		

		
		practiseNum_img = new ImageView(context);
		createImageView(context,65,practiseNum_img,imgLayout);
		createView(context,imgLayout);
		
		bigQuestion_img = new ImageView(context);
		createImageView(context,65,bigQuestion_img,imgLayout);
		createView(context,imgLayout);
		
		smallQuestion_img = new ImageView(context);
		createImageView(context,65,smallQuestion_img,imgLayout);
		createView(context,imgLayout);
		
		
		
		ColumnSelectedView = new ColumnSelectedWidget(context);
		createColumnSelectedWidget(context,ColumnSelectedView,imgLayout);
		createView(context,imgLayout);
				
		reasonTypeView = new ReasonTypeWidgetForCard(context);		
		createReasonTypeWidgetForCard(context,reasonTypeView,imgLayout);
		createView(context,imgLayout);

        // The remarks cell comes last and gets no separator after it, as in the header row.
        remarks_img = new ImageView(context);
        createImageView(context,310,remarks_img,imgLayout);
		
		practiseNum = new QuesCardChsEditText(context);
		createQuesCardChsEditText(context,practiseNum,pic_parse_bgColor_txt);
		createView(context,pic_parse_bgColor_txt);
		
		bigQuestion = new QuesCardChsEditText(context);
		createQuesCardChsEditText(context,bigQuestion,pic_parse_bgColor_txt);
		createView(context,pic_parse_bgColor_txt);
		
		smallQuestion_txt = new QuesCardChsEditText(context);		
		createQuesCardChsEditText(context,smallQuestion_txt,pic_parse_bgColor_txt);
		createView(context,pic_parse_bgColor_txt);
		
	}
	
	
	private void createImageView(Context context,int dp,ImageView imgView,LinearLayout view){
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
        int ppi=dm.densityDpi;
        // dp*densityDpi/160 converts dp to pixels and the height is a quarter inch; at densityDpi
        // 320, 65 dp gives 130 px wide and the height is 80 px. Integer division drops any
        // fraction of a pixel.
        imgView.setLayoutParams(new LayoutParams(dp*ppi/160,ppi/4));
        view.addView(imgView);

	}
	private void createQuesCardChsEditText(Context context,QuesCardChsEditText textView,LinearLayout view){
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
        int ppi=dm.densityDpi;
        // Text fields share the 65 dp width of the three image cells above them but size their
        // height to their content.
        textView.setLayoutParams(new LayoutParams(ppi*65/160,LayoutParams.WRAP_CONTENT));
        view.addView(textView);
	}
	private void createColumnSelectedWidget(Context context,ColumnSelectedWidget Column,LinearLayout view){
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
        int ppi=dm.densityDpi;
        // Same conversion as createImageView, using the 187 dp width of the column header so the
        // widget lines up under it.
        Column.setLayoutParams(new LayoutParams(ppi*187/160,ppi/4));
        view.addView(Column);
	}
	private void createReasonTypeWidgetForCard(Context context,ReasonTypeWidgetForCard ReasonType,LinearLayout view){
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
        int ppi=dm.densityDpi;
        ReasonType.setLayoutParams(new LayoutParams(ppi*194/160,ppi/4));
        view.addView(ReasonType);
	}
	private void createView(Context context ,LinearLayout view){
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
        int ppi=dm.densityDpi;
		View seperate = new View(context);
		seperate.setBackgroundResource(R.color.black);
		// The separator is one dp wide, for example 2 px at densityDpi 320, and as tall as its
		// parent.
		seperate.setLayoutParams(new LayoutParams(ppi/160, LayoutParams.FILL_PARENT));
		view.addView(seperate);
	}
	
	 
}
