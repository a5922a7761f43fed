/*
 * Covers the pack catalogue on the customise tab, a pack's detail and sample message, my orders,
 * the shopping cart, and order submission, all fed by the SMS service. Lists fill on app threads
 * and reach their ListView through the main looper. Tests wait for them with waitFor, or with
 * waitForInStep where rows may change between looper runs, since that also asserts the list saw
 * each change. Starting a screen inside synchronized (service) holds the service's lock, so the
 * screen's loads stay pending until the block ends.
 */
package com.selmetix.selmetixMsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selmetix.selmetixMsg.webservice.WebService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PackTest extends AppTestBase {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static View row(ListView list, int position) {
		// Passing no view to reuse makes the adapter build a row from its current data rather than
		// one the list has on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private static void click(ListView list, int position) {
		// The position is passed as the id too.
		list.performItemClick(row(list, position), position, position);
	}

	private static String started(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Gives for example ".SmsPackContActivity:302", ends in ":null" when no id extra was sent,
		// and is null when nothing was started.
		return intent == null ? null : intent.getComponent().getShortClassName() + ":" + intent.getStringExtra("id");
	}

	@Test
	public void catalogueListsACategorysPacksAndSubscribingPutsOneInTheCart() {
		logIn(false);
		SmsCustomizeActivity page = startTab("订制", SmsCustomizeActivity.class);
		LinearLayout categories = (LinearLayout) page.findViewById(R.id.linearLayoutMenu);
		ListView packs = (ListView) page.findViewById(R.id.listViewSmsPack);
		// The category strip and the first category's packs arrive separately, so both counts are
		// awaited together.
		waitFor(() -> categories.getChildCount() == 3 && packs.getAdapter().getCount() == 3);
		assertEquals("天气", ((TextView) categories.getChildAt(0)).getText().toString());
		assertEquals("北京天气", text(row(packs, 1), R.id.packName));
		assertEquals("￥12.1", text(row(packs, 1), R.id.packPrice));
		assertEquals("已订阅", text(row(packs, 2), R.id.packIsDy));
		// Subscribe is pressed on a row view built here, and that same view then shows the
		// subscribed text, so the click updates the row it belongs to.
		View beijing = row(packs, 1);
		assertEquals("", text(beijing, R.id.packIsDy));
		beijing.findViewById(R.id.packIsDy).performClick();
		waitForToast("订阅成功，套餐已加入购物车");
		assertEquals("已订阅", text(beijing, R.id.packIsDy));
		// Row 0 starts nothing, while row 1 opens pack 302.
		click(packs, 0);
		assertNull(started(page));
		click(packs, 1);
		assertEquals(".SmsPackContActivity:302", started(page));
		categories.getChildAt(1).performClick();
		// Changing category replaces the adapter's rows while loads run, hence waitForInStep.
		waitForInStep(packs, () -> packs.getAdapter().getCount() == 2);
		assertEquals("航班动态", text(row(packs, 1), R.id.packName));
		// The cart icon does nothing unless the customise tab is current; on that tab it opens the
		// cart with no id.
		MainTabActivity.imageViewshop.performClick();
		assertNull(started(page));
		MainTabActivity.tabHost.setCurrentTab(2);
		MainTabActivity.imageViewshop.performClick();
		assertEquals(".SmsPackShopCartActivity:null", started(page));
	}

	@Test
	public void catalogueKeepsItsRowsUntilTheReloadAfterTheCartEnds() throws Exception {
		logIn(false);
		SmsCustomizeActivity page = startTab("订制", SmsCustomizeActivity.class);
		waitFor(() -> ((ListView) page.findViewById(R.id.listViewSmsPack)).getAdapter().getCount() == 3);
		MainTabActivity.tabHost.setCurrentTab(2);
		MainTabActivity.imageViewshop.performClick();
		// Returning RESULT_OK from the cart sets off the reload. With the main looper not run
		// afterwards, the list must still hold its old rows.
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		// Long past the reload's 200 ms sleep and the service's reply, with the main looper held.
		Thread.sleep(1000);
		click((ListView) page.findViewById(R.id.listViewSmsPack), 1);
		assertEquals(".SmsPackContActivity:302", started(page));
	}

	@Test
	public void catalogueWithoutNetworkOffersAReload() {
		setNetworkConnected(false);
		SmsCustomizeActivity page = startTab("订制", SmsCustomizeActivity.class);
		View reload = page.findViewById(R.id.tvsmspackreload);
		assertEquals(View.VISIBLE, reload.getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.relativesmspack).getVisibility());
		setNetworkConnected(true);
		reload.performClick();
		LinearLayout categories = (LinearLayout) page.findViewById(R.id.linearLayoutMenu);
		waitFor(() -> categories.getChildCount() == 3);
	}

	@Test
	public void packDetailListsRowsUnderTheHeaderAndOpensASample() {
		SmsPackContActivity detail;
		synchronized (service) {
			// Holding the lock lets waitForInStep watch the header row and the detail rows arrive
			// one step at a time.
			detail = start(SmsPackContActivity.class, new Intent().putExtra("id", "302"));
		}
		ListView rows = (ListView) detail.findViewById(R.id.listViewSmsPackCont);
		waitForInStep(rows, () -> rows.getAdapter().getCount() == 3);
		assertEquals("地区", text(row(rows, 0), R.id.packAreaName));
		assertEquals("北京延庆", text(row(rows, 2), R.id.packAreaName));
		assertEquals("每天1条", text(row(rows, 2), R.id.packcontFrequency));
		// Row 2 opens sample message 9002, whose text loads asynchronously into the sample screen.
		click(rows, 2);
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals("9002", intent.getStringExtra("id"));
		NewContActivity sample = start(NewContActivity.class, intent);
		TextView content = (TextView) sample.findViewById(R.id.newcont_txtcont);
		waitFor(() -> content.getText().toString().contains("延庆今天多云"));
	}

	@Test
	public void myOrdersListTheOrderedPacksAndOpenTheirDetail() {
		logIn(false);
		SmsCustomizeActivity page;
		synchronized (service) {
			page = startTab("订制", SmsCustomizeActivity.class);
		}
		ListView orders = (ListView) page.findViewById(R.id.listViewdzsms);
		waitForInStep(orders, () -> orders.getAdapter().getCount() == 1);
		assertEquals("航班动态", text(row(orders, 0), R.id.tvdealPackName));
		click(orders, 0);
		// An order row opens the ordered pack's detail, here pack 305.
		assertEquals(".SmsPackContActivity:305", started(page));
	}

	@Test
	public void cartTicksAllThenKeepsTotalAndSelectAllInStepAndDeletesAfterConfirming() {
		logIn(false);
		// Subscribes a second pack straight through WebService, so the cart opens with two rows.
		WebService.GetJsonInfoFromWeb("GetInsertDYSms", new String[] { "smsid", "typeid", "isdyall", "pass" },
				new Object[] { "1", "5102", "0", "YOUR_SERVICE_PASS" });
		SmsPackShopCartActivity cart;
		synchronized (service) {
			cart = start(SmsPackShopCartActivity.class, new Intent());
		}
		ListView list = (ListView) cart.findViewById(R.id.listViewSmsPackShopCart);
		CheckBox all = (CheckBox) cart.findViewById(R.id.chkshopcartAll);
		TextView money = (TextView) cart.findViewById(R.id.txtallMoney);
		waitForInStep(list, () -> all.isChecked());
		// The list's child views are awaited separately from the adapter, because layout lags
		// behind the data.
		waitFor(() -> list.getChildCount() == 2);
		// Both rows ticked: 10.0 + 12.1 = 22.1.
		assertEquals("总计:￥22.1", money.getText().toString());
		View first = list.getChildAt(0).findViewById(R.id.shopcartChk);
		// Unticking row 0 (10.0) leaves 12.1 and clears select-all. Ticking it again restores
		// select-all.
		first.performClick();
		assertEquals("总计:￥12.1", money.getText().toString());
		assertFalse(all.isChecked());
		first.performClick();
		assertTrue(all.isChecked());
		// Turning select-all off unticks every row, giving 0.0, and buy then refuses with nothing
		// chosen.
		all.performClick();
		assertEquals("总计:￥0.0", money.getText().toString());
		cart.findViewById(R.id.btnbuy).performClick();
		assertEquals("请选择要结算的短信套餐", ShadowToast.getTextOfLatestToast());
		// Waits until row 1's box shows the cleared state, so the next click ticks it.
		waitFor(() -> !((CheckBox) list.getChildAt(1).findViewById(R.id.shopcartChk)).isChecked());
		list.getChildAt(1).findViewById(R.id.shopcartChk).performClick();
		cart.findViewById(R.id.btnbuy).performClick();
		Intent checkout = shadowOf(cart).getNextStartedActivity();
		// Checkout carries the chosen pack's type id and name.
		assertEquals("5102", checkout.getStringExtra("packtypeid"));
		assertEquals("北京天气", checkout.getStringExtra("packname"));
		// After the dialog is confirmed, delete removes the ticked pack, leaving the other one.
		cart.findViewById(R.id.btndelshopcart).performClick();
		clickDialogButton(R.id.dialog_ok);
		waitForInStep(list, () -> list.getAdapter().getCount() == 1);
		assertEquals("上海天气", text(row(list, 0), R.id.shopCartName));
	}

	@Test
	public void submittingTheCheckedOutPacksRecordsAnOrderShownInMyOrders() {
		logIn(false);
		SmsPackShopCartActivity cart = start(SmsPackShopCartActivity.class, new Intent());
		CheckBox all = (CheckBox) cart.findViewById(R.id.chkshopcartAll);
		// This cart holds only the one pack, which loads ticked, so buy checks it out at 10.0.
		waitFor(() -> all.isChecked());
		cart.findViewById(R.id.btnbuy).performClick();
		Intent checkout = shadowOf(cart).getNextStartedActivity();
		SmsSubmitOrderActivity order = start(SmsSubmitOrderActivity.class, checkout);
		ListView packs = (ListView) order.findViewById(R.id.listViewSubmitOrder);
		assertEquals("上海天气", text(row(packs, 0), android.R.id.text1));
		assertEquals("总计:￥10.0", ((TextView) order.findViewById(R.id.txtOrderMoney)).getText().toString());
		order.findViewById(R.id.btnsubmitorder).performClick();
		// Submitting finishes the screen and records the order, so my orders grows to two rows
		// with the new one last.
		waitForToast("订单提交成功");
		assertTrue(order.isFinishing());
		SmsCustomizeActivity page = startTab("订制", SmsCustomizeActivity.class);
		ListView orders = (ListView) page.findViewById(R.id.listViewdzsms);
		waitFor(() -> orders.getAdapter().getCount() == 2);
		assertEquals("上海天气", text(row(orders, 1), R.id.tvdealPackName));

		// The same checkout submitted again is refused by the service. Without network it stops at
		// the connection toast.
		SmsSubmitOrderActivity again = start(SmsSubmitOrderActivity.class, checkout);
		again.findViewById(R.id.btnsubmitorder).performClick();
		waitForToast("订单提交失败");
		setNetworkConnected(false);
		again.findViewById(R.id.btnsubmitorder).performClick();
		assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
	}
}
