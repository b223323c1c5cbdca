// Stand-in for the outside core SDK (written from this library's callers).
package com.payu.commonmodelssdk.model.response;

import android.os.Parcel;
import android.os.Parcelable;

/** A transaction, or a dispute raised on one (query fields). */
public class PayUTransactionHistory implements Parcelable {
    private String tranid;
    private String amount;
    private String status;
    private String dateTime;
    private String debitAccount;
    private String debitBankName;
    private String debitVpa;
    private String disputeRc;
    private String queryStatus;
    private String querydate;
    private String queryid;

    public PayUTransactionHistory(String tranid, String amount, String status, String dateTime, String debitAccount, String debitBankName, String debitVpa, String disputeRc, String queryStatus, String querydate, String queryid) {
        this.tranid = tranid;
        this.amount = amount;
        this.status = status;
        this.dateTime = dateTime;
        this.debitAccount = debitAccount;
        this.debitBankName = debitBankName;
        this.debitVpa = debitVpa;
        this.disputeRc = disputeRc;
        this.queryStatus = queryStatus;
        this.querydate = querydate;
        this.queryid = queryid;
    }

    protected PayUTransactionHistory(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    public String getTranid() { return tranid; }
    public void setTranid(String tranid) { this.tranid = tranid; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getDateTime() { return dateTime; }
    public void setDateTime(String dateTime) { this.dateTime = dateTime; }
    public String getDebitAccount() { return debitAccount; }
    public void setDebitAccount(String debitAccount) { this.debitAccount = debitAccount; }
    public String getDebitBankName() { return debitBankName; }
    public void setDebitBankName(String debitBankName) { this.debitBankName = debitBankName; }
    public String getDebitVpa() { return debitVpa; }
    public void setDebitVpa(String debitVpa) { this.debitVpa = debitVpa; }
    public String getDisputeRc() { return disputeRc; }
    public void setDisputeRc(String disputeRc) { this.disputeRc = disputeRc; }
    public String getQueryStatus() { return queryStatus; }
    public void setQueryStatus(String queryStatus) { this.queryStatus = queryStatus; }
    public String getQuerydate() { return querydate; }
    public void setQuerydate(String querydate) { this.querydate = querydate; }
    public String getQueryid() { return queryid; }
    public void setQueryid(String queryid) { this.queryid = queryid; }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tranid);
        dest.writeString(amount);
        dest.writeString(status);
        dest.writeString(dateTime);
        dest.writeString(debitAccount);
        dest.writeString(debitBankName);
        dest.writeString(debitVpa);
        dest.writeString(disputeRc);
        dest.writeString(queryStatus);
        dest.writeString(querydate);
        dest.writeString(queryid);
    }

    public static final Creator<PayUTransactionHistory> CREATOR = new Creator<PayUTransactionHistory>() {
        @Override public PayUTransactionHistory createFromParcel(Parcel in) { return new PayUTransactionHistory(in); }
        @Override public PayUTransactionHistory[] newArray(int size) { return new PayUTransactionHistory[size]; }
    };
}
