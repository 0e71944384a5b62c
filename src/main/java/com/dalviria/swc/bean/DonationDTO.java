/*
 * Holds one donation record as plain fields with a getter and setter for each, doing no validation
 * or conversion. Identifiers, names, code, remarks and amount are kept as strings, while
 * remaining_amount, balance_amount and paid_amount are ints, so those three read as 0 until set
 * and can never hold null.
 */
package com.dalviria.swc.bean;

public class DonationDTO {

    /**
     * Two separate identifier strings are kept, donation_id and donation_myID; neither setter ties
     * one to the other, so callers must set each one they need.
     */
    private String donation_id;
    private String donation_myID;
    private String code;
    private String donor_id;
    private String package_id;
    /**
     * Kept as text, so any arithmetic against the int amounts below needs the caller to parse it
     * first; whatever string is passed in, null included, is stored as given.
     */
    private String amount;
    /**
     * Primitive int, so an unset value and a real zero look the same to getRemaining_amount.
     */
    private int remaining_amount;
    private String receiver_id;
    private String volunteer_id;
    /**
     * Names sit beside their ids in the same object; nothing here keeps a name in step when its id
     * changes.
     */
    private String receiver_name;
    private String volunteer_name;
    private String remarks;
    private String package_name;
    private int balance_amount;
    private int paid_amount;

    public String getDonation_id() {
        return donation_id;
    }

    public void setDonation_id(String donation_id) {
        this.donation_id = donation_id;
    }

    public String getDonation_myID() {
        return donation_myID;
    }

    public void setDonation_myID(String donation_myID) {
        this.donation_myID = donation_myID;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDonor_id() {
        return donor_id;
    }

    public void setDonor_id(String donor_id) {
        this.donor_id = donor_id;
    }

    public String getPackage_id() {
        return package_id;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getRemaining_amount() {
        return remaining_amount;
    }

    public void setRemaining_amount(int remaining_amount) {
        this.remaining_amount = remaining_amount;
    }

    public String getReceiver_id() {
        return receiver_id;
    }

    public void setReceiver_id(String receiver_id) {
        this.receiver_id = receiver_id;
    }

    public String getVolunteer_id() {
        return volunteer_id;
    }

    public void setVolunteer_id(String volunteer_id) {
        this.volunteer_id = volunteer_id;
    }

    public String getReceiver_name() {
        return receiver_name;
    }

    public void setReceiver_name(String receiver_name) {
        this.receiver_name = receiver_name;
    }

    public String getVolunteer_name() {
        return volunteer_name;
    }

    public void setVolunteer_name(String volunteer_name) {
        this.volunteer_name = volunteer_name;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public int getBalance_amount() {
        return balance_amount;
    }

    public void setBalance_amount(int balance_amount) {
        this.balance_amount = balance_amount;
    }

    public int getPaid_amount() {
        return paid_amount;
    }

    public void setPaid_amount(int paid_amount) {
        this.paid_amount = paid_amount;
    }
}
