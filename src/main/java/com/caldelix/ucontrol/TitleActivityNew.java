/*
 * Shows a start screen that pages between a network host list and a Bluetooth host list in a
 * ViewPager with a tab strip, and lets the user switch pointer or touch mode, refresh the visible
 * list, and open settings or about. mPointerMode holds the mode; setPointerMode writes it and
 * redraws whichever of the spinner button and the menu item exist, so it works both before and
 * after the menu is created. The network fragment reports discovery progress through a listener
 * that is registered only between onResume and onPause, and that drives the refresh button,
 * progress bar and refresh menu item.
 */
package com.caldelix.ucontrol;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.caldelix.ucontrol.fragment.BluetoothHostListFragment;
import com.caldelix.ucontrol.fragment.NetHostListFragment;
import com.caldelix.ucontrol.fragment.Refreshable;
import com.caldelix.ucontrol.library.R;
import com.caldelix.ucontrol.utils.PointerCapabilityChecker;

public class TitleActivityNew extends AppCompatActivity {

	/**
	 * Array adapter whose rows put an icon from a parallel array to the left of the item text;
	 * icons needs at least as many entries as objects, because getCustomView indexes it by
	 * position.
	 */
	public class MyCustomAdapter extends ArrayAdapter<String> {

		private int[] mIcons;

		public MyCustomAdapter(Context context, int textViewResourceId, String[] objects, int[] icons) {
			super(context, textViewResourceId, objects);
			mIcons = icons;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// The dropdown rows and the collapsed view are built the same way.
			return (getCustomView(position, convertView, parent));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return (getCustomView(position, convertView, parent));
		}

