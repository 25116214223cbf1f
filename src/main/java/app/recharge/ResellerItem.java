package app.recharge;

/**
 * Immutable reseller entry; the constructor order (code, name, label, provider, ...) does not
 * match the field order.
 */
public class ResellerItem {

    private String name;
    private String description;
    private String provider;
    private String code;
    private String label;
    private int rank;
    private int amount;

    public ResellerItem(String code, String name, String label, String provider, String description, int rank, int amount) {
        this.code = code;
        this.name = name;
        this.label = label;
        this.provider = provider;
        this.description = description;
        this.rank = rank;
        this.amount = amount;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getCode() {
        return code;
    }

    public String getProvider() {
        return provider;
    }

    public int getRank() {
        return rank;
    }

    public int getAmount() {
        return amount;
    }

    public String getLabel() {
        return label;
    }
}
