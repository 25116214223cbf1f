package app.recharge;

/**
 * A ticket provider: id and name.
 */
public class TicketProviderItem {
    private String id;
    private String name;

    /**
     * Both values are kept as given, null included, and no method here changes them afterwards.
     */
    public TicketProviderItem(String id, String name) {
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
