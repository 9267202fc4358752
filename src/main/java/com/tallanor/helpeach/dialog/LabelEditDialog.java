/*
 * Shows a frameless, non-cancelable dialog with one text field for a label, which gets a
 * TextWatcherFactory watcher built with the limit 5 and the label input error text. The caller
 * passes the confirm button's click listener through init before the view is built, then reads the
 * trimmed text with getInputContent. The cancel button dismisses the dialog.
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
import com.tallanor.helpeach.utils.TextWatcherFactory;

public class LabelEditDialog extends DialogFragment {

	private Button mSureButton;
	private Button mCancleButton;
	private EditText edittext;
	private View.OnClickListener listener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.custom_dialog);
		
		// Back press and outside touches do not close it, so only the cancel button or the
		// caller's own dismiss does.
		setCancelable(false);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setStyle(DialogFragment.STYLE_NO_FRAME, 1);
		View view = inflater.inflate(R.layout.dialog_lable_edit, container);
		mSureButton = (Button) view.findViewById(R.id.sure_button);
		mCancleButton = (Button) view.findViewById(R.id.cancle_button);
		// The listener is read only here, so init must come before the dialog is shown; an init
		// after onCreateView never reaches the button.
		if(listener != null){
			mSureButton.setOnClickListener(listener);
		}
		mCancleButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				LabelEditDialog.this.dismiss();
			}
			
		});
		edittext = (EditText)view.findViewById(R.id.et_label);
		edittext.addTextChangedListener(TextWatcherFactory.limitedLengthTextWatcher(getActivity(),5,
				getActivity().getString(R.string.input_error_label)));
		return view;
	}
	
	/**
	 * edittext is assigned in onCreateView, so a call before the view exists throws
	 * NullPointerException.
	 */
	public String getInputContent(){
		return edittext.getText().toString().trim();
	}
	
	public EditText getInput(){
		return edittext;
	}
	
	public void init(View.OnClickListener listener){
		this.listener = listener;
	}

}
