/*
 * Builds the whole screen in code: a salary field, currency and period spinners, a start button,
 * the money view and an ad banner. Salary, currency and period are stored in the "mainSettings"
 * preferences and read back in onCreate. The start button moves through three states kept in
 * isStarted and isPaused: not started, counting, and paused; the stop button exists in the layout
 * only while counting has started. Each state change is passed on to CustomDrawableView, and the
 * inputs are disabled whenever counting has started. The ad callbacks only write log lines.
 */
package com.jaldeto.RealtimeMoneyMeter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdView;

public class MainActivity extends Activity implements AdListener
{	private boolean isStarted = false;
	private boolean isPaused = false;
	
	CustomDrawableView customDrawableView;
	TextView textView;
	EditText editText;
	/**
	 * One instance is shared by the text, the start button and the stop button.
	 */
	RelativeLayout.LayoutParams wrapLayoutParams = new RelativeLayout.LayoutParams(
		    RelativeLayout.LayoutParams.WRAP_CONTENT,
		    RelativeLayout.LayoutParams.WRAP_CONTENT);
	Button startButton;
	Button stopButton;

	LinearLayout inputLayout;
	LinearLayout upperLayout;

	Spinner spinnerCurrency;
	Spinner spinnerPeriod;

	@Override
	protected void onPause()
	{
		super.onPause();
		// The on-screen keyboard usually sends no key events, so the salary is saved here too.
		getSharedPreferences("mainSettings", MODE_PRIVATE).edit().putString("money", editText.getText().toString()).commit();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Ends the redraw timer's thread, which would otherwise keep firing and hold this activity.
		if(customDrawableView.timer != null)
			customDrawableView.timer.cancel();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		textView = new TextView(this);
		textView.setHeight(40);
		textView.setText("My salary is:");
		
		editText = new EditText(this);
		// Limits the keyboard to decimal numbers; getMoneyCount still handles text that does not
		// parse.
		editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		SharedPreferences mainSettings = getSharedPreferences("mainSettings", MODE_PRIVATE);
		// Text shown on first run, before anything is stored.
		String money = mainSettings.getString("money", "20");
		editText.setText(money);
		// Saves the salary on every key event; returning false leaves the event for the EditText
		// to handle.
		editText.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				SharedPreferences mainSettings = getSharedPreferences("mainSettings", MODE_PRIVATE);
				SharedPreferences.Editor editor = mainSettings.edit();
				editor.putString("money", editText.getText().toString());
				editor.commit();
				return false;
			}
		});
		
		spinnerCurrency = new Spinner(this);
		ArrayAdapter<CharSequence> currencyAdapter = ArrayAdapter.createFromResource(
		        this, R.array.money_array, android.R.layout.simple_spinner_item);
		currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCurrency.setAdapter(currencyAdapter);
		// Stores positions in the array resource, not labels, so reordering money_array changes
		// the restored choice.
		int currency = mainSettings.getInt("currency", 0);
		spinnerCurrency.setSelection(currency);
		spinnerCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				SharedPreferences mainSettings = getSharedPreferences("mainSettings", MODE_PRIVATE);
				SharedPreferences.Editor editor = mainSettings.edit();
				editor.putInt("currency", spinnerCurrency.getSelectedItemPosition());
				editor.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent){}
		});
		
		
		
		spinnerPeriod = new Spinner(this);
		ArrayAdapter<CharSequence> periodAdapter = ArrayAdapter.createFromResource(
		        this, R.array.period_array, android.R.layout.simple_spinner_item);
		periodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPeriod.setAdapter(periodAdapter);
		// The period label chosen here is later matched by substring in CustomDrawableView.
		int period = mainSettings.getInt("period", 0);
		spinnerPeriod.setSelection(period);
		spinnerPeriod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				SharedPreferences mainSettings = getSharedPreferences("mainSettings", MODE_PRIVATE);
				SharedPreferences.Editor editor = mainSettings.edit();
				editor.putInt("period", spinnerPeriod.getSelectedItemPosition());
				editor.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent){}
		});
		
		
		startButton = new Button (this);
		startButton.setText("Start counting!");
		startButton.setOnClickListener(new StartClickListener());
		
		stopButton = new Button (this);
		stopButton.setText("I've done enough!");
		stopButton.setOnClickListener(new StopClickListener());
		
		customDrawableView = new CustomDrawableView(this);
		// Weight 0.1 is the only weight among mainLayout's children.
		LinearLayout.LayoutParams canvasParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.1f);
		
		AdView adView = new AdView(this);
		adView.setAdListener(this);
		// Result of the request arrives through the AdListener callbacks below.
		adView.requestFreshAd();
		
		inputLayout = new LinearLayout(this);
		inputLayout.setOrientation(LinearLayout.HORIZONTAL);
		inputLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		inputLayout.addView(editText);
		inputLayout.addView(spinnerCurrency);
		inputLayout.addView(spinnerPeriod);
		
		upperLayout = new LinearLayout(this);
		upperLayout.setOrientation(LinearLayout.VERTICAL);
		upperLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		upperLayout.addView(textView, wrapLayoutParams);
		upperLayout.addView(inputLayout);
		upperLayout.addView(startButton, wrapLayoutParams);
		
		LinearLayout mainLayout = new LinearLayout(this);
		// Keeps the display awake while this layout is shown, so the counter stays visible.
		mainLayout.setKeepScreenOn(true);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.addView(upperLayout);
		mainLayout.addView(customDrawableView, canvasParams);
		mainLayout.addView(adView);
		
		setContentView(mainLayout);
	}
	
	private class StartClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{	
			// First click starts counting; later clicks toggle pause and resume until the stop
			// button resets isStarted.
			if(isStarted)
			{	
				if(!isPaused)
				{
					customDrawableView.pauseCounting();
					startButton.setText("Ok, let's do some work!");	
				}
				else
				{
					// Rereads the inputs, which have been disabled since the start and so still
					// hold the same values.
					customDrawableView.restoreCounting(getMoneyCount(), (String)spinnerCurrency.getSelectedItem(), (String)spinnerPeriod.getSelectedItem());
					startButton.setText("I'll take some rest!");
				}
				isPaused = !isPaused;
			}
			else
			{
				customDrawableView.startCounting(getMoneyCount(), (String)spinnerCurrency.getSelectedItem(), (String)spinnerPeriod.getSelectedItem());
				startButton.setText("I'll take some rest!");
				// Added only on the first click; StopClickListener removes it, so it is never
				// added twice.
				upperLayout.addView(stopButton, wrapLayoutParams);	
				
				isStarted = true;
			}
			// Stays disabled while paused as well, because isStarted stays true.
			editText.setEnabled(!isStarted);
			spinnerCurrency.setEnabled(!isStarted);
			spinnerPeriod.setEnabled(!isStarted);
		}
	}
	
	private class StopClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// The view keeps showing its last total after stopping; the next start resets the
			// paused time to 0.
			customDrawableView.stopCounting();
			startButton.setText("Start counting!");
			
			isStarted = false;
			isPaused = false;
			// Returns the layout to its state before the first click.
			upperLayout.removeView(stopButton);
			
			editText.setEnabled(!isStarted);
			spinnerCurrency.setEnabled(!isStarted);
			spinnerPeriod.setEnabled(!isStarted);
		}
	}
	
	// Falls back to 0 when the input is not a valid number
	private double getMoneyCount()
	{
		double count = 0;
		try
		{
			// Empty or malformed text throws here, and 0 is returned.
			count = Double.valueOf(editText.getText().toString());
		}
		catch(Exception e){}
		return count;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Adds a single item whose id MENU_QUIT is matched in onOptionsItemSelected.
		menu.add(Menu.NONE, MENU_QUIT, Menu.NONE, "Quit").setIcon(R.drawable.exit);

		return true;
	}

	static final int MENU_QUIT = 0;

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = false;
		switch (item.getItemId())
		{
		case MENU_QUIT:
			Quit();
			result = true;
			break;
		}

		// False for ids other than MENU_QUIT, meaning the item was not handled here.
		return result;
	}

	private void Quit()
	{
		// Closing runs onPause and onDestroy, which save the salary and cancel the timer.
		finish();
	}
	
	@Override
	public void onFailedToReceiveAd(AdView adView)
	{
	    // Log lines use the tag "AdMobSDK"; no retry or layout change follows.
	    Log.d("AdMobSDK", "onFailedToReceiveAd");
	}

	@Override
	public void onFailedToReceiveRefreshedAd(AdView adView)
	{
	    Log.d("AdMobSDK", "onFailedToReceiveRefreshedAd");
	}

	@Override
	public void onReceiveAd(AdView adView)
	{
	    Log.d("AdMobSDK", "onReceiveAd");
	}

	@Override
	public void onReceiveRefreshedAd(AdView adView)
	{
	    Log.d("AdMobSDK", "onReceiveRefreshedAd");
	}
}
