/*
 * Receives the outcome of the payment check started by DownloadStartTask and records it on the
 * owning AppActivity as a result code, plus a direct buffer with details where there are any.
 * Completion sets the code to 2, failure sets 1 with an int error code, and an error sets -1 with
 * the message.
 */
package syronor.mirageeclipse;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import syronor.inappbillingvar3.pac.PaymentCheckerV3;

final class DownloadCallback extends PaymentCheckerV3 {
    final DownloadStartTask owner;

    DownloadCallback(DownloadStartTask owner, Activity activity, String data) {
        super(activity, data);
        this.owner = owner;
    }

    @Override
    public final void onComplete() {
        this.owner.activity.purchaseResult = 2;
    }

    @Override
    public final void onError(String message) {
        // An error during item-list loading goes to the item-list fields and returns early, so
        // purchaseResult keeps its earlier value.
        if (this.owner.activity.loadingItemList) {
            this.owner.activity.itemListStatus = -1;
            this.owner.activity.itemListError = message;
            this.owner.activity.updatePurchaseItemListResult();
            return;
        }
        // Pass the message to native code through a direct buffer
        int offset = AppActivity.getStringByteSize(message);
        // The buffer is sized by getStringByteSize so that writeString fills it exactly.
        this.owner.activity.purchaseBuffer = ByteBuffer.allocateDirect(offset);
        this.owner.activity.purchaseBuffer.order(ByteOrder.nativeOrder());
        AppActivity.writeString(this.owner.activity.purchaseBuffer, message);
        this.owner.activity.purchaseResult = -1;
    }

    @Override
    public final void onFailure(int errorCode, String data) {
        // The data is saved under DLDATA for DownloadStartTask to read back, and commit writes it
        // before the result code is set.
        SharedPreferences.Editor editor = this.owner.activity.getSharedPreferences(this.owner.activity.getPackageName(), Context.MODE_PRIVATE).edit();
        editor.putString("DLDATA", data);
        editor.commit();
        // Four bytes hold exactly one int error code in native order.
        this.owner.activity.purchaseBuffer = ByteBuffer.allocateDirect(4);
        this.owner.activity.purchaseBuffer.order(ByteOrder.nativeOrder());
        this.owner.activity.purchaseBuffer.putInt(errorCode);
        this.owner.activity.purchaseResult = 1;
    }
}
