/*
 * Pairs a provider's id with its display name; both strings are fixed by the constructor and only
 * read back through getters.
 */
package app.recharge;

/**
 * A bill provider: id and name.
 */
public class BillProviderItem {
    private String id;
    private String name;

    public BillProviderItem(String id, String name) {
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
