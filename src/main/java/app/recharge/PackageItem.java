/*
 * Value holder whose constructor takes amount, offer and cost as strings, in that order; the
 * getters hand them back unchanged and nothing modifies them.
 */
package app.recharge;

/**
 * A data-pack row: amount, offer text and cost.
 */
public class PackageItem {
    private String amount;
    private String offer;
    private String cost;

    public PackageItem(String amount, String offer, String cost) {
        this.amount = amount;
        this.offer = offer;
        this.cost = cost;
    }

    public String getAmount() {
        return amount;
    }

    public String getOffer() {
        return offer;
    }

    public String getCost() {
        return cost;
    }
}
