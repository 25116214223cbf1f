/*
 * Pairs a country id with its name; neither string changes after the constructor sets it.
 */
package app.recharge;

/**
 * A recharge country: id and name.
 */
public class CountryItem {
    private String id;
    private String name;

    public CountryItem(String id, String name) {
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
