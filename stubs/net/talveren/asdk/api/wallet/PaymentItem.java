/* Stand-in for the platform SDK's payment item. */
package net.talveren.asdk.api.wallet;

public class PaymentItem {
    final String itemId, itemName;
    final double unitPrice;
    final int quantity;

    public PaymentItem(String itemId, String itemName, double unitPrice, int quantity) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.unitPrice = unitPrice;
        this.quantity = quantity;
    }
}
