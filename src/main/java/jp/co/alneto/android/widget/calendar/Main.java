/*
 * Builds the widget's display (two-digit day, a month title taken from the user's date format,
 * weekday and a rounded background bitmap) and pushes it to every instance of this provider.
 * updateAppWidget is the one place that does this, and it is reached from onUpdate and from the
 * update broadcast in ReceiverCalendarUpdate. Each call binds a tap action that opens the first
 * calendar activity found in a fixed list. It then cancels and re-arms the alarm for just after
 * the next midnight, so the date rolls over daily.
 */
package jp.co.alneto.android.widget.calendar;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The other provider callbacks only defer to AppWidgetProvider, and the views are rebuilt on each
 * update, so the class holds no per-widget state in fields.
 */
public class Main extends AppWidgetProvider
{
	// Calendar
	private static final String DEFAULT_CALENDAR_PACKAGE = "com.android.calendar";
	/**
	 * These are candidate package and class pairs for the tap intent, tried in a fixed order by
	 * createLaunchIntent. The default and GALAXYTAB pairs share a package, and the default and
	 * FROYO pairs share a class name.
	 */
	private static final String DEFAULT_CALENDAR_CLASS = "com.android.calendar.LaunchActivity";
	private static final String GALAXYTAB_CALENDAR_PACKAGE = "com.android.calendar";
	private static final String GALAXYTAB_CALENDAR_CLASS = "com.android.calendar.CalendarTabActivity";
	private static final String SHARP_CALENDAR_PACKAGE = "jp.co.sharp.android.scheduler";
	private static final String SHARP_CALENDAR_CLASS = "jp.co.sharp.android.scheduler.CalendarActivity";
	private static final String DEFAULT_CALENDAR_PACKAGE_FROYO = "com.google.android.calendar";
	private static final String DEFAULT_CALENDAR_CLASS_FROYO = "com.android.calendar.LaunchActivity";
	private static final String DEFAULT_CALENDAR_PACKAGE_HTC = "com.htc.calendar";
	private static final String DEFAULT_CALENDAR_CLASS_HTC = "com.htc.calendar.LaunchActivity";
	// Target Bitmap
	private static final float CORNER_RADIUS = 8.0f;

	/*
	 * Call when updating the widget.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		// appWidgetIds is ignored because updateAppWidget targets the provider's ComponentName, so
		// every placed instance receives the same views.
		updateAppWidget(context, appWidgetManager);
	}

	/*
	 * Called when widget is deleted.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		super.onDeleted(context, appWidgetIds);
	}

	/*
	 * Called when the last instance of widget deleted.
	 */
	@Override
	public void onDisabled(Context context)
	{
		super.onDisabled(context);
	}

	/*
	 * Called when the first instance of widget created.
	 */
	@Override
	public void onEnabled(Context context)
	{
		super.onEnabled(context);
	}

    @Override
    public void onReceive(Context context, Intent intent) {
        // Passing to super keeps AppWidgetProvider's dispatch of update, delete, enable and
        // disable broadcasts to the callbacks above.
        super.onReceive(context, intent);
    }

    /*
	 * Return date string.
	 */
	private static String createDateString(Calendar cal)
	{
    	// Date Format.
    	SimpleDateFormat sdt = new SimpleDateFormat("dd");

		// Pattern "dd" pads to two digits, so the 5th of a month renders as "05".
		return sdt.format(cal.getTime());
	}

	/*
	 * Return title name(year, month, etc).
	 */
	private static String createTitleNameString(Context ctx, Calendar cal)
	{
		// getDateFormat returns the user's short date format, and the cast lets its pattern string
		// be read and edited below.
		SimpleDateFormat simpleDate = (SimpleDateFormat)DateFormat.getDateFormat(ctx);
		// Widen two-digit years and strip the day part together with leftover separators.
		String titleFormat = simpleDate.toPattern().replaceAll("^yy/MM/dd$","yyyy/MM/dd").replaceAll("^M/d/yy$","M/d/yyyy").replaceAll("\\sd+|d+","").replaceAll("--","-").replaceAll("^-|-$","").replaceAll("//", "/").replaceAll("^/|/$","").replaceAll("\\.\\.",".").replaceAll("^\\.|\\.$","");
    	// Date Format.
    	SimpleDateFormat sdt = new SimpleDateFormat(titleFormat);

		// Example: "M/d/yy" widens to "M/d/yyyy", loses "d" to give "M//yyyy", and "//" then
		// collapses to "M/yyyy". "yy/MM/dd" becomes "yyyy/MM/", and the trailing slash is stripped
		// to leave "yyyy/MM".
		return sdt.format(cal.getTime());
	}

