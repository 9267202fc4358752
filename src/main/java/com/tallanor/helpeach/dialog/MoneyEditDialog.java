/*
 * Shows a frameless, non-cancelable dialog with one text field for an amount, built from the money
 * layout. The caller hands the confirm button's listener to init before the view is built and
 * reads the trimmed text through getInputContent; the cancel button dismisses.
 */
package com.tallanor.helpeach.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.tallanor.helpeach.R;

public class MoneyEditDialog extends DialogFragment {

	private Button mSureButton;
	private Button mCancleButton;
	private EditText edittext;
	private View.OnClickListener listener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.custom_dialog);
		
		setCancelable(false);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setStyle(DialogFragment.STYLE_NO_FRAME, 1);
		View view = inflater.inflate(R.layout.dialog_money_edit, container);
		mSureButton = (Button) view.findViewById(R.id.sure_button);
		mCancleButton = (Button) view.findViewById(R.id.cancle_button);
		
		// Only a listener set through init before onCreateView reaches the confirm button.
		if(listener != null){
			mSureButton.setOnClickListener(listener);
		}
		mCancleButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				MoneyEditDialog.this.dismiss();
			}
			
		});
		// Looks up the et_label id inside dialog_money_edit; no watcher is attached to this field.
		edittext = (EditText)view.findViewById(R.id.et_label);
		
		return view;
	}
	
	public String getInputContent(){
		return edittext.getText().toString().trim();
	}
	
	public void init(View.OnClickListener listener){
		this.listener = listener;
	}

}
