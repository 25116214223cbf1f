/*
 * Pairs an operator id with its display name, both fixed at construction and exposed only through
 * getters.
 */
package app.recharge;

/**
 * A prepaid-card operator: id and name.
 */
public class CardOperatorItem2 {
    private String id;
    private String name;

    public CardOperatorItem2(String id, String name) {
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
