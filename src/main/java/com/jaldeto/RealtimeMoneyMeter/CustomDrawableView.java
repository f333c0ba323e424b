/*
 * Shows money earned so far as large green text, refreshed about ten times a second while
 * counting. startCounting, pauseCounting, restoreCounting and stopCounting record timestamps and
 * start or cancel a Timer whose task asks for a redraw. Each onDraw calls getPaidMoney, which
 * turns the elapsed milliseconds into earnings for the chosen rate. pauseCounting and stopCounting
 * cancel the timer, so they need a prior start.
 */
package com.jaldeto.RealtimeMoneyMeter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.view.View;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class CustomDrawableView extends View
{
	/**
	 * While false, getPaidMoney returns its last text unchanged, so a paused or stopped total
	 * stays on screen.
	 */
	boolean isCounting = false;
	double Money;
	String Currency;
	String Per;
	Context context = null;
	private class RefreshRunnable extends TimerTask implements Runnable
	{
		/**
		 * Kept so the task can request redraws of this view from the Timer's thread.
		 */
		CustomDrawableView view;
    	public RefreshRunnable(CustomDrawableView v)
    	{
    		view = v;
    	}
    	
		@Override
		public void run()
		{
			// postInvalidate is used because this runs on the Timer's own thread, not the UI
			// thread.
			view.postInvalidate();
		}
		
	}
	
	Paint moneyPaint;
	
	/**
	 * Computed once in the constructor; the monthly rate divides by it.
	 */
	int workingDaysForCurrentMonth = 0;
	/**
	 * Start of the current running stretch; beforePauseTime holds the total of earlier stretches.
	 */
	long startTime;
	long endTime;
	long beforePauseTime;
	
	public CustomDrawableView(Context context)
	{
		super(context);
		
		this.context = context;
		
		workingDaysForCurrentMonth = getWorkingDaysCountForMonth(Calendar.getInstance(TimeZone.getDefault()).get(Calendar.MONTH));
        
        moneyPaint = new Paint();
        moneyPaint.setColor(Color.GREEN);
        moneyPaint.setTextAlign(Align.CENTER);
        moneyPaint.setTextSize(100);
        moneyPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
	}
	
	Timer timer;
	
	public void startCounting(double money, String currency, String per)
	{
		isCounting = true;
		Money = money;
		Currency = currency;
		Per = per;
		
		startTime = System.currentTimeMillis();
		// Reset only here, so restoreCounting keeps the time earned before a pause.
		beforePauseTime = 0;
		
        timer = new Timer();
        
        // First redraw at once, then every 100 ms.
        timer.scheduleAtFixedRate(new RefreshRunnable(this), 0, 100);
	}
	
	public void pauseCounting()
	{
		isCounting = false;
		timer.cancel();
		// Adds this stretch to the running total before counting stops.
		beforePauseTime += (System.currentTimeMillis() - startTime);
	}
	
	public void restoreCounting(double money, String currency, String per)
	{
		isCounting = true;
		Money = money;
		Currency = currency;
		Per = per;
		
		startTime = System.currentTimeMillis();
		
        timer = new Timer();
        
        timer.scheduleAtFixedRate(new RefreshRunnable(this), 0, 100);
	}
	
	public void stopCounting()
	{
		isCounting = false;
		endTime = System.currentTimeMillis();
		timer.cancel();
	}
	
	// Counts the days of the month that fall on Monday to Friday
	int getWorkingDaysCountForMonth(int currentMonth)
	{
		Date date = new Date(System.currentTimeMillis());
		date.setMonth(currentMonth);
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		cal.setTime(date);

		// Number of days in the month of cal, such as 30 or 31.
		int actualMaximum = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		Calendar c = Calendar.getInstance(TimeZone.getDefault());
		cal.setTime(date);

		int count = 0;
		for (int i = 1; i <= actualMaximum; i++)
		{
			// Moves c through each day of its month and checks the weekday.
			c.set(Calendar.DAY_OF_MONTH, i);
			int day = c.get(Calendar.DAY_OF_WEEK);
			if (day != Calendar.SUNDAY && day != Calendar.SATURDAY)
				++count;
		}
		return count;
	}
	
	/**
	 * Cached text, shown again while not counting.
	 */
	String result = "";
	// Converts the elapsed time into earnings, assuming 8-hour days and 5-day weeks
	private String getPaidMoney()
	{
		if(!isCounting)
			return result;
		
		result = Currency;
		double res = 0;
		// For example, 60 minutes now plus 30 before a pause gives 5,400,000 ms.
		double timeSpent = System.currentTimeMillis() - startTime + beforePauseTime;
		// The rate is chosen by a substring of the period label, ignoring case; with no match res
		// stays 0.
		if(Per.toLowerCase().contains("hour"))
		{
			res = (Money * timeSpent) / (3600 * 1000);
		}
		else if(Per.toLowerCase().contains("day"))
		{
			// A day counts as 8 hours: 160 per day over 1 hour gives 20.
			res = (Money * timeSpent) / (3600 * 1000) / 8;
		}
		else if(Per.toLowerCase().contains("week"))
		{
			res = (Money * timeSpent) / (3600 * 1000) / (8*5);
		}
		else if(Per.toLowerCase().contains("month"))
		{
			// 3520 per month with 22 working days is 176 hours, so 1 hour gives 20.
			res = (Money * timeSpent) / (3600 * 1000) / (8) / workingDaysForCurrentMonth;
		}
		
		// Values under 10 get three decimals, larger ones two.
		if(res < 10)
		{
			result += String.format("%1.3f", res);
		}
		else
		{
			result += String.format("%1.2f", res);
		}
		
		
		return result;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		// Centred horizontally by Align.CENTER; the height value is the text baseline.
		canvas.drawText(getPaidMoney(), getWidth()/2, getHeight()/2, moneyPaint);
	}
}
