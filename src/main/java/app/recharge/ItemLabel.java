/*
 * Holds one label string, given at construction and read back through getText.
 */
package app.recharge;

public class ItemLabel{
    private String text;
    public ItemLabel(String text) {
        this.text = text;

    }
    public String getText() {
        return text;
    }
}
