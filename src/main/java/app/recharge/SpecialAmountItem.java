package app.recharge;

/**
 * A combo-pack row: amount, offer text and cost.
 */
public class SpecialAmountItem {
    private String amount;
    private String offer;
    private String cost;

    /**
     * Amount, offer and cost are kept as given text. Nothing here parses or checks them.
     */
    public SpecialAmountItem(String amount, String offer, String cost) {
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
