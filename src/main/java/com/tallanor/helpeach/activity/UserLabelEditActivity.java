/*
 * Lets the user edit a list of up to ten text labels and save the whole list to the server.
 * onCreate reads the list from the intent into mLabels. setViewByLabels rebuilds the label grid
 * from that list after every change: tapping a label removes it, and the add dialog appends a new
 * one once it passes the empty and sensitive-word checks. The title bar's right button sends
 * mLabels as Label objects in a UserinfoEditReq, and a successful response finishes the screen
 * with RESULT_OK.
 */
package com.tallanor.helpeach.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.dialog.LabelEditDialog;
import com.tallanor.helpeach.network.CommonListener;
import com.tallanor.helpeach.network.CommonRequest;
import com.tallanor.helpeach.network.NetworkClient;
import com.tallanor.helpeach.network.req.BaseReq;
import com.tallanor.helpeach.network.req.UserinfoEditReq;
import com.tallanor.helpeach.network.resp.BaseResp;
import com.tallanor.helpeach.network.resp.GetUserInfoResp;
import com.tallanor.helpeach.network.resp.GetUserInfoResp.Label;
import com.tallanor.helpeach.utils.SensitivewordFilter;
import com.tallanor.helpeach.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserLabelEditActivity extends BaseTitleActivity {

	private LinearLayout lineaLabels;
	public static final String EXTRA_LABLES = "labels";
	/**
	 * Shared working list: the delete taps and the add dialog both change it in place, and the
	 * save request sends whatever it holds at that moment.
	 */
	private List<String> mLabels;
	private TextView tvAmount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_label_edit);
		mLabels = getIntent().getExtras().getStringArrayList(EXTRA_LABLES);
		initView();
		setViewByLabels(mLabels);
	}

	private void initView() {
		initTitleBar("个性标签", "", R.drawable.btn_back_selector, getString(R.string.save), NO_RES_ID);
		tvAmount = (TextView) findViewById(R.id.tvLabelAmount);
		lineaLabels = (LinearLayout) findViewById(R.id.lineaLables);
	}

	private void setViewByLabels(List<String> lables) {
		tvAmount.setText("标签 " + lables.size() + "/10");
		lineaLabels.setTag(lables);
		lineaLabels.removeAllViews();
		if (lables != null && lables.size() != 0) {
			lineaLabels.setVisibility(View.VISIBLE);
			int lines;
			// Rows hold three labels each, so the row count is the size divided by three, rounded
			// up; for example 7 labels give 7 / 3 + 1 = 3 rows, while 6 labels give exactly 2.
			if (lables.size() % 3 == 0) {
				lines = lables.size() / 3;
			} else {
				lines = lables.size() / 3 + 1;
			}
			for (int i = 0; i < lines; i++) {
				LinearLayout layout = new LinearLayout(getApplicationContext());
				layout.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				if (i != 0)
					layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dp_16), 0, 0);
				layout.setLayoutParams(layoutParams);
				lineaLabels.addView(layout);
				// Every row always gets three cells of equal weight, so a short last row keeps the
				// same column widths as the full rows above it.
				for (int j = 0; j < 3; j++) {
					int index = i * 3 + j;
					final TextView tv = (TextView) LayoutInflater.from(UserLabelEditActivity.this).inflate(
							R.layout.layout_label_delete, null);
					LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					params.weight = 1.f;
					if (j != 0)
						params.setMargins(20, 0, 0, 0);
					tv.setLayoutParams(params);

					if (index < lables.size()) {
						tv.setVisibility(View.VISIBLE);
						tv.setText(lables.get(index));
					} else {
						// INVISIBLE rather than GONE keeps the empty cell's space; with 7 labels,
						// indices 7 and 8 in the third row become blank placeholders.
						tv.setVisibility(View.INVISIBLE);
					}

					tv.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Removes the first entry equal to the tapped cell's trimmed text, so
							// with duplicate labels only one copy goes. Returning right after
							// remove ends the for-each loop before its iterator touches the
							// changed list.
							for (String s : mLabels) {
								if (tv.getText().toString().trim().equals(s)) {
									mLabels.remove(s);
									setViewByLabels(mLabels);
									return;
								}
							}
						}
					});
					layout.addView(tv);
				}
			}
		}
	}

	public void onAddClick(View v) {
		// Ten is the cap, the same limit shown in the count text; at ten the dialog is not opened
		// at all.
		if (mLabels.size() == 10) {
			ToastUtils.showToast(getApplicationContext(), "最多自定义10个标签");
		} else {
			showEditDialog();
		}
	}

	private void showEditDialog() {
		final LabelEditDialog dialog = new LabelEditDialog();
		dialog.init(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = dialog.getInputContent();
				if (TextUtils.isEmpty(content)) {
					ToastUtils.showToast(getApplicationContext(), getString(R.string.input_error_label_null));
				} else {
					boolean isContainSensitiveWord = SensitivewordFilter.getInstance(UserLabelEditActivity.this)
							.isContaintSensitiveWord(content, 2);
					if (isContainSensitiveWord) {
						ToastUtils.showToast(UserLabelEditActivity.this, "您输入的文字描述包含敏感词汇");
						dialog.getInput().requestFocus();
					} else {
						// The dialog stays open while the input is empty or flagged, and closes
						// only after the label is added and the grid is redrawn.
						mLabels.add(content);
						setViewByLabels(mLabels);
						dialog.dismiss();
					}
				}
			}
		});
		dialog.show(getFragmentManager(), "edit");
	}

	@Override
	protected void titleRightButtonEvent() {
		super.titleRightButtonEvent();
		changeUserinfo(mLabels);
	}

	public void changeUserinfo(List<String> list) {
		String access_token = BaseApplication.getAccessToken(getApplicationContext());

		// Each string becomes a Label with only its content set; every other profile field of the
		// request is null, so only the labels are sent along with the access token.
		ArrayList<Label> labels = new ArrayList<GetUserInfoResp.Label>();
		for (String s : list) {
			Label label = new Label();
			label.setLabel_content(s);
			labels.add(label);
		}

		BaseReq req = new UserinfoEditReq(access_token, null, null, null, null, labels, null);

		CommonRequest request = new CommonRequest(getApplicationContext(), req, new CommonListener<JSONObject>(
				UserLabelEditActivity.this, true) {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				BaseResp resp = new Gson().fromJson(jsonObject.toString(), BaseResp.class);
				// Only a successful BaseResp closes the screen; otherwise the server message is
				// shown and the user can keep editing.
				if (resp.isSuccess()) {
					ToastUtils.showToast(getApplicationContext(), "修改成功");
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					ToastUtils.showToast(getApplicationContext(), resp.getMessage());
				}
			}

		});

		NetworkClient.getInstance(getApplicationContext()).getRequestQueue().add(request);
	}
}
