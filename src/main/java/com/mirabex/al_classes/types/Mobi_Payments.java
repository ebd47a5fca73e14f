/*
 * Payment record. The payment type defaults to Cash and Currency_Id defaults to 0 when they are
 * not set.
 */
package com.mirabex.al_classes.types;

import com.google.gson.annotations.SerializedName;

public class Mobi_Payments {

    /**
     * Gson writes and reads each constant as the string "0" or "1" rather than as its name.
     * getValue returns the same number as an int.
     */
    public static enum PaymentType {
        @SerializedName("0")    Cash(0),
        @SerializedName("1")    Card(1);

        private int value;
        PaymentType(int value) { this.value = value;}
        public int getValue() {return value;}
    }

    public String DocNumber;
    public int Comp_Id;
    public PaymentType PaymentType_Id = PaymentType.Cash;
    public String Date_Doc;
    public double Amount;
    public String Payment_Ident;
    public int Currency_Id = 0;
    public int ComDirection_Id;
    public String Payment_Info;
}
