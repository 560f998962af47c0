/*
 * Builds the header row of an entry card in code: six centered titles chosen by version, with a
 * thin black separator after every title but the last. The title widths in dp, 65 for the first
 * three and then 187, 194 and 310, equal the cell widths of QuesCardRowLinearLayout. Init must be
 * called after construction, since the constructors inflate nothing.
 */
package com.fensanix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensanix.R;

public class QuesCardRowTitleLayout extends FrameLayout {
	
	
	/**
	 * Both arrays need six entries, one for each pass of the loop in Init.
	 */
	private String[] RowTitle1001 = { "页号", "大题号", "小题号","栏目","记录原因","备注"};
	private String[] RowTitle1002 = { "页号*", "题号*", "变式号","栏目","记录原因","备注"};
	LinearLayout layout_rowTitle;
	
	public QuesCardRowTitleLayout(Context context) {
		super(context);
	}
	public QuesCardRowTitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public QuesCardRowTitleLayout(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void Init(Context context ,int version){
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.widget_card_row_title, this);

		layout_rowTitle = (LinearLayout)findViewById(R.id.layout_rowTitle);
		layout_rowTitle.removeAllViews();
		// Only versions 1001 and 1002 add views; any other version leaves the row empty after
		// removeAllViews.
		for (int i = 0; i < 6; i++) {
		
			if(i<=2){
				if(version == 1001){
					createTextView(context,65,RowTitle1001[i]);
					createView(context);
				}
				if(version == 1002){
					createTextView(context,65,RowTitle1002[i]);
					createView(context);
				}
			}
			if(i==3){
				if(version == 1001){
					createTextView(context,187,RowTitle1001[i]);
					createView(context);
				}
				if(version == 1002){
					createTextView(context,187,RowTitle1002[i]);
					createView(context);
				}
			}
			if(i==4){
				if(version == 1001){
					createTextView(context,194,RowTitle1001[i]);
					createView(context);
				}
				if(version == 1002){
					createTextView(context,194,RowTitle1002[i]);
					createView(context);
				}
			}
			if(i==5){
				if(version == 1001){
					createTextView(context,310,RowTitle1001[i]);
				}
				if(version == 1002){
					createTextView(context,310,RowTitle1002[i]);
				
				}
			}
		}
}

	
	private void createTextView(Context context,int dp,String value){
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
        int ppi=dm.densityDpi;
       	
        TextView tv = new TextView(context);
        // dp*densityDpi/160 turns dp into pixels; at densityDpi 240, 65 dp becomes 97 px after
        // integer division.
        tv.setLayoutParams(new LayoutParams(dp*ppi/160,LayoutParams.WRAP_CONTENT));
        tv.setGravity(Gravity.CENTER);
		// Size 15 is in sp, the unit setTextSize uses by default.
		tv.setTextSize(15);
		tv.setText(value);
        layout_rowTitle.addView(tv);
	}
	
	private void createView(Context context ){
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
        int ppi=dm.densityDpi;
		View seperate = new View(context);
		seperate.setBackgroundResource(R.color.black);
		// ppi*1/160 is one dp, so the line stays one dp wide at any density.
		seperate.setLayoutParams(new LayoutParams(ppi*1/160, LayoutParams.FILL_PARENT));
		layout_rowTitle.addView(seperate);
	}
}
