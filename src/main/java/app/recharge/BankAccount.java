package app.recharge;

/**
 * A company bank account that payments can be sent to.
 */
public class BankAccount {
    private String name;
    private String accountNumber;
    private String bankName;
    private String charge;
    private String ifsc;

    public BankAccount(String name, String accountNumber, String bankName, String charge, String ifsc) {
        this.name = name;
        this.accountNumber = accountNumber;
        this.bankName = bankName;
        this.charge = charge;
        this.ifsc = ifsc;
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

    public String getIfsc() {
        return ifsc;
    }
}
