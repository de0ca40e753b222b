/* Stand-in for the GetJar rewards SDK, which can't be had here: only the members this app calls. */
package com.getjar.sdk;

import android.content.Context;
import android.os.ResultReceiver;

public class GetJarManager {
	public static GetJarContext createContext(String appId, String token, Context context,
			ResultReceiver receiver) throws InterruptedException {
		return new GetJarContext(context, receiver);
	}
}