	/*
	 * Create launcher intent.
	 */
	private static Intent createLaunchIntent(Context context)
	{
		// The intent carries only an explicit component, with no action or data, so the query
		// below can match only that exact activity.
		Intent intent = new Intent();
		ComponentName componentName = new ComponentName(DEFAULT_CALENDAR_PACKAGE, DEFAULT_CALENDAR_CLASS );
		intent.setComponent(componentName);

		// Check for Froyo influence
		PackageManager packageManager = context.getPackageManager();
		// An empty result means no installed activity matches the component, and each miss
		// switches to the next candidate and queries again.
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if ( list.size() <= 0 )
		{
			componentName = new ComponentName(DEFAULT_CALENDAR_PACKAGE_FROYO, DEFAULT_CALENDAR_CLASS_FROYO );
			intent.setComponent(componentName);
			List<ResolveInfo> list_Froyo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if ( list_Froyo.size() <= 0 )
			{
				componentName = new ComponentName(DEFAULT_CALENDAR_PACKAGE_HTC, DEFAULT_CALENDAR_CLASS_HTC );
				intent.setComponent(componentName);
				List<ResolveInfo> list_htc = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				if ( list_htc.size() <= 0 )
				{
					// Check for Galaxy Tab
					componentName = new ComponentName(GALAXYTAB_CALENDAR_PACKAGE, GALAXYTAB_CALENDAR_CLASS );
					intent.setComponent(componentName);
					List<ResolveInfo> list_tab = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
					if ( list_tab.size() <= 0 )
					{
						// Check for Sharp
						componentName = new ComponentName(SHARP_CALENDAR_PACKAGE, SHARP_CALENDAR_CLASS );
						// This last candidate is set without a query, so the method returns it
						// whenever none of the four earlier components resolve.
						intent.setComponent(componentName);
					}
				}
			}
		}

		return intent;
	}
	
	/*
	 * Create the target bitmap.
	 */
	private static Bitmap createTitleBitmap(Context context)
	{
		// Sizes are in scaled units: a scaledDensity of 1.5 gives a 102×30 pixel bitmap with a 12
		// pixel corner radius.
		int titleWidth = 68;
		int titleHeight = 20;
		float cornerRadius = CORNER_RADIUS;

		// If reading the display metrics throws, the bitmap falls back to 68×20 pixels with radius
		// 8.
		try
		{
			// Parameters.
			DisplayMetrics metrics = new DisplayMetrics();
			((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
			titleWidth  = (int)(titleWidth * metrics.scaledDensity);
			titleHeight = (int)(titleHeight * metrics.scaledDensity);
			cornerRadius = CORNER_RADIUS * metrics.scaledDensity;
		}
		catch( Exception ex)
		{
			// Keep the unscaled size.
		}

		// Bitmap.
		Bitmap bm =  Bitmap.createBitmap(titleWidth, titleHeight, Bitmap.Config.ARGB_8888);
		// The image creation canvas.
		Canvas canvas = new Canvas(bm);
		// Image creation.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(context.getResources().getColor(R.color.bubble_dark_background));
		RectF rect = new RectF(0, 0, titleWidth, titleHeight);
        // The rectangle covers the whole bitmap, so only the rounded-off corners keep the
        // ARGB_8888 bitmap's initial transparent pixels.
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        // Return.
		return bm;
	}

	/*
	 * Return Week String.
	 */
	private static String createWeekDay(Calendar cal)
	{
    	// Date Format.
    	SimpleDateFormat sdt = new SimpleDateFormat("E");
    	// Date Format.
		String weekDay  = sdt.format(cal.getTime());
		// format to multi-language.
		if( TextUtils.isDigitsOnly(weekDay) )
		{
			// Date Format.
			weekDay  = String.format(Locale.ENGLISH,"%1$ta", cal);
	    }
		// Return Value
		return weekDay;
	}

	/*
	 * Update the widget.
	 */
	static void updateAppWidget(Context context, AppWidgetManager appWidgetManager)
	{
		// Application on Home UI.
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.calendar);
		// Calendar
		Calendar cal = Calendar.getInstance();

		// Set the day title.
		updateViews.setTextViewText( R.id.dateText, createDateString(cal) );

		// Set the month info.
		updateViews.setTextViewText( R.id.yearMonthText, createTitleNameString(context, cal) );

		// Create the title bitmap.
		Bitmap bm = createTitleBitmap(context);

		// Set the title bitmap.
		updateViews.setBitmap(R.id.titleImage, "setImageBitmap", bm);

		// Set the week day
		updateViews.setTextViewText( R.id.weekDayText, createWeekDay(cal) );

		// Calendar Intent.
		Intent defineIntent = createLaunchIntent(context);
		// Request code 0 with no flags is used, and the same explicit intent is built on every
		// update; the result is bound to widget_layout below.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 , defineIntent, 0);
		updateViews.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);

		// Push Widget Update.
		appWidgetManager.updateAppWidget(new ComponentName(context, Main.class), updateViews);

        // Every Time Up Date
        ReceiverCalendarUpdate.cancelAlarm(context);
        // cal was read once at the start of this update, so the next alarm is computed from that
        // instant, and cancelling first means only the new alarm stays pending.
        ReceiverCalendarUpdate.setNextAlarm(context, cal.getTimeInMillis());

	}
}
