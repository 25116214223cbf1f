/*
 * Pairs an operator id with its name; both are set by the constructor and only read afterwards.
 */
package app.recharge;

/**
 * A recharge operator: id and name.
 */
public class OperatorItem {
    private String id;
    private String name;

    public OperatorItem(String id, String name) {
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
