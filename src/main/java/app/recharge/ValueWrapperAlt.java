/*
 * Same shape as ValueWrapper: one string fixed by the constructor.
 */
package app.recharge;

public class ValueWrapperAlt {
    private String value;
    public ValueWrapperAlt(String value) {
        this.value = value;
    }
    public String getValue() {
        return value;
    }
}