		public View getCustomView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			// A fresh row is inflated on every call and convertView is ignored, so rows are never
			// recycled.
			View row = inflater.inflate(android.R.layout.simple_list_item_1, null);
			LinearLayout result = new LinearLayout(TitleActivityNew.this);
			ImageView v = new ImageView(TitleActivityNew.this);
			v.setImageResource(mIcons[position]);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT
			);
			// setMargins takes raw pixels, so the 20 above and below the icon are not scaled for
			// screen density.
			params.setMargins(0, 20, 0, 20);
			result.addView(v, params);
			// Weight 1 lets the text take all the width the icon leaves.
			result.addView(row, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					1f)
			);
			// text1 is the TextView id inside simple_list_item_1, which is where the item string
			// goes.
			TextView tv = (TextView) result.findViewById(android.R.id.text1);
			tv.setText(getItem(position));
			return result;
		}
	}

    /**
     * Instance state key used across recreation such as rotation; it is separate from the stored
     * preference.
     */
    private static final String STATE_POINTER_MODE = "TitleActivity.STATE_POINTER_MODE";
    private static final String PREFERENCE_SHOW_WELCOME = "TitleActivity.SHOW_WELCOME";
    /**
     * Same key string as TitleActivity, so both screens share the saved pointer mode.
     */
    private static final String PREFERENCE_POINTER_MODE = "TitleActivity.POINTER_MODE";

	/**
	 * Stays false (touch) when pointer control is unsupported and no saved state restores it.
	 */
	private boolean mPointerMode = false;
	private boolean mGyroSupported;

	private ViewPager mViewPager;
	private ProgressBar mProgressBar;
	private ImageButton mRefresh;
	private ImageButton mSettings;
	private ImageButton mAbout;
	private MenuItem mRefreshMenuItem;
	private MenuItem mPointerMenuItem;
	private BluetoothHostListFragment mBluetoothFragment;
	private NetHostListFragment mNetFragment;
	/**
	 * Array index equals pager position: 0 is network and 1 is Bluetooth; the refresh handlers
	 * cast entries to Refreshable.
	 */
	private Fragment[] mFragments;
	private Button mSpinnerButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features have to be requested before setContentView, or the call throws.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.title_actionbar);

        mViewPager = (ViewPager) findViewById(R.id.pager);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

		// Create the tabs fragments, or take those the pager adapter left after a recreation
		mBluetoothFragment = (BluetoothHostListFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
		if (mBluetoothFragment == null) mBluetoothFragment = new BluetoothHostListFragment();
		mNetFragment = (NetHostListFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		if (mNetFragment == null) mNetFragment = new NetHostListFragment();
		mFragments = new Fragment[] { mNetFragment, mBluetoothFragment };

		// Setup the ViewPager
        FragmentManager manager = getSupportFragmentManager();
        TitleFragmentPagerAdapter adapter = new TitleFragmentPagerAdapter(manager);
        mViewPager.setAdapter(adapter);

		// Attach the tab strip to the ViewPager
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.indicator);
		tabs.setViewPager(mViewPager);

		mSpinnerButton = (Button) findViewById(R.id.spinnerButton);
		// The spinner button exists only in some layouts, so every use of it is null-checked.
		if (mSpinnerButton != null) {
			mSpinnerButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setPointerMode(!getPointerMode());
				}
			});
		}

		// Set the initial pointer mode
		mGyroSupported = PointerCapabilityChecker.isPointerSupported(this);
		// When unsupported, setPointerMode is not called here, and the controls are only updated,
		// and disabled, once the menu is created.
		if (mGyroSupported) {
			// Get saved pointer mode
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			final boolean pointerMode = pref.getBoolean(PREFERENCE_POINTER_MODE, true);
			setPointerMode(pointerMode);
		}

		// Restore instance state
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_POINTER_MODE)) {
            boolean pointerMode = savedInstanceState.getBoolean(STATE_POINTER_MODE);
            setPointerMode(pointerMode);
        }

		initButtons();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set the discovery listener so that the progressbar state is correctly updated
		mNetFragment.setListener(new NetHostListFragment.DiscoveryStateListener() {
			@Override
			public void onDiscoveryStateChanged(boolean ongoing) {
				setDiscoveryOngoing(ongoing);
			}
		});
		// Discovery may have started or ended while paused, so the controls are synced from the
		// fragment's current state.
		setDiscoveryOngoing(mNetFragment.isDiscoveryOngoing());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stop listening to discovery state changes
		mNetFragment.setListener(null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.title_actionbar, menu);

		// Init the pointer mode button. The initial state was set in onCreate.
		mPointerMenuItem = menu.findItem(R.id.menu_pointer_mode);
		// Init the refresh button
		mRefreshMenuItem = menu.findItem(R.id.menu_refresh);

		// The menu items were null when onCreate called setPointerMode, so the current mode is
		// applied again to the newly found items.
		setPointerMode(getPointerMode());
		setDiscoveryOngoing(mNetFragment.isDiscoveryOngoing());

	    return true;
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Handle item selection
        if (item.getItemId() == R.id.menu_pointer_mode) {
			setPointerMode(!getPointerMode());
        } else if (item.getItemId() == R.id.menu_refresh) {
        	int position = mViewPager.getCurrentItem();
        	// The current pager position picks the fragment; the cast needs every entry in
        	// mFragments to implement Refreshable.
        	Refreshable currentFragment = (Refreshable) mFragments[position];
        	currentFragment.refresh();
        } else if (item.getItemId() == R.id.menu_preferences) {
        	startPreferenceActivity();
        } else if (item.getItemId() == R.id.menu_about) {
        	startAboutActivity();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

	@Override
    protected void onSaveInstanceState(Bundle outState) {
        // Lets onCreate restore the mode after recreation even if it was never saved to
        // preferences.
        outState.putBoolean(STATE_POINTER_MODE, getPointerMode());
        super.onSaveInstanceState(outState);
    }

    /**
     * Each target is null-checked, because the layout may lack the refresh button or progress bar
     * and the menu may not exist yet.
     */
    private void setDiscoveryOngoing(boolean ongoing) {
        if (mRefresh != null)
            mRefresh.setVisibility(ongoing? View.INVISIBLE : View.VISIBLE);

		if (mProgressBar != null)
			mProgressBar.setVisibility(ongoing? View.VISIBLE : View.INVISIBLE);

        // Uses the indeterminate progress feature requested in onCreate.
        setSupportProgressBarIndeterminateVisibility(ongoing);

        if (mRefreshMenuItem != null)
            mRefreshMenuItem.setEnabled(!ongoing);
    }



	public boolean getPointerMode() {
		return mPointerMode;
	}

	private void setPointerMode(boolean value) {
		mPointerMode = value;

		int textResource = mPointerMode? R.string.mode_pointer : R.string.mode_touch;
		int imageResource = mPointerMode? R.drawable.ic_pointer : R.drawable.ic_touch;
		int menuIcon = mPointerMode? R.drawable.ic_menu_pointer : R.drawable.ic_menu_touch;

		if (mSpinnerButton != null) {
			mSpinnerButton.setText(textResource);
			mSpinnerButton.setCompoundDrawablesWithIntrinsicBounds(imageResource, 0, 0, 0);
			// Without pointer support the button still shows the mode but cannot be pressed.
			mSpinnerButton.setEnabled(mGyroSupported);
		}

		if (mPointerMenuItem != null) {
			mPointerMenuItem.setIcon(menuIcon);
			mPointerMenuItem.setTitle(textResource);
			// Without pointer support the menu item is disabled, so it cannot toggle the mode.
			mPointerMenuItem.setEnabled(mGyroSupported);
		}
	}

	private void initButtons() {
		// Init buttons
		mRefresh = (ImageButton) findViewById(R.id.refresh);
		if (mRefresh != null) {
			mRefresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = mViewPager.getCurrentItem();
					Refreshable currentFragment = (Refreshable) mFragments[position];
					currentFragment.refresh();
				}
			});
			mRefresh.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// A long press shows the button's content description as a toast, giving
					// icon-only buttons a label.
					Toast.makeText(TitleActivityNew.this, mRefresh.getContentDescription(), Toast.LENGTH_SHORT).show();
					return true;
				}
			});
		}

		mSettings = (ImageButton) findViewById(R.id.settings);
		if (mSettings != null) {
			mSettings.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startPreferenceActivity();
				}
			});
			mSettings.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					Toast.makeText(TitleActivityNew.this, mSettings.getContentDescription(), Toast.LENGTH_SHORT).show();
					return true;
				}
			});
		}

		mAbout = (ImageButton) findViewById(R.id.about);
		if (mAbout != null) {
			mAbout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startAboutActivity();
				}
			});
			mAbout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					Toast.makeText(TitleActivityNew.this, mAbout.getContentDescription(), Toast.LENGTH_SHORT).show();
					return true;
				}
			});
		}
	}

	protected void startPreferenceActivity() {
		Intent i = new Intent(this, SettingsActivity.class);
		// Tells settings whether pointer options apply.
		i.putExtra(SettingsActivity.EXTRA_POINTER_MODE_AVAILABLE, PointerCapabilityChecker.isPointerSupported(this));
		startActivity(i);
	}

	protected void startAboutActivity() {
		startActivity(new Intent(this, AboutActivity.class));
	}

	private class TitleFragmentPagerAdapter extends FragmentPagerAdapter {

		public TitleFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Two pages, one for each entry in mFragments.
			return mFragments.length;
		}

		@Override
		public Fragment getItem(int index) {
			return mFragments[index];
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Every tab is given empty title text.
			return "";
		}
	}

}
