/*
 * A compound view of four check boxes that act as one choice, held as a single integer: 1, 2, 4 or
 * 8 selects one box, and 0 selects none. Both setValue and clicks pass through CheckView to redraw
 * the boxes from that integer. After a click has updated the value, the clicked view is passed on
 * to the listener set with SetCellValueChangedListener.
 */
package com.fensanix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fensanix.R;

public class ColumnSelectedWidget extends FrameLayout {
	
	private TextView FirstText;
	private TextView SecondText;
	private TextView ThirdText;
	private TextView ForthText;
	private CheckBox PracticeWithClass;
	private CheckBox PreviewOfClass;
	private CheckBox TrainAfterClass;
	private CheckBox OtherColumn;
	private View.OnClickListener valueChangeListener;
	private int value;
	
	public ColumnSelectedWidget(Context context) {
		super(context);
		Init(context);
	}

	public ColumnSelectedWidget(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		Init(context);
	}

	public ColumnSelectedWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init(context);
	}
	
	public void SetCellValueChangedListener(View.OnClickListener listener){
		this.valueChangeListener = listener;
	}
	
	/**
	 * Stores the value without calling the change listener; a value that is neither 0 nor one of
	 * 1, 2, 4, 8 leaves all boxes unchecked.
	 */
	public void setValue(int val){
		this.value = val;
		
		CheckView(val);
		
	}
	public int getValue(){
		return this.value;
	}
	
	public void setEnable(boolean en){
		TrainAfterClass.setEnabled(en);
		PreviewOfClass.setEnabled(en);
		PracticeWithClass.setEnabled(en);
		OtherColumn.setEnabled(en);		
	}
	
	/**
	 * Only versions 1001 and 1002 relabel the second to fourth captions; any other value keeps the
	 * captions from the layout.
	 */
	public void setColumnName(int bookRowVer){
		if(bookRowVer == 1001){
			ForthText.setText("课后训练");
			ThirdText.setText("新课预习");
			SecondText.setText("随堂练习");
		}

		if(bookRowVer == 1002){
			ForthText.setText("解题指导");
			ThirdText.setText("同步训练");
			SecondText.setText("析错纠错");
		}
	}
	
	private void CheckView(int value){
		// Box i is checked only when value equals 2 to the power i; for example 4 checks only
		// radio[2], the PreviewOfClass box, and 6 checks none.
		boolean[] radio = new boolean[4];
		for(int i =0; i<radio.length; i++){
			if(Math.pow(2, i)==value){
				radio[i]=true;
			}else{
				radio[i]=false;
			}
		}
		
		TrainAfterClass.setChecked(radio[3]);
		PreviewOfClass.setChecked(radio[2]);
		PracticeWithClass.setChecked(radio[1]);
		OtherColumn.setChecked(radio[0]);		
	}
	
	private void Init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.widget_column_selected, this);
		
		PracticeWithClass =  (CheckBox)findViewById(R.id.PracticeWithClass);
		PreviewOfClass =  (CheckBox)findViewById(R.id.PreviewOfClass);
		TrainAfterClass =  (CheckBox)findViewById(R.id.TrainAfterClass);
		OtherColumn =  (CheckBox)findViewById(R.id.OtherColumn);	
		
		ForthText= (TextView)findViewById(R.id.ForthText);		
		ThirdText =  (TextView)findViewById(R.id.ThirdText);		
		SecondText = (TextView)findViewById(R.id.SecondText);		
		FirstText =  (TextView)findViewById(R.id.FirstText);
		
		PracticeWithClass.setOnClickListener(checkBoxListener);
		PreviewOfClass.setOnClickListener(checkBoxListener);
		TrainAfterClass.setOnClickListener(checkBoxListener);
		OtherColumn.setOnClickListener(checkBoxListener);
	}
	
	private View.OnClickListener  checkBoxListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			if(v instanceof CheckBox){
				// Clicking the box that is already selected clears value to 0; clicking another
				// box replaces value, so at most one box stays checked.
				switch(v.getId()){
				case R.id.TrainAfterClass:
					if(value==8)
						value = 0;
					else
						value = 8;
					break;
				case R.id.PreviewOfClass:
					if(value==4)
						value =0;
					else
						value = 4;
					break;
				case R.id.PracticeWithClass:
					if(value==2)
						value =0;
					else
						value = 2;
					break;
				case R.id.OtherColumn:
					if(value==1)
						value =0;
					else
						value = 1;
					break;
				}
				
				// Redrawing is needed because the check box has already toggled itself before this
				// listener runs, which could leave two boxes checked.
				CheckView(value);
				
				if(valueChangeListener!=null)
					valueChangeListener.onClick(v);
			}
			
		}		
	};
}
