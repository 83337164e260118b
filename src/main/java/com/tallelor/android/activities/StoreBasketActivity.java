package com.tallelor.android.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tallelor.android.Settings;
import com.tallelor.android.adapters.HubBasketAdapter;
import com.tallelor.android.hub.Hub;
import com.tallelor.android.hub.HubCheckoutStatusTask;
import com.tallelor.android.hub.HubCheckoutTask;
import com.tallelor.android.util.DialogFactory;
import com.tallelor.hub.media.OrderInfo;
import com.tallelor.rrsheth.R;

/**
 * The basket tab: the books chosen in the store, with their total, and their checkout: the order
 * is paid on the shop's payment page (CheckoutActivity), whose outcome goes back to the shop.
 */
public class StoreBasketActivity extends ListActivity {

	private static StoreBasketActivity instance;
	/** The order whose payment page is open. */
	private OrderInfo order;

	public static StoreBasketActivity getInstance() {
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.storebasket);

		// the slide menu on phones, the tab bar on tablets
		View disclose = findViewById(R.id.disclosebtn);
		// Tablets keep the tab bar visible, so the menu button is hidden there.
		disclose.setVisibility(Settings.IS_TABLET ? View.GONE : View.VISIBLE);
		disclose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TabControllerActivity.getInstance().menuButtonPressed();
			}
		});
		findViewById(R.id.checkout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				checkout();
			}
		});
	}

	/** An order needs a store login; without one the login screen opens. */
	private void checkout() {
		// An empty basket starts nothing and shows no message.
		if (Hub.getBasket().getBasketSize() == 0)
			return;
		// Without a session it shows the notice and opens the login screen. The checkout is not
		// retried afterwards; the user taps again.
		if (!Hub.canHaveSession()) {
			DialogFactory.showInfo(this, getString(R.string.app_name), getString(R.string.need_login));
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		DialogFactory.showProgressDialog(this, getString(R.string.app_name), getString(R.string.fetching));
		new HubCheckoutTask().execute();
	}

	/** Opens the order's payment page, or tells that the shop took no order. */
	public void doneWithCheckout(OrderInfo order) {
		DialogFactory.dismissProgressDialog();
		if (order == null) {
			DialogFactory.showInfo(this, getString(R.string.app_name), getString(R.string.check_out_error));
			return;
		}
		// Kept for onActivityResult, which ignores any result that arrives while no order is kept.
		this.order = order;
		Intent intent = new Intent(this, CheckoutActivity.class).putExtra(CheckoutActivity.URL, order.getPayment().toString());
		startActivityForResult(intent, CheckoutActivity.REQUEST);
	}

	/**
	 * The payment page's outcome, e.g. "dgb4a:hub:COMPLETED;id=7" or "urn:paypal:success:7", is
	 * reported to the shop; the books come with the purchases once the shop has the payment.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the payment page's own result with a kept order is handled; anything else,
		// including back without a result, is dropped.
		if (requestCode != CheckoutActivity.REQUEST || resultCode != CheckoutActivity.RESULT || order == null)
			return;
		String result = data.getStringExtra(CheckoutActivity.CHECKOUT_RESULT);
		// The raw result goes to the shop whatever it says, before the local message is chosen.
		new HubCheckoutStatusTask().execute(order, result);
		int message = R.string.checkout_error;
		// Matched by substring, so "dgb4a:hub:PENDING" gives the pending message and anything
		// unmatched the generic error. Only a paid order empties the basket, so pending or
		// cancelled books stay for another try.
		if (result.contains(":COMPLETED") || result.contains(":success:")) {
			Hub.getBasket().empty();
			message = R.string.checkout_success;
		} else if (result.contains(":PENDING")) {
			message = R.string.checkout_pending;
		} else if (result.contains(":CANCELED") || result.contains(":cancel:")) {
			message = R.string.checkout_cancel;
		}
		DialogFactory.showInfo(this, getString(R.string.app_name), getString(message));
	}

	/** The store changes the basket while this tab is away, so it is listed afresh on each show. */
	@Override
	protected void onResume() {
		super.onResume();
		// A new adapter on every resume, so the total is always computed from the basket as it is
		// now.
		HubBasketAdapter adapter = new HubBasketAdapter(this, Hub.getBasket().products());
		setListAdapter(adapter);
		((TextView) findViewById(R.id.total)).setText(adapter.getTotal());
	}
}
