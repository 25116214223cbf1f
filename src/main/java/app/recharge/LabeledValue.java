/*
 * Holds two strings set in the constructor and exposes them only through getters, with no way to
 * change them afterwards.
 */
package app.recharge;

public class LabeledValue {
    private String first;
    private String second;
    public LabeledValue(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getSecond() {
        return  second;
    }
    public String getFirst() {
        return  first;
    }
}
