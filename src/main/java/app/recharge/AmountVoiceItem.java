/*
 * Value holder whose constructor takes amount, offer and cost as strings, in that order; the
 * getters return them as given and no method changes them afterwards.
 */
package app.recharge;

/**
 * A minute-pack row: amount, offer text and cost.
 */
public class AmountVoiceItem {
    private String amount;
    private String offer;
    private String cost;

    public AmountVoiceItem(String amount, String offer, String cost) {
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
