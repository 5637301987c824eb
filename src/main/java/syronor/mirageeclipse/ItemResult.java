/*
 * Mutable holder for one item's id, count and price text.
 */
package syronor.mirageeclipse;

final class ItemResult {
    public String itemId;
    public int count;
    public String price;

    ItemResult() {
    }
}
