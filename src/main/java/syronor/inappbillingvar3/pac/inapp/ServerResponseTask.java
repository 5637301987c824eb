/*
 * Takes the server's item list response and parses it into the activity's consumableSource. A
 * non-empty list consumes owned items, and in state 2 also checks unlocked items; an empty list
 * moves the activity to its next step.
 */
package syronor.inappbillingvar3.pac.inapp;

import android.content.Context;

import syronor.inappbillingvar3.pac.net.HttpTask;

final class ServerResponseTask extends HttpTask {

	final InventoryLoadListener parentListener;
	
	ServerResponseTask(InventoryLoadListener parentListener, Context context, String url) {
		super(context, url, false);
		this.parentListener = parentListener;
	}
	
	@Override
	public final void onResult(String result) {
		this.parentListener.activity.consumableSource = new Inventory(result);
		if (!this.parentListener.activity.consumableSource.isEmpty()) {
			syronorBillingV3Act.consumeOwnedItems(this.parentListener.activity);
			if (this.parentListener.activity.state == 2) {
				syronorBillingV3Act.checkUnlockedItems(this.parentListener.activity);
			}
		} else {
			this.parentListener.activity.runStep();
		}
	}

}
