package filters;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Filter and sort of the request-delivery list: which items are shown (valueIndex, a position in
 * the rdc_filter_values array, 0 = all with free ones first) and the metadata field they are
 * sorted by. The default is everything sorted by Pos_Id ascending.
 */
public class FilterSettings implements Parcelable, Cloneable {
    public int valueIndex = 0;
    public String sortFieldName = "Pos_Id";
    public boolean sortDescending = false;

    public FilterSettings() {
    }

    protected FilterSettings(Parcel in) {
        valueIndex = in.readInt();
        sortFieldName = in.readString();
        sortDescending = in.readByte() != 0;
    }

    @Override
    public FilterSettings clone() throws CloneNotSupportedException {
        return (FilterSettings) super.clone();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(valueIndex);
        dest.writeString(sortFieldName);
        dest.writeByte((byte) (sortDescending ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FilterSettings> CREATOR = new Creator<FilterSettings>() {
        @Override
        public FilterSettings createFromParcel(Parcel in) {
            return new FilterSettings(in);
        }

        @Override
        public FilterSettings[] newArray(int size) {
            return new FilterSettings[size];
        }
    };
}
