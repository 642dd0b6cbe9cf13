/*
 * Base for the app's activities: each instance is registered with ActivityStack on create and
 * removed on destroy. It also offers wirteCalender, which writes one maintenance reminder into the
 * device calendar. That helper reads car details and the previously stored calendar and event ids
 * from SharedPrefUtils and deletes the earlier event. It then inserts a new all-day event with a
 * 60-minute alert and stores the new ids back, so the next call replaces the reminder instead of
 * adding another.
 */
package com.cyteza.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.support.v4.app.FragmentActivity;

import com.cyteza.ActivityStack;
import com.cyteza.common.SharedPrefUtils;
import com.cyteza.common.Validator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 提供几个基础方法
 * 
 */
public class BaseActivity extends  FragmentActivity {
	/**
	 * Set once in the static block by SDK level: API 8 and above use the com.android.calendar
	 * authority, older levels the calendar authority.
	 */
	public static String calanderURL = "";
	public static String calanderEventURL = "";
	public static String calanderRemiderURL = "";
	static {
		if (Build.VERSION.SDK_INT >= 8) {
			calanderURL = "content://com.android.calendar/calendars";
			calanderEventURL = "content://com.android.calendar/events";
			calanderRemiderURL = "content://com.android.calendar/reminders";

		} else {
			calanderURL = "content://calendar/calendars";
			calanderEventURL = "content://calendar/events";
			calanderRemiderURL = "content://calendar/reminders";
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pairs with finishActivity in onDestroy, so subclasses must call super.onCreate and
		// super.onDestroy to stay tracked.
		ActivityStack.getInstance().push(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.getInstance().finishActivity(this);
	}

	/**
	 * date_year must match the pattern yyyy年MM月dd日 or parse throws. Any exception is caught and
	 * ignored, so a failure partway keeps whatever steps already ran, such as the old event
	 * already being deleted.
	 */
	public void wirteCalender(Context context, int mileage, String date_year) {

		try {
			String calid = SharedPrefUtils.get(context, "calid", "").toString();
			String eventid = SharedPrefUtils.get(context, "eventid", "").toString();
			String brand_name = SharedPrefUtils.get(context, "brandname", "").toString();
			String series_name = SharedPrefUtils.get(context, "seriesname", "").toString();
			String year = SharedPrefUtils.get(context, "year", "").toString();
			String engine_displacement = SharedPrefUtils.get(context, "engine_displacement",
					"").toString();
			String type = SharedPrefUtils.get(context, "type", "").toString();
			// 只删上一次的提醒，不删日历里的其他事件
			if (Validator.isNotBlank(eventid)) {
				getContentResolver().delete(
						Uri.parse(calanderEventURL),
						"_id=?",
						new String[] { eventid });
			}
			Cursor userCursor = getContentResolver().query(
					Uri.parse(calanderURL), null, null, null, null);

			// Takes the _id of the first calendar row; when the query returns no rows, the calid
			// read from preferences is used unchanged.
			if (userCursor.getCount() > 0) {
				userCursor.moveToFirst();
				int id = userCursor.getColumnIndex(CalendarContract.Calendars._ID);
				calid = userCursor.getString(id);
			}

			ContentValues event = new ContentValues();
			event.put(CalendarContract.Events.TITLE, "安驰保养提醒");

			// 插入事件描述
			event.put(CalendarContract.Events.DESCRIPTION,
					"" + brand_name + series_name + year + "款" + engine_displacement
							+ type + "车型-" + mileage + "公里保养提醒");
			event.put(CalendarContract.Events.CALENDAR_ID, calid);

			DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");

			Date date = dateFormat.parse(date_year);

			Calendar ca = Calendar.getInstance();
			ca.setTime(date);

			// The event falls one day after the parsed date at local midnight, and start and end
			// are both read from that same instant.
			ca.add(Calendar.DAY_OF_MONTH, +1);

			long start = ca.getTime().getTime();

			long end = ca.getTime().getTime();

			event.put(Events.DTSTART, start);

			event.put(Events.DTEND, end);

			event.put(Events.HAS_ALARM, 1);

			// With start equal to end, the all-day flag is what gives the event its one-day span.
			event.put(Events.ALL_DAY, 1);

			String timeZone = TimeZone.getDefault().getID();

			event.put(Events.EVENT_TIMEZONE, timeZone);

			Uri newEvent = getContentResolver().insert(
					Uri.parse(calanderEventURL), event);

			// The new row id is the last path segment of the returned URI; saving it as eventid
			// lets the next call delete exactly this event.
			long id = Long.parseLong(newEvent.getLastPathSegment());
			SharedPrefUtils.put(context, "eventid", String.valueOf(id));

			ContentValues values = new ContentValues();

			values.put(CalendarContract.Reminders.EVENT_ID, id);

			// The alert fires 60 minutes before the event start.
			values.put(CalendarContract.Reminders.MINUTES, 60);

			values.put(CalendarContract.Reminders.METHOD,
					CalendarContract.Reminders.METHOD_ALERT);

			getContentResolver().insert(Uri.parse(calanderRemiderURL), values);
			// calid is stored only after both inserts succeed; an earlier exception skips this
			// line.
			SharedPrefUtils.put(context, "calid", calid);
		} catch (Exception e) {
		}
	}
}
