/*
 * Stand-in for the Facebook SDK 3 web dialog (not the real SDK): a real Dialog that shows the
 * dialog URL made from its action and parameters (the page itself cannot be loaded here) and
 * completes, cancelled, when it is closed.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends Dialog {
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	WebDialog(Context context, String action, Bundle params, final OnCompleteListener listener) {
		super(context);
		Uri.Builder url = Uri.parse("https://m.facebook.com/dialog/" + action).buildUpon();
		for (String key : params.keySet())
			url.appendQueryParameter(key, String.valueOf(params.get(key)));
		TextView text = new TextView(context);
		text.setId(android.R.id.text1);
		text.setText(url.build().toString());
		setContentView(text);
		// Unlike the real dialog, which loads this page in a WebView and can hand back result
		// values, this one never delivers values: its only outcome is a cancel, reported when it
		// is dismissed.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if (listener != null)
					listener.onComplete(null, new FacebookOperationCanceledException("closed"));
			}
		});
	}

	@SuppressWarnings("unchecked")
	public static class BuilderBase<CONCRETE extends BuilderBase<?>> {
		private final Context mContext;
		private final String mAction;
		private final Bundle mParams;
		private OnCompleteListener mListener;

		/**
		 * The session is ignored here, while the real builder takes the app id and access token
		 * from it.
		 */
		BuilderBase(Context context, Session session, String action, Bundle params) {
			mContext = context;
			mAction = action;
			mParams = params == null ? new Bundle() : params;
		}

		public CONCRETE setOnCompleteListener(OnCompleteListener listener) {
			mListener = listener;
			return (CONCRETE) this;
		}

		public WebDialog build() {
			return new WebDialog(mContext, mAction, mParams, mListener);
		}
	}

	public static class Builder extends BuilderBase<Builder> {
		public Builder(Context context, Session session, String action, Bundle params) {
			super(context, session, action, params);
		}
	}

	public static class RequestsDialogBuilder extends BuilderBase<RequestsDialogBuilder> {
		public RequestsDialogBuilder(Context context, Session session, Bundle params) {
			super(context, session, "apprequests", params);
		}
	}
}
