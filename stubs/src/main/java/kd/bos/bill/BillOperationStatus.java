// Stand-in for the platform: a bill form's status.
package kd.bos.bill;

public enum BillOperationStatus {
    ADDNEW, EDIT, VIEW;

    public int getValue() {
        return ordinal();
    }
}
