/*
 * Pairs a country id with its display name; both strings are set by the constructor and never
 * changed afterwards.
 */
package app.recharge;

/**
 * A prepaid-card country: id and name.
 */
public class CardCountryItem {
    private String id;
    private String name;

    public CardCountryItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
