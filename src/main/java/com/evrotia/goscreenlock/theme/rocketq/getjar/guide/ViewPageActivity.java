/*
 * Builds its layout in code: a vertical LinearLayout holding a ViewFlipper with one ImageView per
 * preview bitmap. A download button is added below only when the intent's TYPE_DOWNLOAD_LAUNCHER
 * extra equals DOWNLOAD_LAUNCHER. Touch events handed to onTouchEvent go to a GestureDetector,
 * whose fling handler steps the flipper forward or back.
 */
package com.evrotia.goscreenlock.theme.rocketq.getjar.guide;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.evrotia.goscreenlock.theme.rocketq.getjar.ComponentUtils;
import com.evrotia.goscreenlock.theme.rocketq.getjar.Constants;
import com.evrotia.goscreenlock.theme.rocketq.getjar.R;

/**
 * The guide: the theme's previews one at a time, a sideways fling changing to the next; opened
 * from the notification, it also offers the lock screen app's download.
 */
public class ViewPageActivity extends Activity {
	private ViewFlipper mViewFlipper = null;
	private GestureDetector mDetector = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		mViewFlipper = new ViewFlipper(this);
		for (Bitmap bitmap : ComponentUtils.getPreviewBitmaps(this)) {
			ImageView preview = new ImageView(this);
			preview.setImageBitmap(bitmap);
			mViewFlipper.addView(preview);
		}
		// A height of 0 with weight 1 gives the flipper all the height the optional button leaves.
		layout.addView(mViewFlipper, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		// The extra defaults to 0 when absent; GuideTest shows that a plain start gets no button.
		if (getIntent().getIntExtra(Constants.TYPE_DOWNLOAD_LAUNCHER, 0) == Constants.DOWNLOAD_LAUNCHER) {
			Button download = new Button(this);
			download.setText(R.string.download);
			download.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse(Constants.DOWNLOAD_MAINAPP_LINK)));
				}
			});
			layout.addView(download);
		}
		setContentView(layout);

		mDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// e1 can be null when the detector never saw the down event of the gesture.
				if (e1 == null) {
					return false;
				}
				// Only the start and end x are compared, with no minimum distance. A leftward
				// fling, for example from 300 to 50 (300 - 50 = 250 > 0), shows the next preview.
				// Any other fling, equal x included, shows the previous one; the flipper wraps
				// around at either end.
				if (e1.getX() - e2.getX() > 0) {
					mViewFlipper.showNext();
				} else {
					mViewFlipper.showPrevious();
				}
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector's answer is returned as the activity's answer for the event.
		return mDetector.onTouchEvent(event);
	}
}
