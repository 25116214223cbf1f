/*
 * Value holder for one offer row: six strings set by the constructor, none of which is changed
 * later.
 */
package app.recharge;

/**
 * A drive-offer row: amount, offer text, cost, discount and its validity dates.
 */
public class DriveOfferItem {
    private String amount;
    private String offer;
    private String cost;
    /**
     * discount is stored as text exactly as given, with no numeric check.
     */
    private String discount;
    /**
     * The validity dates are plain strings; nothing here parses them or checks that fromDate comes
     * before toDate, so any comparison is up to the caller.
     */
    private String fromDate;
    private String toDate;

    public DriveOfferItem(String amount, String offer, String cost, String discount, String fromDate, String toDate) {
        this.amount = amount;
        this.offer = offer;
        this.cost = cost;
        this.discount = discount;
        this.fromDate = fromDate;
        this.toDate = toDate;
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

    public String getDiscount() {
        return discount;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }
}
