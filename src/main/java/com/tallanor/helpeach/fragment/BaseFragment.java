/*
 * Base class for the app's fragments; it adds nothing to Fragment.
 */
package com.tallanor.helpeach.fragment;

import android.app.Fragment;

public class BaseFragment extends Fragment {
	
}
