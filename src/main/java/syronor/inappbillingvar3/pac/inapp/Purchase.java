/*
 * Plain record of one purchase, as built from signed order data by
 * PurchaseVerifier.verifyPurchases. All fields are public and mutable, and the constructor assigns
 * each argument to the field of the same name.
 */
package syronor.inappbillingvar3.pac.inapp;

/**
 * Represents an in-app billing purchase.
 * 
 */
public final class Purchase {
    public PurchaseState state;//オーダーのステータス
    public String notificationId;
    public String productId;
    public String orderId;
    /**
     * Taken from the order's purchaseTime value as a long.
     */
    public long purchaseTime;
    public String developerPayload;

    public Purchase(PurchaseState aState, String aNotificationId,  String aProductId,
            String aOrderId, long aPurchaseTime, String aDeveloperPayload) {
        state = aState;
        notificationId = aNotificationId;
        productId = aProductId;
        orderId = aOrderId;
        purchaseTime = aPurchaseTime;
        developerPayload = aDeveloperPayload;
    }
}
