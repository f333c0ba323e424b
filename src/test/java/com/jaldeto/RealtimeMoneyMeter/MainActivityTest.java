/*
 * Robolectric tests that drive MainActivity only through its views and fields and check what the
 * counter draws. open builds a fresh, fully set-up activity each call and drains the main looper
 * so queued work such as spinner callbacks and the ad request has run. shown calls the counter
 * view's onDraw on a shadow canvas and reads the text drawn last. startAnHourAgo moves the
 * counter's start back by HOUR, so amounts come out exact without waiting. The "kept" tests rely
 * on settings surviving into a second open() within the same test, and amounts are compared as
 * strings led by a currency sign.
 */
package com.jaldeto.RealtimeMoneyMeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;

import com.admob.android.ads.AdView;

import java.util.Calendar;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/**
	 * Milliseconds, the unit startTime is shifted in: 3600000 per hour in pausedTimeIsNotPaid is
	 * one per millisecond.
	 */
	static final long HOUR = 3600 * 1000;

	static MainActivity open()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs posted tasks, such as selection listeners, before the caller asserts anything.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	// What the counter draws now.
	static String shown(MainActivity activity)
	{
		Canvas canvas = new Canvas();
		// Called directly rather than through invalidate, so the amount is computed from the clock
		// at this moment.
		activity.customDrawableView.onDraw(canvas);
		ShadowCanvas shadow = shadowOf(canvas);
		// Assumes the amount is the last text onDraw draws.
		return shadow.getDrawnTextEvent(shadow.getTextHistoryCount() - 1).text;
	}

	// Starts counting and moves its start one hour back.
	static void startAnHourAgo(MainActivity activity)
	{
		activity.startButton.performClick();
		// Elapsed time becomes one hour plus a few milliseconds; the expected strings have too few
		// decimals to show the extra.
		activity.customDrawableView.startTime -= HOUR;
	}

	/**
	 * Period is a spinner position: the tests use 0 per hour, 1 per 8-hour day, 2 per 5-day week
	 * and 3 per month.
	 */
	static void select(MainActivity activity, String salary, int period)
	{
		activity.editText.setText(salary);
		activity.spinnerPeriod.setSelection(period);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static double amount(String shown)
	{
		// Drops exactly one character, the single-character "$" the tests expect.
		return Double.parseDouble(shown.substring(1));
	}

	@Test
	public void opensWithItsScreen()
	{
		MainActivity activity = open();
		assertEquals("My salary is:", activity.textView.getText().toString());
		assertEquals("20", activity.editText.getText().toString());
		String[] money = activity.getResources().getStringArray(R.array.money_array);
		assertEquals(money.length, activity.spinnerCurrency.getAdapter().getCount());
		assertEquals(money[0], activity.spinnerCurrency.getSelectedItem());
		assertEquals(4, activity.spinnerPeriod.getAdapter().getCount());
		assertEquals("Start counting!", activity.startButton.getText().toString());
		assertTrue(activity.customDrawableView.isShown());
		// The content frame's only child is the main layout, whose last child must be the banner.
		ViewGroup main = (ViewGroup)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(main.getChildAt(main.getChildCount() - 1) instanceof AdView);
	}

	@Test
	public void typedSalaryIsKept()
	{
		MainActivity activity = open();
		activity.editText.requestFocus();
		// Caret after "20", so the key appends and gives "205".
		activity.editText.setSelection(2);
		activity.editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5));
		activity.editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_5));
		assertEquals("205", activity.editText.getText().toString());
		// A second activity already sees the value, so it is saved as keys arrive, without a
		// pause.
		assertEquals("205", open().editText.getText().toString());
		// The on-screen keyboard commits text without key events; leaving the app keeps it.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.get().editText.onCreateInputConnection(new EditorInfo()).commitText("7", 1);
		// Only the pause is expected to save text that arrived through the input connection.
		controller.pause();
		assertEquals("2057", open().editText.getText().toString());
	}

	@Test
	public void chosenCurrencyIsKept()
	{
		MainActivity activity = open();
		activity.spinnerCurrency.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		// The position is stored under "currency" in the "mainSettings" preferences.
		assertEquals(2, activity.getSharedPreferences("mainSettings", 0).getInt("currency", 0));
		assertEquals(2, open().spinnerCurrency.getSelectedItemPosition());
	}

	@Test
	public void chosenPeriodIsKept()
	{
		select(open(), "20", 3);
		assertEquals(3, open().spinnerPeriod.getSelectedItemPosition());
	}

	@Test
	public void startCountsAndLocksTheInputs()
	{
		MainActivity activity = open();
		startAnHourAgo(activity);
		assertEquals("$20.00", shown(activity));
		assertEquals("I'll take some rest!", activity.startButton.getText().toString());
		// The stop button is attached to upperLayout only while counting; after stop its parent is
		// null.
		assertSame(activity.upperLayout, activity.stopButton.getParent());
		assertEquals("I've done enough!", activity.stopButton.getText().toString());
		assertFalse(activity.editText.isEnabled());
		assertFalse(activity.spinnerCurrency.isEnabled());
		assertFalse(activity.spinnerPeriod.isEnabled());
	}

	@Test
	public void pausedTimeIsNotPaid() throws Exception
	{
		MainActivity activity = open();
		// One per millisecond.
		select(activity, "3600000", 0);
		activity.startButton.performClick();
		// The counter measures real time, so the test sleeps instead of advancing the looper; 50
		// ms is about 50.
		Thread.sleep(50);
		// The redraw that the counter's timer asks for.
		shown(activity);
		activity.startButton.performClick();
		assertEquals("Ok, let's do some work!", activity.startButton.getText().toString());
		String paused = shown(activity);
		Thread.sleep(500);
		// Half a second of rest must add nothing to the amount.
		assertEquals(paused, shown(activity));
		activity.startButton.performClick();
		assertEquals("I'll take some rest!", activity.startButton.getText().toString());
		double resumed = amount(shown(activity));
		// Counting the 500 ms pause would give at least paused + 500; the 250 bound leaves slack
		// for slow runs.
		assertTrue(resumed >= amount(paused) && resumed < amount(paused) + 250);
	}

	@Test
	public void stopFreezesAndTheNextStartCountsFromZero()
	{
		MainActivity activity = open();
		startAnHourAgo(activity);
		// A rest and a resume bank the hour worked.
		activity.startButton.performClick();
		activity.startButton.performClick();
		String stopped = shown(activity);
		activity.stopButton.performClick();
		// A stopped counter must not draw from startTime any more, so moving it changes nothing.
		activity.customDrawableView.startTime -= HOUR;
		assertEquals(stopped, shown(activity));
		assertNull(activity.stopButton.getParent());
		assertTrue(activity.editText.isEnabled());
		assertTrue(activity.spinnerCurrency.isEnabled());
		assertTrue(activity.spinnerPeriod.isEnabled());
		assertEquals("Start counting!", activity.startButton.getText().toString());
		activity.startButton.performClick();
		// The expected strings keep four digits: $20.00, $10.00, $5.000, $0.000.
		assertEquals("$0.000", shown(activity));
	}

	@Test
	public void quitClosesTheActivity()
	{
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		activity.startButton.performClick();
		Menu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		// MENU_QUIT is the item id the activity adds in its panel menu.
		MenuItem quit = menu.findItem(MainActivity.MENU_QUIT);
		assertEquals("Quit", quit.getTitle().toString());
		assertNotNull(quit.getIcon());
		assertTrue(activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, MainActivity.MENU_QUIT, 0));
		assertTrue(activity.isFinishing());
		// Closing while counting ends the redraw timer.
		controller.pause().stop().destroy();
		// java.util.Timer throws IllegalStateException on schedule once cancelled, so this proves
		// destroy cancelled it.
		assertThrows(IllegalStateException.class, () -> activity.customDrawableView.timer.schedule(new TimerTask()
		{
			@Override
			public void run(){}
		}, HOUR));
	}

	@Test
	public void adRequestIsAnsweredAndLeavesTheCounterRoom()
	{
		MainActivity activity = open();
		// The stub banner answers every request with onFailedToReceiveAd, which the activity must
		// log under this tag.
		assertEquals("onFailedToReceiveAd", ShadowLog.getLogsForTag("AdMobSDK").get(0).msg);
		// A positive height means the empty banner left the counter room on screen.
		assertTrue(activity.customDrawableView.getHeight() > 0);
	}

	@Test
	public void payFollowsThePeriod()
	{
		MainActivity activity = open();
		// 8-hour days and 5-day weeks: an hour of either is 10.
		String[] salaries = {"80", "400"};
		for(int period = 1; period <= 2; period++)
		{
			select(activity, salaries[period - 1], period);
			startAnHourAgo(activity);
			assertEquals("$10.00", shown(activity));
			// Stopping unlocks the inputs and makes the next start count from zero.
			activity.stopButton.performClick();
		}
		// A month pays 8 hours on each of its Monday to Friday.
		Calendar day = Calendar.getInstance();
		int workingDays = 0;
		// The current month's length; setting DAY_OF_MONTH within it never changes the month.
		for(int i = 1; i <= day.getActualMaximum(Calendar.DAY_OF_MONTH); i++)
		{
			day.set(Calendar.DAY_OF_MONTH, i);
			int weekDay = day.get(Calendar.DAY_OF_WEEK);
			if(weekDay != Calendar.SATURDAY && weekDay != Calendar.SUNDAY)
				workingDays++;
		}
		// For example 22 working days give 880, and 880 / (8 × 22) = 5 per hour.
		select(activity, String.valueOf(8 * 5 * workingDays), 3);
		startAnHourAgo(activity);
		assertEquals("$5.000", shown(activity));
	}

	@Test
	public void salaryThatIsNoNumberCountsAsZero()
	{
		MainActivity activity = open();
		// The empty text is not a number and must pay nothing.
		select(activity, "", 0);
		startAnHourAgo(activity);
		assertEquals("$0.000", shown(activity));
	}
}
