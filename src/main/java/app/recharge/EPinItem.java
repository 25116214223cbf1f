/*
 * Pairs an e-card type id with its title; both strings are set once by the constructor.
 */
package app.recharge;

/**
 * An e-card type: id and title.
 */
public class EPinItem {
    private String id;
    private String name;

    public EPinItem(String id, String name) {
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
