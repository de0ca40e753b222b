/* Stand-in for the GetJar rewards SDK, which can't be had here: only the members this app calls. */
package com.getjar.sdk;

import android.content.Context;
import android.os.ResultReceiver;

/** Keeps the app's context and the receiver that the reward page answers through. */
public class GetJarContext {
	private final Context mContext;
	private final ResultReceiver mReceiver;

	GetJarContext(Context context, ResultReceiver receiver) {
		mContext = context;
		mReceiver = receiver;
	}

	ResultReceiver getReceiver() {
		return mReceiver;
	}
}
