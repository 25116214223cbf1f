package app.recharge;

/**
 * Wraps one String set at construction and read back through getValue; it has no setter.
 */
public class StringHolder {
    private String value;

    public StringHolder(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
