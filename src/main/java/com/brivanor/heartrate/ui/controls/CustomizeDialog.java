/*
 * Builds a full-screen dialog whose form depends on the caller class: a finger-position hint for
 * MeasureTab, or a tag picker for any other caller. In the picker, each of ten tag views toggles a
 * flag in checked and swaps its checkbox image. Done joins the checked labels into a
 * comma-separated string, stores it on Variables.currentResult and shows it in ResultTab.tags,
 * while Skip closes the dialog without changing anything.
 */
package com.brivanor.heartrate.ui.controls;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.brivanor.heartrate.R;
import com.brivanor.heartrate.common.Variables;
import com.brivanor.heartrate.ui.components.MeasureTab;
import com.brivanor.heartrate.ui.components.ResultTab;

public class CustomizeDialog extends Dialog implements android.view.View.OnClickListener {
	
	/**
	 * Holds one toggle flag per tag, with indexes 0 to 9 matching first_tag to tenth_tag and the
	 * labels built on Done; the flags last as long as this dialog.
	 */
	private boolean[] checked;

	public CustomizeDialog(Context context, Class<?> caller) {
		super(context);
		checked = new boolean[10];
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		DisplayMetrics display = context.getResources().getDisplayMetrics();
		int width = display.widthPixels;
		int height = display.heightPixels;
		// Must be requested before setContentView, which Android otherwise rejects with an
		// exception.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The finger-position layout gets no click listeners here.
		if(caller == MeasureTab.class){
			this.setContentView(R.layout.finger_position);
		}else{
			this.setContentView(R.layout.tags);
	        findViewById(R.id.first_tag).setOnClickListener(this);
	        findViewById(R.id.second_tag).setOnClickListener(this);
	        findViewById(R.id.third_tag).setOnClickListener(this);
	        findViewById(R.id.fourth_tag).setOnClickListener(this);
	        findViewById(R.id.fifth_tag).setOnClickListener(this);
	        findViewById(R.id.sixth_tag).setOnClickListener(this);
	        findViewById(R.id.seventh_tag).setOnClickListener(this);
	        findViewById(R.id.eighth_tag).setOnClickListener(this);
	        findViewById(R.id.nineth_tag).setOnClickListener(this);
	        findViewById(R.id.tenth_tag).setOnClickListener(this);
	        findViewById(R.id.done_btn).setOnClickListener(this);
	        findViewById(R.id.skip_btn).setOnClickListener(this);
		}
		// Sizes the window to the display's pixel width and height, anchored at the origin.
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
    	lp.x = 0;
    	lp.y = 0;
    	lp.width = width;
    	lp.height = height; 
    	// The gravity depends on the caller: vertically centered for the finger hint, top-left for
    	// the tag picker.
    	if(caller == MeasureTab.class){
    		lp.gravity = Gravity.CENTER_VERTICAL;
    	}else{
    		lp.gravity = Gravity.TOP | Gravity.LEFT;
    	}
    	// FLAG_NOT_TOUCH_MODAL lets touches outside the window reach windows behind it, and
    	// FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen edges.
    	lp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
    	      | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL ;
	}

	@Override
	public void onClick(View v) {
		// Each tag case passes the tapped view, the id of its checkbox image and its index in
		// checked.
		switch(v.getId()){
			case R.id.first_tag:
				changeCheckedStatus(v, R.id.tag_checked1, 0);
				break;
			case R.id.second_tag:
				changeCheckedStatus(v, R.id.tag_checked2, 1);
				break;
			case R.id.third_tag:
				changeCheckedStatus(v, R.id.tag_checked3, 2);
				break;
			case R.id.fourth_tag:
				changeCheckedStatus(v, R.id.tag_checked4, 3);
				break;
			case R.id.fifth_tag:
				changeCheckedStatus(v, R.id.tag_checked5, 4);
				break;
			case R.id.sixth_tag:
				changeCheckedStatus(v, R.id.tag_checked6, 5);
				break;
			case R.id.seventh_tag:
				changeCheckedStatus(v, R.id.tag_checked7, 6);
				break;
			case R.id.eighth_tag:
				changeCheckedStatus(v, R.id.tag_checked8, 7);
				break;
			case R.id.nineth_tag:
				changeCheckedStatus(v, R.id.tag_checked9, 8);
				break;
			case R.id.tenth_tag:
				changeCheckedStatus(v, R.id.tag_checked10, 9);
				break;
			case R.id.skip_btn:
				dismiss();
				break;
			case R.id.done_btn:
				// Each checked tag adds a leading space and a trailing comma; the last comma is
				// then cut and the first space trimmed. For example, checked[1] and checked[4]
				// give " BEFORE BED, TIRED," and then "BEFORE BED, TIRED". With nothing checked,
				// the empty string is stored.
				String tags = "";
				if(checked[0]){
					tags += " JUST WOKE UP,";
				}
				if(checked[1]){
					tags += " BEFORE BED,";
				}
				if(checked[2]){
					tags += " EXERCISING,";
				}
				if(checked[3]){
					tags += " POST-WORKOUT,";
				}
				if(checked[4]){
					tags += " TIRED,";
				}
				if(checked[5]){
					tags += " WORK,";
				}
				if(checked[6]){
					tags += " BEFORE WORKOUT,";
				}
				if(checked[7]){
					tags += " AFTER WORKOUT,";
				}
				if(checked[8]){
					tags += " RESTING,";
				}
				if(checked[9]){
					tags += " HOME,";
				}
				if(tags.length() > 0){
					tags = tags.substring(0, tags.length() - 1);
					tags = tags.trim();
				}
				Variables.currentResult.setTags(tags);
				ResultTab.tags.setText(tags);
				dismiss();
		}
	}

	/**
	 * The checkbox image is looked up inside the tapped view v, so it must be a descendant of that
	 * tag view. The image is chosen from the old flag before the flag flips, which keeps image and
	 * flag in step.
	 */
	private void changeCheckedStatus(View v, int id, int index){
		if(!checked[index]){
			((ImageView)v.findViewById(id)).setImageResource(R.drawable.tag_checkbox_checked);
		}else{
			((ImageView)v.findViewById(id)).setImageResource(R.drawable.tag_checkbox);
		}
		checked[index] = !checked[index];
	}
}
