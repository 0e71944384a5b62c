/*
 * A donation's detail as Gson reads it: the package price and the donor's balance as text, plus
 * one MonthDTO per month. Field names match the JSON keys, and a missing key leaves its field
 * null.
 */
package com.dalviria.swc.bean;

import java.util.List;

public class DonationDetailDTO {

    private String package_price;
    private String balance;
    /**
     * Null rather than empty when the reply has no results key.
     */
    private List<MonthDTO> results;

    public String getPackage_price() {
        return package_price;
    }

    public String getBalance() {
        return balance;
    }

    public List<MonthDTO> getResults() {
        return results;
    }

    public static class MonthDTO {

        private String month;
        private String receiver_id;
        private String receiver_firstname;
        private String receiver_lastname;
        private String delivery_date;
        /**
         * Like every other amount here it is kept as a string, so any number formatting is left to
         * the code that shows it.
         */
        private String price;
        private String status;

        public String getMonth() {
            return month;
        }

        public String getReceiver_id() {
            return receiver_id;
        }

        public String getReceiver_firstname() {
            return receiver_firstname;
        }

        public String getReceiver_lastname() {
            return receiver_lastname;
        }

        public String getDelivery_date() {
            return delivery_date;
        }

        public String getPrice() {
            return price;
        }

        public String getStatus() {
            return status;
        }
    }
}
