/*
 * Hosts the native game library and offers it Java helpers for ads, dialogs, device data and
 * purchases. Requests post their UI work to the UI thread and return at once, leaving results in
 * fields that getters return; status values use 0 for pending, 1 for done and -1 for failed. Item
 * list results are packed into direct byte buffers of length-prefixed strings. The library is
 * loaded when the class loads.
 */
package syronor.mirageeclipse;

import android.app.NativeActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.os.Vibrator;
import android.view.Window;
import android.view.WindowManager;

import com.Morthis;
import com.asct.notice.AsctNotice;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;

import syronor.adv.AdvView;
import syronor.inappbillingvar3.pac.PaymentCheckerV3;
import syronor.inappbillingvar3.pac.net.BillingCallback;

public class AppActivity extends NativeActivity {
	
	AdvView advView = null;
	boolean advVisible = false;
	/**
	 * Set false when the input dialog opens and true by each of its three listeners, which set
	 * inputDialogText first; read through checkInputDialogClosed and getInputDialogResult.
	 */
	boolean inputDialogClosed;
	String inputDialogText;
	/**
	 * Set true by ItemListRequester and false by PurchaseStarter.
	 */
	boolean loadingItemList;
	/**
	 * Prices by SKU, filled from GET_ITEM_LIST replies; created in onCreate and serialized by
	 * updatePurchaseItemListResult.
	 */
	HashMap<String, ItemResult> itemMap;
	PaymentCheckerV3 paymentChecker;
	String itemListError;
	/**
	 * 0 pending, 1 loaded, -1 failed; reset by ItemListRequester and set by ActivityResultHandler.
	 */
	int itemListStatus;
	BillingCallback itemListCallback;
	String purchaseError;
	/**
	 * Same 0, 1, -1 scheme; the item list buffer is built only when both this and itemListStatus
	 * are 1.
	 */
	int purchaseStatus;
	/**
	 * SHA-256 digest compared by isCrackedApp with the digest of the app's first signing
	 * certificate.
	 */
	private static final byte[] expectedSignatureHash = new byte[] { 23, 82, -32, 54, -117, -72, -40, 15, 39, 9, 1,
			16, -85, 102, -41, 123, -123, 111, -79, -125, -47, -89, -4, -86, -100, 126, 37, -73, -80, 8, -26, 45 };
	/**
	 * SKUs sent in each item list request, joined after the GET_ITEM_LIST marker by
	 * ItemListRequester.
	 */
	static final String[] itemIds = new String[] { "kemcoit00650001", "kemcoit00650002", "kemcoit00650003", "kemcoit00650004" };
	int purchaseResult;
	ByteBuffer purchaseBuffer;
    private ByteBuffer purchaseItemListBuffer;
    private int purchaseItemListResult;
    
	/**
	 * Size of a string as writeString lays it out: a 4-byte length plus its UTF-8 bytes, so abc
	 * gives 7 and a two-byte character counts 2. Null, empty or unencodable input takes only the 4
	 * bytes, matching the 0 length written then.
	 */
	static int getStringByteSize(String input) {
		int length = 4;

		if (input != null && !input.isEmpty()) {
			try {
				byte[] utf8 = input.getBytes("UTF-8");
				length += utf8.length;
			} catch (Exception e) {}
		}
		return length;
	}
	
	/**
	 * Writes a length-prefixed UTF-8 string in the buffer's byte order; null, empty or unencodable
	 * input writes only a 0 length, and a null buffer writes nothing. The buffer needs the room
	 * getStringByteSize reports.
	 */
	static void writeString(ByteBuffer buffer, String input) {
		if (buffer != null) {
			if (input != null && !input.isEmpty()) {
				try {
					byte[] utf8 = input.getBytes("UTF-8");
					buffer.putInt(utf8.length);
					buffer.put(utf8);
				} catch (Exception e) {
					buffer.putInt(0);
				}
			} else {
				buffer.putInt(0);
			}
		}
	}

