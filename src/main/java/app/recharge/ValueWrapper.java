/*
 * Holds one string given at construction; no setter changes it.
 */
package app.recharge;

public class ValueWrapper {
    private String value;
    public ValueWrapper(String value) {
        this.value = value;
    }
    public String getValue() {
        return value;
    }
}
