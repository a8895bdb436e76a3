package com.evremex.systems.rentcafe.resident.firstkey.utils;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.PropertyAnnouncement;
import com.evremex.systems.rentcafe.resident.firstkey.classes.PropertyEvent;

import java.text.DateFormat;

/**
 * The home-screen widget: the resident's balance, the first announcement and the next event. The
 * app stores the texts as it loads them and then asks the widget to refresh.
 */
public class WidgetProvider extends AppWidgetProvider {

	private static final String PREFS = "widget";
	private static final String KEY_BALANCE = "balance";
	private static final String KEY_ANNOUNCEMENT = "announcement";
	private static final String KEY_EVENT = "event";

	public static void setBalanceText(Context context, String currencyCode, double balance) {
		final String amount = Formatter.getCurrencyFormatter(currencyCode).format(balance);
		prefs(context).edit().putString(KEY_BALANCE, context.getString(R.string.widget_balance, amount)).apply();
	}

	/** The announcement's title; none clears it. */
	public static void setAnnouncementText(Context context, PropertyAnnouncement announcement) {
		prefs(context).edit().putString(KEY_ANNOUNCEMENT, announcement == null ? "" : announcement.getTitle()).apply();
	}

	/** The event's date and text; none clears it. */
	public static void setEventText(Context context, PropertyEvent event) {
		final String text = event == null ? "" : DateFormat.getDateInstance().format(event.getEventDate().getTime()) + " " + Common.fromHtml(event.getDescription()).toString().trim();
		prefs(context).edit().putString(KEY_EVENT, text).apply();
	}

	/** Asks every placed widget to show the stored texts. */
	public static void sendRefreshBroadcast(Context context) {
		final Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, context, WidgetProvider.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProvider.class)));
		context.sendBroadcast(intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		final SharedPreferences prefs = prefs(context);
		final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
		views.setTextViewText(R.id.lbl_widget_balance, prefs.getString(KEY_BALANCE, ""));
		views.setTextViewText(R.id.lbl_widget_announcement, prefs.getString(KEY_ANNOUNCEMENT, ""));
		views.setTextViewText(R.id.lbl_widget_event, prefs.getString(KEY_EVENT, ""));
		appWidgetManager.updateAppWidget(appWidgetIds, views);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