	/**
	 * Hashes the char string of the first signing certificate with SHA-256; with no signatures an
	 * empty string is hashed, and any exception gives null.
	 */
	private byte[] getSignatureHash() {
    	try {
    		String signatureString = "";
    		PackageInfo packageInfo = Morthis.getPackageInfo(this.getPackageManager(), this.getPackageName(), PackageManager.GET_SIGNATURES);
    		Signature[] signatures = packageInfo.signatures;
    		if (signatures.length > 0) {
    			signatureString = signatures[0].toCharsString();
    		}
    		// Generating SHA-256 hash code
    		MessageDigest md = MessageDigest.getInstance("SHA-256");
    		return md.digest(signatureString.getBytes());
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return null;
    }
    
    private boolean checkInputDialogClosed() {
    	return this.inputDialogClosed;
    }
    
    /**
     * In landscape the ad height counts only when the view may show in landscape and is visible;
     * in portrait it counts whenever an ad view exists. No ad view gives 0.
     */
    private int getAdvViewHeight(boolean isLandscape) {
    	if (this.advView != null) {
    		if (isLandscape) {
    			if (this.advView.showInLandscape && this.advVisible) {
    				return this.advView.height;
    			}
    		} else {
    			return this.advView.height;
    		}
    	}
    	return 0;
    }
    
    /**
     * Reads appID from the manifest meta-data; missing meta-data throws inside the try and gives
     * null.
     */
    private String getAppCode() {
    	try {
    		ApplicationInfo ai = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            Bundle aBundle = ai.metaData;
    		return aBundle.getString("appID");
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return null;
    }
    
    private String getExternalDataPath() {
    	return null;
    }
    
    private String getInputDialogResult() {
    	return this.inputDialogText;
    }
    
    private String getInternalDataPath() {
    	try {
    		return this.getFilesDir().getAbsolutePath();
    	} catch (Exception e) {
    		return null;
    	}
    }
    
    /**
     * Maps the package name's suffix to a store code from 1 to 4 in the order checked, or 0 when
     * none matches.
     */
    private int getMarketType() {
    	String packageName = this.getPackageName();
    	int result = 0;
    	if (packageName.endsWith(".teikoku")) {
    		result = 1;
    	} else if (packageName.endsWith(".ausp")) {
    		result = 2;
    	} else if (packageName.endsWith(".yahoo")) {
    		result = 3;
    	} else if (packageName.endsWith(".amazon")) {
    		result = 4;
    	}
    	return result;
    }
    
    private ByteBuffer getPurchaseBuffer() {
    	return this.purchaseBuffer;
    }
    
    private ByteBuffer getPurchaseItemListBuffer() {
    	return this.purchaseItemListBuffer;
    }
    
    private int getPurchaseItemListResult() {
    	return this.purchaseItemListResult;
    }
    
    private int getPurchaseResult() {
    	return this.purchaseResult;
    }
    
	/**
	 * Returns the package's versionName, or null when the lookup throws.
	 */
	private String getVersionName() {
    	try {
    		PackageInfo packageInfo = Morthis.getPackageInfo(this.getPackageManager(), this.getPackageName(), PackageManager.GET_ACTIVITIES);
    		return packageInfo.versionName;
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return null;
    }

    private void hideAdvView() {
    	runOnUiThread(new AdvViewHideTask(this));
    }
    
	private void initAdvView() {
    	this.runOnUiThread(new AdvViewInitTask(this));
    }
    
    /**
     * True when the certificate digest differs from expectedSignatureHash, including when
     * getSignatureHash returned null.
     */
    private boolean isCrackedApp() {
    	return !Arrays.equals(this.getSignatureHash(), AppActivity.expectedSignatureHash);
    }
    
    /**
     * True only for two model prefixes whose configuration reports navigation as not hidden; any
     * exception counts as false.
     */
    private boolean isNavigationHiddenNo() {
    	try {
	    	return (Build.MODEL.startsWith("R800") || Build.MODEL.startsWith("SO-01D")) &&
	    			(this.getResources().getConfiguration().navigationHidden == Configuration.NAVIGATIONHIDDEN_NO);
    	} catch (Exception e) {
    		return false;
    	}
    }
    
    private void openContactAs(final String inquiryCode) {
    	this.runOnUiThread(new InquiryDialogTask(this, inquiryCode));
    }
    
	/**
	 * The old answer is cleared and the dialog marked open before it is posted, so a poll before
	 * the user answers still reads it as open.
	 */
	private void openInputDialog(String title, String defaultText) {
		this.inputDialogText = null;
		this.inputDialogClosed = false;
		this.runOnUiThread(new InputDialogShower(this, defaultText, title));
	}

	/**
	 * Returns false only when starting the view activity throws; a null uri does nothing and still
	 * returns true.
	 */
	private boolean openUri(String uri) {
    	if (uri != null) {
    		try {
    			this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    		} catch (Exception e) {
    			return false;
    		}
    	}
    	return true;
    }
    
    private void releaseAdvView() {
    	runOnUiThread(new AdvViewHideAndReleaseTask(this));
    }
    
    private void showASCT() {
    	AsctNotice.show(this);
    }
    
    private void showAdvView(int gravity, int showDuration) {
    	this.runOnUiThread(new AdvViewShowTask(this, gravity, showDuration));
    }
    
    /**
     * Result 0 means pending, -1 fails at once when there is no payment checker. The buffer is
     * cleared so an old one is not read.
     */
    private void startPurchase(final String sku) {
    	if (this.paymentChecker != null) {
    		this.purchaseResult = 0;
    		this.purchaseBuffer = null;
    		this.runOnUiThread(new PurchaseStarter(this, sku));
    	} else {
    		this.purchaseResult = -1;
    		this.purchaseBuffer = null;
    	}
    }
    
    /**
     * Needs the payment checker and the item list callback; otherwise it fails at once with -1.
     */
    private void updatePurchaseItemList() {
    	if (this.paymentChecker != null && this.itemListCallback != null) {
    		// Reset on the calling thread, so a poll reads 0 until updatePurchaseItemListResult
    		// runs after both replies.
    		this.purchaseItemListResult = 0;
    		this.purchaseItemListBuffer = null;
    		this.runOnUiThread(new ItemListRequester(this));
    	} else {
    		this.purchaseItemListResult = -1;
    		this.purchaseItemListBuffer = null;
    	}
    }
    
    /**
     * Builds the item list buffer once both replies are in: an item count, then per item the SKU,
     * the price and a 4-byte count, so one item ab priced 10 takes 4 + 6 + 6 + 4 = 20 bytes. While
     * neither status is -1 and one is still 0, nothing changes.
     */
    final void updatePurchaseItemListResult() {
    	if (this.itemListStatus == 1 && this.purchaseStatus == 1) {
    		int itemNum = 0;
    		int bufferSize = 4;
    		for (String key : this.itemMap.keySet()) {
    			bufferSize += getStringByteSize(key);
    			bufferSize += getStringByteSize(this.itemMap.get(key).price);
    			bufferSize += 4;
    			itemNum++;
    		}
    		
    		this.purchaseItemListBuffer = ByteBuffer.allocateDirect(bufferSize);
    		// Set before any write so the counts and length prefixes use the device's byte order
    		// instead of the default big-endian.
    		this.purchaseItemListBuffer.order(ByteOrder.nativeOrder());
    		this.purchaseItemListBuffer.putInt(itemNum);
    		for (String key : this.itemMap.keySet()) {
    			writeString(this.purchaseItemListBuffer, key);
    			writeString(this.purchaseItemListBuffer, this.itemMap.get(key).price);
    			this.purchaseItemListBuffer.putInt(this.itemMap.get(key).count);
    		}
    		this.purchaseItemListResult = 1;
    	} else if (this.itemListStatus == -1) {
    		this.purchaseItemListBuffer = ByteBuffer.allocateDirect(getStringByteSize(this.itemListError));
    		this.purchaseItemListBuffer.order(ByteOrder.nativeOrder());
    		writeString(this.purchaseItemListBuffer, this.itemListError);
    		this.purchaseItemListResult = -1;
    	} else if (this.purchaseStatus == -1) {
    		this.purchaseItemListBuffer = ByteBuffer.allocateDirect(getStringByteSize(this.purchaseError));
    		this.purchaseItemListBuffer.order(ByteOrder.nativeOrder());
    		writeString(this.purchaseItemListBuffer, this.purchaseError);
    		this.purchaseItemListResult = -1;
    	}
    }
    
    /**
     * Seconds become milliseconds, truncated; 0.25 gives 250.
     */
    private void vibrate(float sec) {
    	((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate((long) (sec * 1000));
    }
    
    /**
     * Handles only request code 0, and only once a payment checker exists; the returned intent is
     * processed on the UI thread, and a null intent is reported as NULL.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (this.paymentChecker != null) {
    		switch(requestCode) {
	    		case 0:
	    			if (data != null) {
	    				this.runOnUiThread(new ActivityResultHandler(this, data));
	    			} else {
	    				this.runOnUiThread(new NullResponseHandler(this));
	    			}
	    			break;
	    		default:
	    			break;
    		}
    	}
    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The window is set up before super.onCreate, since requestWindowFeature is only allowed
    	// before the window's content is added.
    	this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	super.onCreate(savedInstanceState);
   		
    	// Each is created only if not already set.
    	if (this.paymentChecker == null) {
    		// The payment checker is set up later by DownloadStartTask on the UI thread, so it may
    		// still be null after onCreate; the purchase methods check for that.
    		this.runOnUiThread(new DownloadStartTask(this));
    	}
    	if (this.itemListCallback == null) {
    		this.itemListCallback = new PurchaseCallback(this, this);
    	}
    	if (this.itemMap == null) {
    		this.itemMap = new HashMap<String, ItemResult>();
    	}
    }
    
    @Override
    protected void onDestroy() {
    	if (this.advView != null) {
    		this.runOnUiThread(new AdvViewReleaseTask(this));
    	}
    	super.onDestroy();
    	// Killing the process after super.onDestroy ends everything in it together with the
    	// activity.
    	Process.killProcess(Process.myPid());
    }
    
    static {
    	// Loaded in the static initializer so the library is in place before any instance is
    	// created.
    	System.loadLibrary("mirageeclipse");
    }
}
