/*
 * Holds one reseller's details, set once by the constructor and read through getters.
 */
package app.recharge;

/**
 * Immutable reseller entry; the constructor order (id, name, balance, mobile, ...) does not
 * match the field order.
 */
public class ResellerItem {

    private String name;
    private String email;
    private String mobile;
    private String id;
    private String balance;
    /**
     * status and rowNumber are ints; every other value, balance included, is kept as text.
     */
    private int status;
    private int rowNumber;

    /**
     * The five leading parameters are all Strings, so swapping two of them compiles without error;
     * call sites must follow this order.
     */
    public ResellerItem(String id, String name, String balance, String mobile, String email, int status, int rowNumber) {
        this.id = id;
        this.name = name;
        this.balance = balance;
        this.mobile = mobile;
        this.email = email;
        this.status = status;
        this.rowNumber = rowNumber;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getMobile() {
        return mobile;
    }

    public int getStatus() {
        return status;
    }

    public int getRowNumber() {
        return rowNumber;
    }

    public String getBalance() {
        return balance;
    }
}
