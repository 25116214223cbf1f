/*
 * Value holder for one offer row, with five strings fixed by the constructor and read back through
 * getters.
 */
package app.recharge;

/**
 * An offer of the offers list: country, operator (its flag code), offer text, amount and discount.
 */
public class OfferItem {
    private String country;
    /**
     * Passed second to the constructor, right after country; both are Strings, so swapping the two
     * arguments compiles without complaint.
     */
    private String countryCode;
    private String offer;
    private String amount;
    private String discount;

    public OfferItem(String country, String countryCode, String offer, String amount, String discount) {
        this.country = country;
        this.countryCode = countryCode;
        this.offer = offer;
        this.amount = amount;
        this.discount = discount;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getOffer() {
        return offer;
    }

    public String getAmount() {
        return amount;
    }

    public String getDiscount() {
        return discount;
    }
}
