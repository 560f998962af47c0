/*
 * A compound view of six digit boxes, each paired with an image view, whose entries getBookNo
 * reads as one decimal number; the public fields let callers reach the boxes and images directly.
 */
package com.fensanix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableRow;

import com.fensanix.R;

public class QuesCardBookNoWidget extends FrameLayout {

	public EditText[] bookNum_txt;
	public TableRow bookNoTextRow;
	public ImageView[] bookNum_img;
	
	public QuesCardBookNoWidget(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);	
		Init(context);
	}

	public QuesCardBookNoWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init(context);
	}

	public QuesCardBookNoWidget(Context context) {
		super(context);
		Init(context);
	}
	
	/**
	 * Walks the boxes from last to first, multiplying each entry by a place value t that grows
	 * tenfold per box, so the first box holds the highest digit. For example boxes 1, 2, empty, 4,
	 * 5, 6 give 120456.
	 */
	public long getBookNo(){
		int i = bookNum_txt.length - 1;
		long t = 1;
		long bookNo = 0;
		while (i != -1) {
			String bookNoText = bookNum_txt[i].getText().toString();
			// An empty box, or one not starting with a digit, adds nothing but still takes its
			// place, so it reads as a zero digit.
			if (!bookNoText.isEmpty() && Character.isDigit(bookNoText.charAt(0))) {
				bookNo = bookNo + Integer.parseInt(bookNoText) * t;
			}
			t *= 10;
			i--;
		}
		return bookNo;
	}
	
	private void Init(Context context){
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.widget_card_bookno, this);

		
		bookNoTextRow = (TableRow)findViewById(R.id.bookNo_text_row);		
		bookNum_txt = new EditText[6];
		bookNum_txt[0] = (EditText)findViewById(R.id.bookNum_txt_01);
		bookNum_txt[1] = (EditText)findViewById(R.id.bookNum_txt_02);
		bookNum_txt[2] = (EditText)findViewById(R.id.bookNum_txt_03);
		bookNum_txt[3] = (EditText)findViewById(R.id.bookNum_txt_04);
		bookNum_txt[4] = (EditText)findViewById(R.id.bookNum_txt_05);
		bookNum_txt[5] = (EditText)findViewById(R.id.bookNum_txt_06);
		
		bookNum_img = new ImageView[6];
		bookNum_img[0] = (ImageView)findViewById(R.id.bookNum_img_01);
		bookNum_img[1] = (ImageView)findViewById(R.id.bookNum_img_02);
		bookNum_img[2] = (ImageView)findViewById(R.id.bookNum_img_03);
		bookNum_img[3] = (ImageView)findViewById(R.id.bookNum_img_04);
		bookNum_img[4] = (ImageView)findViewById(R.id.bookNum_img_05);
		bookNum_img[5] = (ImageView)findViewById(R.id.bookNum_img_06);
		
	}
	
}
