/*
 * Holds one bank payment record, set once by the constructor and read through getters.
 */
package app.recharge;

/**
 * Immutable bank payment row; details and updatedDate are stored but have no getter.
 */
public class TransactionItem {

    /**
     * All values but status are kept as text, so amount and charge are not checked as numbers.
     */
    private String amount;
    private String charge;
    private String details;
    private String updatedDate;
    private String createdDate;
    private String bankName;
    private String accountName;
    private int status;

    /**
     * Seven String parameters come in a row, so swapping two, such as createdDate and updatedDate,
     * compiles and stores them in the wrong fields.
     */
    public TransactionItem(String amount, String charge, String details, String updatedDate, String createdDate, String bankName, String accountName, int status) {
        this.amount = amount;
        this.charge = charge;
        this.details = details;
        this.updatedDate = updatedDate;
        this.createdDate = createdDate;
        this.status = status;
        this.bankName = bankName;
        this.accountName = accountName;
    }

    public String getBankName() {
        return bankName;
    }

    public String getCharge() {
        return charge;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public int getStatus() {
        return status;
    }

    public String getAmount() {
        return amount;
    }

    public String getAccountName() {
        return accountName;
    }
}
