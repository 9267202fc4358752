/*
 * Adds a shared title bar to activities whose layouts include layout_title. initTitleBar looks up
 * the bar's views, hides or shows each side and routes taps to the overridable
 * titleLeftButtonEvent and titleRightButtonEvent. The setters below change the same views, so they
 * work only after initTitleBar has run; until then tvLeft, tvRight and tvTitle are null.
 */
package com.tallanor.helpeach.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tallanor.helpeach.R;

public abstract class BaseTitleActivity extends BaseActivity {
	
	/**
	 * Marker value meaning no drawable, for the left and right resource arguments.
	 */
	protected static final int NO_RES_ID = -1;

	protected TextView tvLeft, tvRight;

	private TextView tvTitle;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * 必须要在setContentView之后调用
	 * 
	 * @param title
	 * @param left
	 * @param leftResId
	 * @param right
	 * @param rightResId
	 */
	public void initTitleBar(String title, String left, int leftResId, String right, int rightResId) {
		View layout_title = findViewById(R.id.layout_title);
		View layout_left = layout_title.findViewById(R.id.layout_title_left);
		View layout_right = layout_title.findViewById(R.id.layout_title_right);
		tvLeft = (TextView) layout_title.findViewById(R.id.tv_title_left);
		tvRight = (TextView) layout_title.findViewById(R.id.tv_title_right);
		tvTitle = (TextView) layout_title.findViewById(R.id.tv_title);
		// 设置左边标题
		if (TextUtils.isEmpty(left) && leftResId == NO_RES_ID) {
			tvLeft.setVisibility(View.GONE);
		} else {
			tvLeft.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(left)) {
				tvLeft.setText(left);
			}
			if (leftResId != NO_RES_ID) {
				tvLeft.setBackgroundResource(leftResId);
			}
			layout_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					titleLeftButtonEvent();
				}
			});
		}
		// 设置右边的标题
		if (TextUtils.isEmpty(right) && rightResId == NO_RES_ID) {
			tvRight.setVisibility(View.GONE);
		} else {
			tvRight.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(right)) {
				tvRight.setText(right);
			}
			if (rightResId != NO_RES_ID) {
				tvRight.setBackgroundResource(rightResId);
			}
			layout_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					titleRightButtonEvent();
				}
			});
		}
		// 设置标题
		if (!TextUtils.isEmpty(title)) {
			tvTitle.setText(title);
		}
	}
	
	protected void setLeftCompoundDrawable(int res) {
		// Puts the drawable before the text with a dp_5 gap. The right-side variant does the same,
		// so its drawable also sits to the left of its text.
		tvLeft.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
		tvLeft.setCompoundDrawablePadding(BaseTitleActivity.this.getResources().getDimensionPixelSize(R.dimen.dp_5));
	}
	
	protected void setLeftText(String value) {
		tvLeft.setText(value);
	}
	
	protected void setRightCompoundDrawable(int res) {
		tvRight.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
		tvRight.setCompoundDrawablePadding(BaseTitleActivity.this.getResources().getDimensionPixelSize(R.dimen.dp_5));
	}
	
	protected void setRightText(String value) {
		tvRight.setText(value);
	}
	
	protected void setCustomTitle(String title) {
		tvTitle.setText(title);
	}
	
	/**
	 * 可重写，以实现左按钮点击事件
	 */
	protected void titleLeftButtonEvent() {
		// By default the left button acts as the back key.
		onBackPressed();
	}
	
	/**
	 * 可重写，以实现右按钮点击事件
	 */
	protected void titleRightButtonEvent() {
	}

}
