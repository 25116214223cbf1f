/*
 * Value holder for one payment destination: five strings are given to the constructor and returned
 * unchanged by getters, and there are no setters.
 */
package app.recharge;

/**
 * A company bank account that payments can be sent to.
 */
public class BankAccount {
    private String name;
    private String accountNumber;
    private String bankName;
    /**
     * The charge is kept as received text; any arithmetic on it needs the caller to parse it
     * first.
     */
    private String charge;
    private String shortName;

    public BankAccount(String name, String accountNumber, String bankName, String charge, String shortName) {
        this.name = name;
        this.accountNumber = accountNumber;
        this.bankName = bankName;
        this.charge = charge;
        this.shortName = shortName;
    }

    public String getName() {
        return name;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getBankName() {
        return bankName;
    }

    public String getCharge() {
        return charge;
    }

    public String getShortName() {
        return shortName;
    }
}
