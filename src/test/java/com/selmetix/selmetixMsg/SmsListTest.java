/*
 * Robolectric tests that drive the SMS list screen and the message text screen through helpers
 * from AppTestBase such as logIn, startTab, waitFor and setNetworkConnected. They open the list
 * and wait for rows that load asynchronously. They then check the order of the rows, the unread
 * markers, pull-to-refresh, moving between days by button, swipe and date picker, and load-more
 * paging. Further tests open a message and check that it becomes read, and check the toasts shown
 * when the network or the service is missing. The private helpers build date strings, count data
 * rows, read row values, send drag gestures and ask the web service for the unread count directly.
 */
package com.selmetix.selmetixMsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selmetix.selmetixMsg.refreshListView.ILoadingLayout;
import com.selmetix.selmetixMsg.refreshListView.PullToRefreshListView;
import com.selmetix.selmetixMsg.webservice.WebService;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SmsListTest extends AppTestBase {

	/**
	 * day(0) is today and day(1) yesterday, in the same yyyy-MM-dd form as the history_date text;
	 * Calendar rolls the month and year over, so on the first of a month day(1) gives the last day
	 * of the month before.
	 */
	private static String day(int daysBefore) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -daysBefore);
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}

	private static String rowValue(ListView list, int position, String key) {
		// Each row is a Map keyed by column name, and the value is turned into text, so an id is
		// compared as "1029"; a key that is missing gives a NullPointerException.
		return ((Map<?, ?>) list.getAdapter().getItem(position)).get(key).toString();
	}

	private static int rows(ListView list) {
		// The adapter count includes the load-more footer, so it is subtracted here; for example,
		// 20 messages plus one footer give 21 - 1 = 20.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static void drag(View view, float x1, float y1, float x2, float y2) {
		// All four events share the down time t and are 10 ms apart: down at the start, a move to
		// the midpoint, a move to the end, then up. They are dispatched directly, so the whole
		// gesture is handled before this method returns.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x2, y2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	private static int unreadCount() {
		String json = WebService.GetJsonInfoFromWeb("GetCountsNewSms", new String[] { "phone", "pass" },
				new Object[] { PHONE, "YOUR_SERVICE_PASS" });
		// Every non-digit is stripped, so this only works while the reply holds a single number; a
		// reply such as {"smsNewCount":6} becomes 6, but any digit in a key would be joined onto
		// the number.
		return Integer.parseInt(json.replaceAll("\\D", ""));
	}

	@Test
	public void smsListShowsADayNewestFirstWithUnreadMarkersAndMovesBetweenDays() {
		logIn(false);
		NewListActivity page = startTab("短信", NewListActivity.class);
		PullToRefreshListView pull = (PullToRefreshListView) page.findViewById(R.id.pullToRefreshListView1);
		ListView list = pull.getRefreshableView();
		TextView date = (TextView) page.findViewById(R.id.history_date);
		assertEquals(day(0), date.getText().toString());
		// Rows arrive asynchronously, so the test waits for today's five rows instead of asserting
		// at once.
		waitFor(() -> rows(list) == 5);
		// The ids fall from row 0 to row 4, which is how newest-first order is checked.
		assertEquals("1029", rowValue(list, 0, "id"));
		assertEquals("1025", rowValue(list, 4, "id"));
		// getView builds a fresh row, so the marker's visibility comes from that row's data alone.
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.newitem_newimg).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.newitem_newimg).getVisibility());

		// A drag 390 px down from near the top starts a pull refresh; once it ends, the count is
		// still 5, so refreshing does not add the rows twice.
		drag(pull, 100, 10, 100, 400);
		assertTrue(pull.isPullRefreshing());
		waitFor(() -> !pull.isPullRefreshing());
		assertEquals(5, rows(list));

		// On today, the next-day button leaves the date unchanged.
		page.findViewById(R.id.img_nextday).performClick();
		assertEquals(day(0), date.getText().toString());
		// A drag of 200 px to the right and only 10 px down counts as a horizontal swipe and moves
		// one day back.
		drag(list, 100, 100, 300, 110);
		assertEquals(day(1), date.getText().toString());
		// Advancing the main looper's clock by 500 ms lets work that was posted with a delay after
		// the swipe run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		waitForInStep(list, () -> rows(list) == 20);
		// The list must have laid out child views before setSelection can scroll it; selecting row
		// 19 puts the last data row on screen, which load-more needs.
		waitFor(() -> list.getChildCount() > 1);
		list.setSelection(19);
		waitFor(() -> list.getLastVisiblePosition() >= 19);
		// Position 20 is just past the 20 data rows, so it is the footer, which is an
		// ILoadingLayout.
		ILoadingLayout footer = (ILoadingLayout) ((HeaderViewListAdapter) list.getAdapter()).getView(20, null, list);
		// Calling the scroll listener by hand with SCROLL_STATE_IDLE does what the end of a real
		// scroll would do with the last row visible, and starts load-more.
		pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(ILoadingLayout.State.REFRESHING, footer.getState());
		// The second page adds 2 rows (20 + 2 = 22), after which the footer reports no more data.
		waitFor(() -> footer.getState() == ILoadingLayout.State.NO_MORE_DATA);
		assertEquals(22, rows(list));
		assertEquals("1003", rowValue(list, 21, "id"));

		page.findViewById(R.id.img_nextday).performClick();
		waitFor(() -> rows(list) == 5);
		date.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -3);
		// Calendar.MONTH is 0-based, which is the form updateDate takes.
		picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> date.getText().toString().equals(day(3)));
		waitFor(() -> rows(list) == 2);
	}

	@Test
	public void openingAnSmsShowsItsTextAndMarksItRead() {
		logIn(false);
		NewListActivity page = startTab("短信", NewListActivity.class);
		ListView list = ((PullToRefreshListView) page.findViewById(R.id.pullToRefreshListView1)).getRefreshableView();
		waitFor(() -> rows(list) == 5);
		// The count comes from the web service itself, so this checks the server's state rather
		// than the screen.
		assertEquals(6, unreadCount());
		// Row 0 is opened for a result with request code 0; Robolectric only records the intent,
		// so the test starts NewContActivity itself with that intent.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		IntentForResult opened = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(0, opened.requestCode);
		NewContActivity text = start(NewContActivity.class, opened.intent);
		TextView content = (TextView) text.findViewById(R.id.newcont_txtcont);
		waitFor(() -> content.getText().toString().contains("阵风可达7级"));
		// The shown date uses slashes, so the dashes in today's date are swapped before the prefix
		// check.
		assertTrue(((TextView) text.findViewById(R.id.newcont_date)).getText().toString().startsWith(day(0).replace('-', '/')));
		// Opening the message marks it read on the server, which drops the unread count by one.
		waitFor(() -> unreadCount() == 5);
		// Handing the result back to the list makes row 0 redraw without its unread marker.
		shadowOf(page).receiveResult(opened.intent, Activity.RESULT_CANCELED, new Intent());
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.newitem_newimg).getVisibility());
	}

	@Test
	public void smsListWithoutNetworkOrServiceSaysSoAndStopsRefreshing() {
		logIn(false);
		setNetworkConnected(false);
		NewListActivity page = startTab("短信", NewListActivity.class);
		PullToRefreshListView pull = (PullToRefreshListView) page.findViewById(R.id.pullToRefreshListView1);
		waitForToast("网络未连接");
		assertFalse(pull.isPullRefreshing());
		setNetworkConnected(true);
		// With the network back but the service stopped, a forced refresh must give the same toast
		// as having no network.
		service.stop();
		// The toasts are cleared so that the next wait cannot match the first toast.
		ShadowToast.reset();
		pull.doPullRefreshing(true, 0);
		waitForToast("网络未连接");
		assertFalse(pull.isPullRefreshing());
		// The count minus the one footer is 0, so no rows were loaded.
		assertEquals(0, pull.getRefreshableView().getAdapter().getCount() - 1);
	}

	@Test
	public void smsTextOfflineOffersAReloadAndAMissingOneSaysSo() {
		setNetworkConnected(false);
		Intent intent = new Intent().putExtra("id", "1001").putExtra("viewstate", "true").putExtra("msgstateid", "0");
		// start runs the activity's creation synchronously, so the offline toast can be checked at
		// once without waiting.
		NewContActivity text = start(NewContActivity.class, intent);
		assertEquals("网络不给力", ShadowToast.getTextOfLatestToast());
		View reload = text.findViewById(R.id.btnreload);
		assertEquals(View.VISIBLE, reload.getVisibility());
		setNetworkConnected(true);
		reload.performClick();
		assertEquals(View.GONE, reload.getVisibility());
		TextView content = (TextView) text.findViewById(R.id.newcont_txtcont);
		waitFor(() -> content.getText().length() > 2);
		assertFalse(content.getText().toString().isEmpty());

		// For id 999, a message the service does not have, the screen shows a failure toast and
		// the latest dialog is no longer showing.
		start(NewContActivity.class, intent.putExtra("id", "999"));
		waitForToast("加载失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
