/*
 * Holds one amount as text, set in the constructor and read back by getValue.
 */
package app.recharge;

public class AmountItem {

    private String value;

    public AmountItem(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
