/*
 * Carries a payment's header values between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor must handle the fields in the same order, because a parcel is read back
 * by position.
 */
package app.payments;

import android.os.Parcel;
import android.os.Parcelable;

public class PaymentParcel implements Parcelable {
    /**
     * A value of -1 marks an unset id when the object is built with the empty constructor.
     */
    public int compId = -1;
    public int comDirectionId = -1;
    public String name;
    public String dateDoc;
    public String docNumber;
    public boolean isSent = false;
    public int paymentTypeId = -1;

    protected PaymentParcel(Parcel in) {
        compId = in.readInt();
        comDirectionId = in.readInt();
        name = in.readString();
        dateDoc = in.readString();
        docNumber = in.readString();
        // The boolean travels as an int, 1 for true and 0 for false. Any nonzero value reads back
        // as true.
        isSent = (in.readInt() != 0);
        paymentTypeId = in.readInt();
    }

    public static final Creator<PaymentParcel> CREATOR = new Creator<PaymentParcel>() {
        @Override
        public PaymentParcel createFromParcel(Parcel in) {
            return new PaymentParcel(in);
        }

        @Override
        public PaymentParcel[] newArray(int size) {
            return new PaymentParcel[size];
        }
    };


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(compId);
        dest.writeInt(comDirectionId);
        dest.writeString(name);
        dest.writeString(dateDoc);
        dest.writeString(docNumber);
        dest.writeInt(isSent ? 1 : 0);
        dest.writeInt(paymentTypeId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public PaymentParcel() {
    }
}
