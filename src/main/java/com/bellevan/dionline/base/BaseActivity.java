/*
 * Gives screens a shared toolbar setup: the three-argument setContentView inflates a layout, finds
 * the toolbar, title text and back image by id, and wires the back behaviour from navMode.
 * Subclasses override setupData and setToolbarStatus as hooks. The layout must contain all three
 * ids, since findViewById returns null for a missing id and mPageTitle.setText would then throw.
 */
package com.bellevan.dionline.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellevan.dionline.R;
import com.bellevan.dionline.tools.ActivityManager;
import com.bellevan.dionline.tools.StatusBarCompat;

/**
 * Base activity: every instance registers itself with the shared ActivityManager in onCreate,
 * before the status bar colour and setupData hooks run, and leaves it in onDestroy.
 */
public class BaseActivity extends AppCompatActivity {

	/**
	 * MODE_NO_NAVIGATION hides the back image; MODE_BACK_NAVIGATION makes both the toolbar
	 * navigation and the image call finish(); any other value leaves the image as laid out, with
	 * no listener.
	 */
	public static final int MODE_NO_NAVIGATION = 0;
	public static final int MODE_BACK_NAVIGATION = 1;

	protected Toolbar mToolbar;
	protected TextView mPageTitle;
	protected ImageView imgBack;

	/**
	 * Null until onCreate runs.
	 */
	public ActivityManager manager;
	

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		manager = ActivityManager.getInstance();
		manager.pushOneActivity(this);
		
		setToolbarStatus();
		
		// setupData runs inside this onCreate, so in a subclass that calls super.onCreate first,
		// it runs before that subclass's own setContentView, and views looked up with $ are still
		// null there.
		setupData();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Removes this instance from the list it joined in onCreate, before the framework tears it
		// down.
		manager.popOneActivity(this);
		super.onDestroy();
	}

	// Sets the layout and toolbar title; navMode decides whether the back button is shown
	public void setContentView(@LayoutRes int layoutResID, int titleId, int navMode) {
		super.setContentView(layoutResID);
		mToolbar = $(R.id.id_toolbar);
		mPageTitle = $(R.id.id_pageTitle);
		imgBack = $(R.id.img_back);
		
		// setText(int) treats titleId as a string resource id, not as a number to display.
		mPageTitle.setText(titleId);

		setSupportActionBar(mToolbar);
		// The toolbar's built-in title is turned off so only mPageTitle shows the page title.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		switch (navMode) {
			case MODE_NO_NAVIGATION:
				imgBack.setVisibility(View.GONE);
				break;
			case MODE_BACK_NAVIGATION:
				// Clears the toolbar's own navigation icon, so imgBack is the visible back
				// control; both listeners finish the activity.
				mToolbar.setNavigationIcon(null);
				mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				
				imgBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				break;
			default:
				break;
		}
	}

	protected void setToolbarStatus() {
		StatusBarCompat.compat(this, getResources().getColor(R.color.colorPrimary));
	}

	/**
	 * The cast is unchecked: T is inferred from the caller's assignment, so a wrong view type
	 * fails with ClassCastException at the call site, not here.
	 */
	public <T> T $(int viewId) {
		return (T)(findViewById(viewId));
	}

	protected void setupData(){
	}
}
