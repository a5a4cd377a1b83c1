/*
 * Shows a bottom sheet message built entirely from fragment arguments: a title and message
 * rendered as HTML, an image, optional positive and negative buttons, and an optional floating
 * close button. onCreateView only inflates the layout. onViewCreated stores the root view and
 * arguments first, because every setup helper reads those two fields. Button taps report the
 * "requestId" argument and the externally assigned data object to the listener, then close the
 * sheet.
 */
package com.pelnora.selfcare.dialogfragments;

import androidx.core.text.HtmlCompat;

import ApiCallbacks.ActionListener;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnora.selfcare.BaseActivity;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.custombottomsheet.BaseBottomSheetWithFloatingButton;
import com.pelnora.selfcare.utils.AppLogger;

public class BottomMessageDialog extends BottomBaseDialog {


	/**
	 * Passed back unchanged to the listener on either button tap; it is assigned from outside this
	 * class.
	 */
	Object data;
	ActionListener listener;
	private View rootView;

	private Bundle arguments;

	private void applyCloseVisibility() {

		// Bundle.getBoolean yields false when the key is absent, so the close button stays hidden
		// unless the arguments request it.
		boolean isClosable = arguments.getBoolean("showclose");
		BaseBottomSheetWithFloatingButton dialog = (BaseBottomSheetWithFloatingButton) rootView.findViewById(R.id.dialog);
		dialog.setFloatingButtonVisible(isClosable);
	}


	@Override
	@Nullable
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		applyWindowStyle();

		return inflater.inflate(R.layout.datefiltersheet, container, false);

	}


	private void setupPositiveButton() {
		String positiveButton = getStringArg("positiveBut", arguments);
		// An empty label hides the button instead of showing a blank one.
		if (positiveButton.length() > 0) {
			TextView tvPositiveButton = rootView.findViewById(R.id.butPositive);
			tvPositiveButton.setText(positiveButton);
		} else {
			rootView.findViewById(R.id.butPositive).setVisibility(View.GONE);
		}

	}

	private void setupNegativeButton() {
		String negativeBtn = getStringArg("negativeBut", arguments);
		if (negativeBtn.length() > 0) {
			TextView tvPositiveButton = rootView.findViewById(R.id.negativemBut);
			tvPositiveButton.setText(negativeBtn);
			// Made visible explicitly, so a label in the arguments shows the button whatever the
			// layout's default is.
			tvPositiveButton.setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.negativemBut).setVisibility(View.GONE);
		}

	}

	private void setupImage() {
		String imageUrl = getStringArg("imageurl", arguments);
		// With no URL the image comes from the "drawableId" argument, falling back to the ic_lost
		// drawable.
		if (imageUrl.equalsIgnoreCase("")) {
			int drawableId = getIntArg("drawableId", arguments, R.drawable.ic_lost);
			ImageView imageView = rootView.findViewById(R.id.customerimage);
			imageView.setImageResource(drawableId);
		} else {
			if (getContext() instanceof BaseActivity) {
				// An image URL is not loaded; the current image stays.
			}
		}


	}

	private void setupMessage() {
		String message = getStringArg("message", arguments);
		setFormattedText(rootView.findViewById(R.id.message), message);
		if (message.isEmpty()) {
			rootView.findViewById(R.id.message).setVisibility(View.GONE);
		}
	}

	private void setupTitle() {
		String title = getStringArg("title", arguments);
		// The text is still set after hiding, which has no visible effect while the view is gone.
		if (title.isEmpty()) {
			rootView.findViewById(R.id.title).setVisibility(View.GONE);
		}
		setFormattedText(rootView.findViewById(R.id.title), title);

	}

	private void setFormattedText(TextView tvMessage, String html) {
		try {
			// Flag 0 selects legacy HTML parsing; a parse failure is logged and leaves the view's
			// previous text in place.
			tvMessage.setText(HtmlCompat.fromHtml(html, 0));
		} catch (Exception exception) {
			AppLogger.logException(exception);
		}
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		rootView = view;
		arguments = this.getArguments();
		// Read once here and captured by both click lambdas; 0 when the argument is missing.
		int requestId = getIntArg("requestId", arguments, 0);
		// rootView and arguments must be assigned above before these helpers run, since each one
		// reads them.
		setupTitle();
		setupMessage();
		setupImage();
		setupPositiveButton();
		setupNegativeButton();
		applyCloseVisibility();

		rootView.findViewById(R.id.butPositive).setOnClickListener(view1
				-> {
			if (listener != null) {
				listener.onEvent(requestId, data);
			}
			dismissDialog();
		});
		rootView.findViewById(R.id.negativemBut).setOnClickListener(view12
				-> {
			if (listener != null) {
				// The negative button reports through onStatusEvent rather than onEvent, so the
				// listener tells the two buttons apart by method while the request id and data are
				// the same.
				listener.onStatusEvent(requestId, data);
			}
			dismissDialog();
		});

		BaseBottomSheetWithFloatingButton dialog = (BaseBottomSheetWithFloatingButton) rootView.findViewById(R.id.dialog);
		// Unlike the two buttons, the floating close button dismisses without calling the
		// listener.
		dialog.setCloseClickListner((View v) -> dismiss());


	}


}
