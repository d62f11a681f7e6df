/*
 * Runs a food lookup screen: a splash layout shows for two seconds, then the main layout with a
 * search panel and slide-in about, settings, privacy, terms and result panels. Each edit of the
 * search field posts the search runnable, which sizes a result limit from the free screen height
 * and starts a LoadFoodsThread. That thread fetches JSON over HTTP through loadFoods, then posts
 * to the UI thread to copy the records into _foods and rebuild the list through updateFoods.
 * Panels slide sideways with TranslateAnimation, and _lastShown records which panel to slide out
 * when the next one comes in. Toasts and the progress overlay are requested from the worker
 * through the shared Handler.
 */
package com.evvania;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvvaNia extends Activity {

	/**
	 * The current loader. startLoadingFoods interrupts and drops any earlier one before creating a
	 * new one, and stopLoadingFoods sets this to null so the next start can create another.
	 */
	private LoadFoodsThread _thread = null;
	
	/**
	 * Created when the activity is constructed, on the UI thread, so every runnable posted to it
	 * runs on the UI thread, including those posted from LoadFoodsThread.
	 */
	private Handler _handler = new Handler();
	/**
	 * Animation lengths in milliseconds: _slideOn for the show methods, _slideOff for the hide
	 * methods.
	 */
	private Long _slideOn = 600L;
	private Long _slideOff = 600L;
	
	/**
	 * loadFoods fills _loads on the worker thread. _foods backs the adapter and is only refilled
	 * on the UI thread, from a copy of _loads.
	 */
	private ArrayList<FoodRecord> _loads = new ArrayList<FoodRecord>();
	private ArrayList<FoodRecord> _foods = new ArrayList<FoodRecord>();

	/**
	 * The last query sent. search compares the field against it, so edits that leave the text
	 * unchanged start no new load. It is reset to empty when the field is cleared.
	 */
	private String _search = "";
	/**
	 * The limit sent to the server. search sets it from the layout height, with a minimum of 4,
	 * and loadMore sets it to 250. updateFoods reads it to choose the list footer.
	 */
	private Integer _searchAmount = 5;
	/**
	 * The footer currently attached to the list, kept so that updateFoods can remove it before
	 * adding the next one.
	 */
	private View _footer = null;
	
	/**
	 * Messages may be queued from the worker and are shown and cleared on the UI thread. Both
	 * hold the showToast runnable's lock while they use the list.
	 */
	private ArrayList<String> _messages = new ArrayList<String>();
	/**
	 * The worker sets this when a load starts. showProgress shows the overlay only if it is still
	 * set one second later, and hideProgress clears it, so a load that ends within a second never
	 * shows the overlay.
	 */
	private boolean _showProgress = false;
	
	/**
	 * The panel currently in front. A show method slides it out to the left, and a hide method
	 * resets it to the panel it slides back in.
	 */
	private LinearLayout _lastShown = null;
	
    /**
     * Builds one list row per FoodRecord, showing its food text and an arrow chosen by rated.
     */
    public class FoodItemAdapter extends ArrayAdapter<FoodRecord> {

        private ArrayList<FoodRecord> foods;

        public FoodItemAdapter(Context context, int textViewResourceId, ArrayList<FoodRecord> foods) {
                super(context, textViewResourceId, foods);
                this.foods = foods;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row when the list supplies one and inflates listitem only
                // when convertView is null.
                View v = convertView;
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.listitem, null);
                }
                FoodRecord food = foods.get(position);
                if (food != null) {
                    TextView fooditem = (TextView) v.findViewById(R.id.fooditem);
                    fooditem.setText(food.food);
                    ImageView foodbtn = (ImageView) v.findViewById(R.id.foodbtn);
                    // For example, rated 3 gives a green arrow and 2 a blue one; 1, 0 or any other
                    // value falls to the red arrow.
                    switch (food.rated) {
                    	case 2: foodbtn.setImageResource(R.drawable.foodarrowblue); break;
                    	case 3: foodbtn.setImageResource(R.drawable.foodarrowgreen); break;
                    	default: foodbtn.setImageResource(R.drawable.foodarrowred); break;
                    }
                }
                return v;
        }
    }
    
	/**
	 * Shows the splash layout and schedules showMain 2000 ms later. The main layout, its panels
	 * and its listeners exist only from then on.
	 */
	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		
		// Remove the title bar and force to portrait orientation
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Clear the background and show the splash screen
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.splash);

        // Show the main screen after 2 seconds
        _handler.postDelayed(showMain, 2000L);

	} 

    /**
     * Interrupts any running load when the activity leaves the foreground. The next search starts
     * a new one.
     */
    @Override
	protected void onPause() {
		super.onPause();
		stopLoadingFoods();
	}
    
	@Override
	protected void onDestroy() {
		// Stops the loader before the activity is torn down, so that no late result is posted to a
		// destroyed screen.
		stopLoadingFoods();
		super.onDestroy();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
		// Back is consumed only when goBack closed a panel. Otherwise the Activity's default key
		// handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (goBack()) {
        		return true;
            }
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Closes the topmost panel and returns true. Privacy and terms are checked before settings
     * because they slide over it, and hiding them brings settings back. Returns false when only
     * the search panel or the splash shows, letting the system handle back.
     */
    public boolean goBack() {

		LinearLayout aboutpanel = (LinearLayout)findViewById(R.id.aboutpanel);
		// The panels exist only once showMain has run
		if (aboutpanel == null) {
			return false;
		}
		// Closing about also restores the toolbar, highlighting search as toolSearch does.
		if (aboutpanel.getVisibility() == View.VISIBLE) {
			Button toolabout = (Button)findViewById(R.id.toolabout);
			Button toolsearch = (Button)findViewById(R.id.toolsearch);
        	toolabout.setBackgroundResource(R.drawable.toolaboutbg);
        	toolsearch.setBackgroundResource(R.drawable.toolsearchon);  
        	hideAbout();
            return true;
    	}
		
		LinearLayout privacypanel = (LinearLayout)findViewById(R.id.privacypanel);
		if (privacypanel.getVisibility() == View.VISIBLE) {
			hidePrivacy();
            return true;
    	}
		
		LinearLayout termspanel = (LinearLayout)findViewById(R.id.termspanel);
		if (termspanel.getVisibility() == View.VISIBLE) {
			hideTerms();
            return true;
    	}
		
		LinearLayout settingspanel = (LinearLayout)findViewById(R.id.settingspanel);
		if (settingspanel.getVisibility() == View.VISIBLE) {
			Button toolsettings = (Button)findViewById(R.id.toolsettings);
			Button toolsearch = (Button)findViewById(R.id.toolsearch);
			toolsettings.setBackgroundResource(R.drawable.toolsettingsbg);
			toolsearch.setBackgroundResource(R.drawable.toolsearchon);
			hideSettings();
            return true;
    	}
		
		LinearLayout resultpanel = (LinearLayout)findViewById(R.id.resultpanel);
		if (resultpanel.getVisibility() == View.VISIBLE) {
			hideResult();
            return true;
    	}
		
		return false;
		
    }

	/**
	 * Replaces the splash with the main layout and leaves only the search panel showing. It loads
	 * the privacy and terms HTML from string resources into their WebViews and attaches the search
	 * field and list listeners.
	 */
	private Runnable showMain = new Runnable() {
		@Override
		public void run() {
			
			// Show the main screen
			setContentView(R.layout.main);
			
			// Bind the controls
			LinearLayout aboutpanel = (LinearLayout)findViewById(R.id.aboutpanel);
			LinearLayout searchpanel = (LinearLayout)findViewById(R.id.searchpanel);
			LinearLayout settingspanel = (LinearLayout)findViewById(R.id.settingspanel);
			LinearLayout privacypanel = (LinearLayout)findViewById(R.id.privacypanel);
			LinearLayout termspanel = (LinearLayout)findViewById(R.id.termspanel);
			LinearLayout resultpanel = (LinearLayout)findViewById(R.id.resultpanel);
			ListView foodslist = (ListView)findViewById(R.id.foods);
			Button searchnew = (Button)findViewById(R.id.searchnew);
			
			// Hide all but the search panel
			RelativeLayout progress = (RelativeLayout)findViewById(R.id.progress);
			// The progress overlay, the new-search button and the list start hidden, so the typing
			// hint is the first thing shown.
			progress.setVisibility(View.GONE);
			searchnew.setVisibility(View.GONE);
			foodslist.setVisibility(View.GONE);
			aboutpanel.setVisibility(View.GONE);
			settingspanel.setVisibility(View.GONE);
			privacypanel.setVisibility(View.GONE);
			termspanel.setVisibility(View.GONE);
			resultpanel.setVisibility(View.GONE);
			
			// Remember the current panel for animation direction
			_lastShown = searchpanel;
			
			// Load the privacy page
			WebView privacytext = (WebView)findViewById(R.id.privacytext);
			privacytext.loadData(getString(R.string.privacy), "text/html", "utf-8");
			// Transparent, so the panel background shows through.
			privacytext.setBackgroundColor(Color.TRANSPARENT);
			
			// Load the terms page
			WebView termstext = (WebView)findViewById(R.id.termstext);
			termstext.loadData(getString(R.string.terms), "text/html", "utf-8");
			termstext.setBackgroundColor(Color.TRANSPARENT);
			
			// Set event listeners
			EditText searchtext = (EditText)findViewById(R.id.searchtext);
			// The watcher is attached after the layout is set, so it reacts only to the user's
			// typing and to toolSettingsResultNew clearing the field.
			searchtext.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) { }
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Each text change posts search instead of running it inline. search itself
					// skips changes that leave the text equal to _search.
					_handler.postDelayed(search, 0);
				}
			});
			foodslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					EditText searchtext = (EditText)findViewById(R.id.searchtext);
					// Hides the soft keyboard before the result panel slides in.
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			    	imm.hideSoftInputFromWindow(searchtext.getWindowToken(), 0);

					// position is used directly as an index into _foods, the list that backs the
					// adapter set by updateFoods.
					FoodRecord food = _foods.get(position);
					showResult(food);

				}
			});
			
		}
	};
	
	/**
	 * Runs on the UI thread after each text change. It hides the list for empty text and starts a
	 * load for new text.
	 */
	private Runnable search = new Runnable() {
		@Override
		public void run() {
			
			EditText searchtext = (EditText)findViewById(R.id.searchtext);
			
			// An empty field clears _search, so typing the same text again triggers a fresh load.
			if (searchtext.getText().toString().length() == 0) {
				
				// Hide the foods list
				_search = "";
				((Button)findViewById(R.id.searchnew)).setVisibility(View.GONE);
				hideFoods();
				
			} else {
				
				if (_search.compareTo(searchtext.getText().toString()) != 0) {
					
					// Calculate the maximum search amount
					_search = searchtext.getText().toString();
					((Button)findViewById(R.id.searchnew)).setVisibility(View.VISIBLE);
					LinearLayout typeandfind = (LinearLayout)findViewById(R.id.typeandfind);
					// One 60 dp row is taken off the height of the hint area, and the rest is
					// divided by the 60 dp row height. For example, at 2 px per dp, 60 dp is 120
					// px, and a height of 840 px gives (840 - 120) / 120 = 6 results.
					int totalheight = typeandfind.getHeight();
					totalheight -= (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60.0f, getResources().getDisplayMetrics());
					int lineheight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60.0f, getResources().getDisplayMetrics());
					_searchAmount = totalheight / lineheight;
					// An unmeasured layout of height 0 gives (0 - 120) / 120 = -1, and this clamp
					// raises that to 4.
					if (_searchAmount < 4) {
						_searchAmount = 4;
					}
					
					// Find the related foods
					startLoadingFoods();
					
				}
				
			}
			
		}
	};
	
	/**
	 * Runs on the UI thread after a load. It chooses a footer, sets a new adapter over _foods and
	 * swaps the hint for the list.
	 */
	private Runnable updateFoods = new Runnable() {
		@Override
		public void run() {
			
			EditText searchtext = (EditText)findViewById(R.id.searchtext);
			
			// If the user cleared the field while the load ran, the results are not shown.
			if (searchtext.getText().toString().length() == 0) {

				// Hide the foods list
				hideFoods();
				
			}  else {
				
				if (_foods.size() == 0) {
					
					// Show no results
					ListView foodslist = (ListView)findViewById(R.id.foods);
					
					// The old footer is removed first, because each addFooterView call adds
					// another footer. Footers are added before setAdapter, as older Android
					// versions require.
					if (foodslist.getFooterViewsCount() > 0) {
						foodslist.removeFooterView(_footer);
						_footer = null;
					}
					
					_footer = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.noresults, null, false);
					foodslist.addFooterView(_footer, null, false);
					foodslist.setFooterDividersEnabled(false);
					
					FoodItemAdapter listitemAdapter = new FoodItemAdapter(getBaseContext(), R.layout.listitem, _foods);
					foodslist.setAdapter(listitemAdapter);
					
					showFoods();
					
				} else {

					// Show load more button
					ListView foodslist = (ListView)findViewById(R.id.foods);
					
					if (foodslist.getFooterViewsCount() > 0) {
						foodslist.removeFooterView(_footer);
						_footer = null;
					}
					
					// For example, with _searchAmount 6, six results fill the page and get the
					// load-more footer; four results get no footer. After loadMore sets 250, which
					// is at least 30, the empty footer is added whatever the count.
					if (_searchAmount < 30 && _foods.size() == _searchAmount) {
						_footer = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loadmore, null, false);
						foodslist.addFooterView(_footer, null, false);
						foodslist.setFooterDividersEnabled(false);
					} else if (_searchAmount >= 30) {
						_footer = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.empty, null, false);
						foodslist.addFooterView(_footer, null, false);
						foodslist.setFooterDividersEnabled(false);
					}
					
					FoodItemAdapter listitemAdapter = new FoodItemAdapter(getBaseContext(), R.layout.listitem, _foods);
					foodslist.setAdapter(listitemAdapter);
					
					showFoods();
					
				}
				
			}

		}
	};
	
	/**
	 * Shows every queued message as a short toast, then empties the queue. Several posts can land
	 * in a row, and later ones may find the queue already empty.
	 */
	private Runnable showToast = new Runnable() {
		@Override
		public synchronized void run() {
				
			if (_messages.size() > 0) {
				
				for (String message : _messages) {
					Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
				}
				_messages.clear();
				
			}
			
		}
	};
	
	private Runnable showProgress = new Runnable() {
		@Override
		public void run() {
				
			// The worker sets the flag and posts this with a 1000 ms delay. If hideProgress has
			// already run, the flag is false and the overlay stays hidden.
			if (_showProgress) {
				RelativeLayout progress = (RelativeLayout)findViewById(R.id.progress);
				progress.setVisibility(View.VISIBLE);
				_showProgress = false;
			}
			
		}
	};
	
	private Runnable hideProgress = new Runnable() {
		@Override
		public void run() {
				
			RelativeLayout progress = (RelativeLayout)findViewById(R.id.progress);
			progress.setVisibility(View.GONE);
			_showProgress = false;

		}
	};
	
	/**
	 * Slides about out to the right and the search panel in from the left, both over _slideOff. It
	 * does nothing when about is not visible.
	 */
	public void hideAbout() {
		
		final LinearLayout aboutpanel = (LinearLayout)findViewById(R.id.aboutpanel);
		if (aboutpanel.getVisibility() == View.VISIBLE) {
			// X moves from 0 to the panel's width, off to the right. The from and to Y deltas are
			// equal, so there is no vertical movement.
			TranslateAnimation animation = new TranslateAnimation(0, aboutpanel.getWidth(), aboutpanel.getTop(), aboutpanel.getTop());
		    animation.setDuration(_slideOff);
		    animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					// GONE is set only when the slide ends, so the panel stays visible while it
					// moves.
					aboutpanel.setVisibility(View.GONE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationStart(Animation animation) {
				}
		    });
		    aboutpanel.startAnimation(animation);
		    
		    // The search panel is never set GONE by the show methods, so bringing it back needs
		    // only an animation that starts one width to the left.
		    LinearLayout showpanel = (LinearLayout)findViewById(R.id.searchpanel);
			_lastShown = showpanel;
			TranslateAnimation showanimation = new TranslateAnimation(-showpanel.getWidth(), 0, showpanel.getTop(), showpanel.getTop());
		    showanimation.setDuration(_slideOff);
		    showpanel.startAnimation(showanimation);
			
		}
		
	}
	
	/**
	 * Same slide-out as hideAbout, for the settings panel, returning to the search panel.
	 */
	public void hideSettings() {

		final LinearLayout settingspanel = (LinearLayout)findViewById(R.id.settingspanel);
		if (settingspanel.getVisibility() == View.VISIBLE) {
			TranslateAnimation animation = new TranslateAnimation(0, settingspanel.getWidth(), settingspanel.getTop(), settingspanel.getTop());
		    animation.setDuration(_slideOff);
		    animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					settingspanel.setVisibility(View.GONE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationStart(Animation animation) {
				}
		    });
		    settingspanel.startAnimation(animation);

		    LinearLayout showpanel = (LinearLayout)findViewById(R.id.searchpanel);
			_lastShown = showpanel;
			TranslateAnimation showanimation = new TranslateAnimation(-showpanel.getWidth(), 0, showpanel.getTop(), showpanel.getTop());
		    showanimation.setDuration(_slideOff);
		    showpanel.startAnimation(showanimation);
			
		}
		
	}

	/**
	 * Privacy opens over settings, so closing it slides settings back in and makes settings the
	 * current panel again.
	 */
	public void hidePrivacy() {

		final LinearLayout privacypanel = (LinearLayout)findViewById(R.id.privacypanel);
		if (privacypanel.getVisibility() == View.VISIBLE) {
		
			TranslateAnimation animation = new TranslateAnimation(0, privacypanel.getWidth(), privacypanel.getTop(), privacypanel.getTop());
		    animation.setDuration(_slideOff);
		    animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					privacypanel.setVisibility(View.GONE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationStart(Animation animation) {
				}
		    });
		    privacypanel.startAnimation(animation);

		    LinearLayout showpanel = (LinearLayout)findViewById(R.id.settingspanel);
			_lastShown = showpanel;
			TranslateAnimation showanimation = new TranslateAnimation(-showpanel.getWidth(), 0, showpanel.getTop(), showpanel.getTop());
		    showanimation.setDuration(_slideOff);
		    showpanel.startAnimation(showanimation);
			
		}
		
	}
	
	/**
	 * Like hidePrivacy, closing terms returns to the settings panel.
	 */
	public void hideTerms() {

		final LinearLayout termspanel = (LinearLayout)findViewById(R.id.termspanel);
		if (termspanel.getVisibility() == View.VISIBLE) {

			TranslateAnimation animation = new TranslateAnimation(0, termspanel.getWidth(), termspanel.getTop(), termspanel.getTop());
		    animation.setDuration(_slideOff);
		    animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					termspanel.setVisibility(View.GONE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationStart(Animation animation) {
				}
		    });
		    termspanel.startAnimation(animation);

		    LinearLayout showpanel = (LinearLayout)findViewById(R.id.settingspanel);
			_lastShown = showpanel;
			TranslateAnimation showanimation = new TranslateAnimation(-showpanel.getWidth(), 0, showpanel.getTop(), showpanel.getTop());
		    showanimation.setDuration(_slideOff);
		    showpanel.startAnimation(showanimation);
			
		}
		
	}
	
	/**
	 * Slides the result panel out and the search panel back in. showAbout and showSettings also
	 * call it, and it does nothing when the panel is hidden.
	 */
	public void hideResult() {

		final LinearLayout resultpanel = (LinearLayout)findViewById(R.id.resultpanel);
		if (resultpanel.getVisibility() == View.VISIBLE) {

			TranslateAnimation animation = new TranslateAnimation(0, resultpanel.getWidth(), resultpanel.getTop(), resultpanel.getTop());
		    animation.setDuration(_slideOff);
		    animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					resultpanel.setVisibility(View.GONE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationStart(Animation animation) {
				}
		    });
		    resultpanel.startAnimation(animation);

		    LinearLayout showpanel = (LinearLayout)findViewById(R.id.searchpanel);
			_lastShown = showpanel;
			TranslateAnimation showanimation = new TranslateAnimation(-showpanel.getWidth(), 0, showpanel.getTop(), showpanel.getTop());
		    showanimation.setDuration(_slideOff);
		    showpanel.startAnimation(showanimation);
			
		}
		
	}
	
	/**
	 * First hides settings, privacy and terms at once, without animation, and slides any result
	 * away. If about is not already visible, it then slides about in from the right while the
	 * panel in _lastShown slides out to the left.
	 */
	public void showAbout() {

		LinearLayout settingspanel = (LinearLayout)findViewById(R.id.settingspanel);
		LinearLayout privacypanel = (LinearLayout)findViewById(R.id.privacypanel);
		LinearLayout termspanel = (LinearLayout)findViewById(R.id.termspanel);
		settingspanel.setVisibility(View.GONE);
	    privacypanel.setVisibility(View.GONE);
	    termspanel.setVisibility(View.GONE);
		hideResult();

		LinearLayout searchpanel = (LinearLayout)findViewById(R.id.searchpanel);
		LinearLayout aboutpanel = (LinearLayout)findViewById(R.id.aboutpanel);
		if (aboutpanel.getVisibility() != View.VISIBLE) {

			aboutpanel.setVisibility(View.VISIBLE);
			// The start offset uses the search panel's width, so about begins just off the right
			// edge.
			TranslateAnimation animation = new TranslateAnimation(searchpanel.getWidth(), 0, searchpanel.getTop(), searchpanel.getTop());
		    animation.setDuration(_slideOn);
		    aboutpanel.setAnimation(animation);
		    animation.start();

		    // The search panel is the fallback outgoing panel in case _lastShown is still null.
		    LinearLayout hidepanel = (LinearLayout)findViewById(R.id.searchpanel);
			if (_lastShown != null) {
				hidepanel = _lastShown;
			}
			TranslateAnimation hideanimation = new TranslateAnimation(0, -hidepanel.getWidth(), hidepanel.getTop(), hidepanel.getTop());
		    hideanimation.setDuration(_slideOn);
		    hidepanel.startAnimation(hideanimation);
			
			_lastShown = aboutpanel;
			
		}
		
	}
	
	/**
	 * Mirrors showAbout: it clears the other panels, closes any result, then slides settings in
	 * over the current panel.
	 */
	public void showSettings() {

		LinearLayout aboutpanel = (LinearLayout)findViewById(R.id.aboutpanel);
		LinearLayout privacypanel = (LinearLayout)findViewById(R.id.privacypanel);
		LinearLayout termspanel = (LinearLayout)findViewById(R.id.termspanel);
	    aboutpanel.setVisibility(View.GONE);
	    privacypanel.setVisibility(View.GONE);
	    termspanel.setVisibility(View.GONE);
		hideResult();
	    
		LinearLayout searchpanel = (LinearLayout)findViewById(R.id.searchpanel);
		LinearLayout settingspanel = (LinearLayout)findViewById(R.id.settingspanel);
		if (settingspanel.getVisibility() != View.VISIBLE) {
	    
			settingspanel.setVisibility(View.VISIBLE);
			TranslateAnimation animation = new TranslateAnimation(searchpanel.getWidth(), 0, searchpanel.getTop(), searchpanel.getTop());
		    animation.setDuration(_slideOn);
		    settingspanel.setAnimation(animation);
		    animation.start();
			
		    LinearLayout hidepanel = (LinearLayout)findViewById(R.id.searchpanel);
			if (_lastShown != null) {
				hidepanel = _lastShown;
			}
			TranslateAnimation hideanimation = new TranslateAnimation(0, -hidepanel.getWidth(), hidepanel.getTop(), hidepanel.getTop());
		    hideanimation.setDuration(_slideOn);
		    hidepanel.startAnimation(hideanimation);
			
			_lastShown = settingspanel;
			
		}
		
	}
	
	/**
	 * Opened from settings, so settings is the fallback outgoing panel. It closes no other panels.
	 */
	public void showPrivacy() {
		
		LinearLayout searchpanel = (LinearLayout)findViewById(R.id.searchpanel);
		LinearLayout privacypanel = (LinearLayout)findViewById(R.id.privacypanel);
		if (privacypanel.getVisibility() != View.VISIBLE) {

			privacypanel.setVisibility(View.VISIBLE);
			TranslateAnimation animation = new TranslateAnimation(searchpanel.getWidth(), 0, searchpanel.getTop(), searchpanel.getTop());
		    animation.setDuration(_slideOn);
		    privacypanel.setAnimation(animation);
		    animation.start();

		    LinearLayout hidepanel = (LinearLayout)findViewById(R.id.settingspanel);
			if (_lastShown != null) {
				hidepanel = _lastShown;
			}
			TranslateAnimation hideanimation = new TranslateAnimation(0, -hidepanel.getWidth(), hidepanel.getTop(), hidepanel.getTop());
		    hideanimation.setDuration(_slideOn);
		    hidepanel.startAnimation(hideanimation);
			
			_lastShown = privacypanel;
			
		}
		
	}
	
	/**
	 * Same as showPrivacy for the terms panel.
	 */
	public void showTerms() {
		
		LinearLayout searchpanel = (LinearLayout)findViewById(R.id.searchpanel);
		LinearLayout termspanel = (LinearLayout)findViewById(R.id.termspanel);
		if (termspanel.getVisibility() != View.VISIBLE) {

			termspanel.setVisibility(View.VISIBLE);
			TranslateAnimation animation = new TranslateAnimation(searchpanel.getWidth(), 0, searchpanel.getTop(), searchpanel.getTop());
		    animation.setDuration(_slideOn);
		    termspanel.setAnimation(animation);
		    animation.start();

		    LinearLayout hidepanel = (LinearLayout)findViewById(R.id.settingspanel);
			if (_lastShown != null) {
				hidepanel = _lastShown;
			}
			TranslateAnimation hideanimation = new TranslateAnimation(0, -hidepanel.getWidth(), hidepanel.getTop(), hidepanel.getTop());
		    hideanimation.setDuration(_slideOn);
		    hidepanel.startAnimation(hideanimation);
			
			_lastShown = termspanel;
			
		}
		
	}
	
	/**
	 * Sets the result text even when the panel is already open, so choosing another row while it
	 * is open updates it in place. The slide-in runs only when the panel is hidden.
	 */
	public void showResult(FoodRecord food) {
		
		TextView resultfood = (TextView)findViewById(R.id.resultfood);
		resultfood.setText(food.food);
		TextView resultresult = (TextView)findViewById(R.id.resultresult);
		// rated 3, 2 and 1 each have a message; 0, negative or larger values show Unknown.
		if (food.rated == 3) {
			resultresult.setText("Yum, It's Paleo!");
		} else if (food.rated == 2) {
			resultresult.setText("It's Paleo but\nExercise Moderation.");
		} else if (food.rated == 1) {
			resultresult.setText("It's Not Paleo,\nSkip It.");
		} else {
			resultresult.setText("Unknown.");
		}
			    
		LinearLayout searchpanel = (LinearLayout)findViewById(R.id.searchpanel);
		LinearLayout resultpanel = (LinearLayout)findViewById(R.id.resultpanel);
		if (resultpanel.getVisibility() != View.VISIBLE) {

			resultpanel.setVisibility(View.VISIBLE);
			TranslateAnimation animation = new TranslateAnimation(searchpanel.getWidth(), 0, searchpanel.getTop(), searchpanel.getTop());
		    animation.setDuration(_slideOn);
		    resultpanel.setAnimation(animation);
		    animation.start();

		    LinearLayout hidepanel = (LinearLayout)findViewById(R.id.searchpanel);
			if (_lastShown != null) {
				hidepanel = _lastShown;
			}
			TranslateAnimation hideanimation = new TranslateAnimation(0, -hidepanel.getWidth(), hidepanel.getTop(), hidepanel.getTop());
		    hideanimation.setDuration(_slideOn);
		    hidepanel.startAnimation(hideanimation);
			
			_lastShown = resultpanel;
			
		}
		
	}
	
	/**
	 * Highlights the about button, resets the search and settings buttons, then opens about.
	 */
	public void toolAbout(View target) {

		Button toolabout = (Button)findViewById(R.id.toolabout);
		Button toolsearch = (Button)findViewById(R.id.toolsearch);
		Button toolsettings = (Button)findViewById(R.id.toolsettings);
    	toolabout.setBackgroundResource(R.drawable.toolabouton);
    	toolsearch.setBackgroundResource(R.drawable.toolsearchbg);
    	toolsettings.setBackgroundResource(R.drawable.toolsettingsbg);
		showAbout();

	}

	public void toolSearch(View target) {
		
		// Highlights search and resets the other toolbar buttons, then closes every panel over the
		// search panel.
		Button toolabout = (Button)findViewById(R.id.toolabout);
		Button toolsearch = (Button)findViewById(R.id.toolsearch);
		Button toolsettings = (Button)findViewById(R.id.toolsettings);
    	toolabout.setBackgroundResource(R.drawable.toolaboutbg);
    	toolsearch.setBackgroundResource(R.drawable.toolsearchon);  
    	toolsettings.setBackgroundResource(R.drawable.toolsettingsbg);
		// Each hide method does nothing for a panel that is not visible, so calling all of them is
		// harmless. Privacy and terms go before settings, since hiding them slides settings back in.
		hideAbout();
		hidePrivacy();
		hideTerms();
		hideSettings();
		hideResult();
    	
	}

	/**
	 * Highlights settings and opens the settings panel.
	 */
	public void toolSettings(View target) {
		
		Button toolabout = (Button)findViewById(R.id.toolabout);
		Button toolsearch = (Button)findViewById(R.id.toolsearch);
		Button toolsettings = (Button)findViewById(R.id.toolsettings);
    	toolabout.setBackgroundResource(R.drawable.toolaboutbg);
    	toolsearch.setBackgroundResource(R.drawable.toolsearchbg);
    	toolsettings.setBackgroundResource(R.drawable.toolsettingson);
		showSettings();

	}

	public void toolSettingsPrivacy(View target) {

		showPrivacy();
	
	}

	public void toolSettingsPrivacyBack(View target) {
	
		hidePrivacy();
		
	}

	public void toolSettingsTerms(View target) {
		
		showTerms();
		
	}

	public void toolSettingsTermsBack(View target) {

		hideTerms();
		
	}

	public void toolSettingsResultBack(View target) {
		
		hideResult();
		
	}

	/**
	 * Starts a new search from the result panel: it empties the field, hides the new-search
	 * button, closes the result and focuses the field.
	 */
	public void toolSettingsResultNew(View target) {
		
		EditText searchtext = (EditText)findViewById(R.id.searchtext);
		// Clearing the text fires the watcher. search then sees empty text, resets _search and
		// hides the list.
		searchtext.setText("");
		((Button)findViewById(R.id.searchnew)).setVisibility(View.GONE);
		hideResult();
		
		// A synthetic down and up touch at (0, 0) on the field focuses it as a tap would.
		searchtext.dispatchTouchEvent(MotionEvent.obtain(
		        SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
		        MotionEvent.ACTION_DOWN, 0, 0, 0));
		searchtext.dispatchTouchEvent(MotionEvent.obtain(
		        SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
		        MotionEvent.ACTION_UP, 0, 0, 0));
		
	}

	/**
	 * Opens a chooser for apps that send plain text, with the recipient and subject filled in and
	 * an empty body. Any exception, such as no matching app, is ignored.
	 */
	public void emailEvvaNia(View target) {
	
		try {
		    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		    emailIntent.setType("text/plain");
		    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ "support@foodfinder.example"});
		    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback or Support");
		    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
		    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		} catch (Exception e) {
		}
		
	}

	/**
	 * Opens this package's store page through a market URI. The error is ignored when no app can
	 * handle the URI.
	 */
	public void rateEvvaNia(View target) {
	
		try {
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.evvania"));
		    startActivity(marketIntent);
		} catch (Exception e) {
		}
		
	}

	/**
	 * Shows the typing hint and the blank background in place of the results list.
	 */
	public void hideFoods() {

		((RelativeLayout)findViewById(R.id.foodsbg)).setBackgroundResource(R.drawable.blank);
		LinearLayout typeandfind = (LinearLayout)findViewById(R.id.typeandfind);
		ListView foodslist = (ListView)findViewById(R.id.foods);
		typeandfind.setVisibility(View.VISIBLE);
		foodslist.setVisibility(View.GONE);
		
	}

	/**
	 * The reverse of hideFoods: shows the list over the blank2 background and hides the hint.
	 */
	public void showFoods() {

		((RelativeLayout)findViewById(R.id.foodsbg)).setBackgroundResource(R.drawable.blank2);
		LinearLayout typeandfind = (LinearLayout)findViewById(R.id.typeandfind);
		ListView foodslist = (ListView)findViewById(R.id.foods);
		typeandfind.setVisibility(View.GONE);
		foodslist.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Runs on the loader thread. It sends a GET with the query and limit, reads the whole body and
	 * parses it into _loads. It returns true when the request and parsing complete, including a
	 * fail status; it returns false on interruption or error.
	 */
	public boolean loadFoods() {
		
		boolean success = false;
		
		// The query is URL-encoded, so "red apple" is sent as red+apple. The limit comes from
		// _searchAmount.
		final String queryUrl = "http://foodfinder.example/_admin/json/json.php?object=food&action=like&name=" + URLEncoder.encode(_search) + "&limit=" + _searchAmount.toString();

		try {
			
			// Create the HTTP connection
			HttpURLConnection urlConnection = (HttpURLConnection) new URL(queryUrl).openConnection();
		    urlConnection.setRequestMethod("GET");

			// Stop early if the loading thread was interrupted
			Thread.sleep(0);

			// Wait for the response
			InputStream inStream = urlConnection.getInputStream();
		    BufferedReader inReader = new BufferedReader(new InputStreamReader(inStream));
		    StringBuffer inBuffer = new StringBuffer();
		    String inLine = "";
		    while ((inLine = inReader.readLine()) != null) {
				// Thread.sleep(0) throws InterruptedException when the thread's interrupt flag is
				// set, so an interrupted load stops between lines of a long body.
				Thread.sleep(0);
		        inBuffer.append(inLine);
		        // Lines are joined with a carriage return, which the JSON parser treats as
		        // whitespace between tokens.
		        inBuffer.append('\r');
		    }
		    inReader.close();
			
		    // Read the response
			String queryResult = inBuffer.toString();
		    // On an empty body or a "fail" status, _loads stays empty, so the new text lists no
		    // foods.
		    _loads.clear();
		    if (queryResult.length() > 0) {
		    	
			    // Expects an object with status. A fail status carries error.description; any
			    // other status carries a foods array of objects with description and rated. A
			    // missing key throws JSONException, which shows the no_internet message.
			    JSONObject result = new JSONObject(queryResult);
			    String status = result.getString("status");
			    if (status.compareTo("fail") == 0) {
			    
			    	// Show error message
					Thread.sleep(0);
				    JSONObject error = result.getJSONObject("error");
				    String description = error.getString("description");
					showToast(description);
				    
			    } else {

			    	Thread.sleep(0);
					JSONArray foods = result.getJSONArray("foods");
			    	int len = foods.length();
			    	for (int i = 0; i < len; i++) {
			    		Thread.sleep(0);
			    		JSONObject food = foods.getJSONObject(i);
			    		String description = food.getString("description");
			    		int rated = food.getInt("rated");
			    		_loads.add(new FoodRecord(description, rated));
			    	}
				    
			    }
			    
		    }
			// Also reached for an empty body or a fail status, so the caller still posts an
			// update, and the list then shows no results.
			success = true;
			
		} catch (InterruptedException e) {
		} catch (JSONException e) {
			showToast(getString(R.string.no_internet));
		} catch (IOException e) {
			showToast(getString(R.string.no_internet));
		} catch (Exception e) {
			showToast(getString(R.string.no_internet));
		}
		
		return success;
		
	}

	/**
	 * Raises the limit to 250 and reloads the same query. Because 250 is at least 30, updateFoods
	 * then shows the empty footer instead of load more.
	 */
	public void loadMore(View target) {
		
		_searchAmount = 250;
		startLoadingFoods();

	}
	
	public void startLoadingFoods() {
		
		// After stopLoadingFoods, _thread is always null, so this check always passes and a fresh
		// thread starts.
		stopLoadingFoods();
		if (_thread == null) {
			_thread = new LoadFoodsThread();
			_thread.start();
		}
		
	}
	
	/**
	 * interrupt only sets the thread's flag. The loader notices it at its next Thread.sleep(0)
	 * check, and dropping the reference lets a new load start without waiting for the old one.
	 */
	public void stopLoadingFoods() {

		if (_thread != null) {
			try {
				_thread.interrupt();
			} catch (Exception e) {
			}
			_thread = null;
    		System.gc();
		}
		
	}
	
	/**
	 * Can be called from any thread. The message is queued under the runnable's lock, and the
	 * toast itself is made on the UI thread when the posted runnable runs.
	 */
	private void showToast(String message) {

		synchronized (showToast) {
			_messages.add(message);
		}
		_handler.postDelayed(showToast, 0);
		
	}

	/**
	 * Runs one load. It flags the progress overlay and schedules it after 1000 ms, calls
	 * loadFoods, and posts the results.
	 */
	class LoadFoodsThread extends Thread {
		
		@Override
		public void run() {
			
			_showProgress = true;
			_handler.postDelayed(showProgress, 1000);

			try {

				if (loadFoods()) {
					// Throws here if the load was stopped, so an abandoned load does not overwrite
					// _foods or post updateFoods. _foods backs the list on screen, so it is
					// refilled on the UI thread just before updateFoods sets the new adapter.
					Thread.sleep(0);
					// The copy is taken on the worker, so the posted runnable does not read
					// _loads, which a later loader may already be clearing.
					final ArrayList<FoodRecord> loads = new ArrayList<FoodRecord>(_loads);
					_handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							_foods.clear();
							_foods.addAll(loads);
							updateFoods.run();
						}
					}, 0);
				}
				
			} catch (InterruptedException e) {
			} catch (Exception e) {
				// Covers errors thrown outside loadFoods, such as while copying or posting, using
				// the same no_internet message.
				showToast(getString(R.string.no_internet));
			}

			// Posted on every exit, including interruption and failure, so the overlay never stays
			// up after a load ends.
			_handler.postDelayed(hideProgress, 0);

		}
		
	}
	
	/**
	 * One search result. food is the text shown in the row and the result panel. rated picks the
	 * arrow and message: 3, 2 and 1 are known values, and others show Unknown.
	 */
	public class FoodRecord {
		public String food;
		public int rated;
		public FoodRecord(String _food, int _rated) {
			food = _food;
			rated = _rated;
		}
	}
	
}
