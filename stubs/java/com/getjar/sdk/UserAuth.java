/* Stand-in for the GetJar rewards SDK, which can't be had here: only the members this app calls. */
package com.getjar.sdk;

import com.getjar.sdk.listener.EnsureUserAuthListener;

/** Sign-in always yields a user, at once on the calling thread. */
public class UserAuth {
	public UserAuth(GetJarContext context) {
	}

	public void ensureUserAsync(String title, EnsureUserAuthListener listener) {
		listener.userAuthCompleted(new User());
	}
}
