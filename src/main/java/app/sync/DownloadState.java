/*
 * Holds one sync record's metadata, with typeIndex selecting a SyncType by ordinal, and lets it
 * travel between Android components as a Parcelable. needsSync, isReferenceRecord and
 * isTransactionRecord classify a record by that type, each indexing SyncType.values() directly.
 * formatTimestamp shows a time as hour and minute for today, or as date and time for any other
 * day. The order in which writeToParcel writes fields must match, field by field, the order the
 * Parcel constructor reads them.
 */
package app.sync;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DownloadState implements Parcelable {

  /**
   * Constants are looked up by ordinal from typeIndex, so inserting or reordering them changes the
   * meaning of stored and parcelled indexes.
   */
  public static enum SyncType {
    Orders,
    Tasks,
    TaskImages,
    EditComps,
    GadgetState,
    Payments,
    Photos,
    Visited,
    DeliveryProducts,
    SaleAnalytics,
    MobiCompsComDirections,
    MobiComps,
    MobiProducts,
    MobiDebts,
    MobiPayments,
    CompCoords,
    RequestDeliveryComps,
    ValriVo_Send,
    ProductPhotos,
    ProductPrices,
    Currencies,
    ValriVo_Rec,
    OrderParams_ComDirections,
    OrderParams_OrderProperty1,
    OrderParams_OrderProperty2,
    OrderParams_OrderProperty3,
    OrderParams_OrderTypes,
    OrderParams_OrderTypes_Values,
    OrderParams_PriceLists
  }

  public int typeIndex;
  public long createdAt;
  public long updatedAt;
  public int state;
  public int localId;
  public int remoteId;
  public int parentId;
  public int version;
  /**
   * The public constructor does not set this field, so it starts at 0 there; parcelling carries it
   * across.
   */
  public int pendingCount;
  public String label;

  /**
   * Both patterns are built once at class load with the default locale and time zone.
   */
  static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");
  static SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("dd.MM.yy HH:mm");

  public DownloadState(int typeIndex, long createdAt, long updatedAt, int state, int localId, int remoteId, int parentId, int version, String label) {
    this.typeIndex = typeIndex;
    this.createdAt = createdAt;
    this.updatedAt = updatedAt;
    this.state = state;
    this.localId = localId;
    this.remoteId = remoteId;
    this.parentId = parentId;
    this.version = version;
    this.label = label;
  }

  /**
   * Throws ArrayIndexOutOfBoundsException when typeIndex is outside SyncType. Outgoing types need
   * sync only with pending items. Listed reference types always do. ProductPhotos, Currencies,
   * ValriVo_Rec and OrderParams types never do.
   */
  public boolean needsSync() {
    // For example, typeIndex 0 is Orders, so a record with pendingCount 0 needs no sync and one
    // with pendingCount 3 does.
    switch (SyncType.values()[this.typeIndex]) {
      case Orders:
      case Tasks:
      case TaskImages:
      case EditComps:
      case GadgetState:
      case Payments:
      case Photos:
      case Visited:
      case DeliveryProducts:
      case CompCoords:
        return this.pendingCount > 0;
      case SaleAnalytics:
      case MobiCompsComDirections:
      case MobiComps:
      case MobiProducts:
      case MobiDebts:
      case MobiPayments:
      case ValriVo_Send:
      case ProductPrices:
        return true;
      default:
        return false;
    }
  }

  /**
   * The parameter shadows the updatedAt field, so the caller chooses which timestamp to format; a
   * value of 0 means unset and yields an empty string.
   */
  public String formatTimestamp(long updatedAt) {
    if(updatedAt != 0) {
      Calendar cal = Calendar.getInstance();
      cal.setTimeInMillis(updatedAt);
      Calendar today = Calendar.getInstance();
      // Compares year, month and day in the default time zone, so the same date last year, or
      // tomorrow, falls through to the full format with day, month and two-digit year.
      if(cal.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
         cal.get(Calendar.MONTH) == today.get(Calendar.MONTH) &&
         cal.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) {
        return TIME_FORMAT.format(new Date(updatedAt));
      } else {
        return DATE_TIME_FORMAT.format(new Date(updatedAt));
      }
    }

    return "";
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.typeIndex);
    dest.writeLong(this.createdAt);
    dest.writeLong(this.updatedAt);
    dest.writeInt(this.state);
    dest.writeInt(this.localId);
    dest.writeInt(this.remoteId);
    dest.writeInt(this.parentId);
    dest.writeInt(this.version);
    // label is written before pendingCount and read back in that same order; changing only one
    // side would shift every field that follows it.
    dest.writeString(this.label);
    dest.writeInt(this.pendingCount);
  }

  protected DownloadState(Parcel in) {
    this.typeIndex = in.readInt();
    this.createdAt = in.readLong();
    this.updatedAt = in.readLong();
    this.state = in.readInt();
    this.localId = in.readInt();
    this.remoteId = in.readInt();
    this.parentId = in.readInt();
    this.version = in.readInt();
    this.label = in.readString();
    this.pendingCount = in.readInt();
  }

  public static final Creator<DownloadState> CREATOR = new Creator<DownloadState>() {
    @Override
    public DownloadState createFromParcel(Parcel source) {
      return new DownloadState(source);
    }

    @Override
    public DownloadState[] newArray(int size) {
      return new DownloadState[size];
    }
  };

  /**
   * Returns true for 17 of the 29 types. DeliveryProducts and RequestDeliveryComps are neither
   * reference nor transaction records.
   */
  public static boolean isReferenceRecord(DownloadState record) {
    switch (DownloadState.SyncType.values()[record.typeIndex]) {
      case SaleAnalytics:
      case MobiCompsComDirections:
      case MobiComps:
      case MobiProducts:
      case MobiDebts:
      case MobiPayments:
      case ProductPrices:
      case ProductPhotos:
      case Currencies:
      case ValriVo_Rec:
      case OrderParams_ComDirections:
      case OrderParams_OrderProperty1:
      case OrderParams_OrderProperty2:
      case OrderParams_OrderProperty3:
      case OrderParams_OrderTypes:
      case OrderParams_OrderTypes_Values:
      case OrderParams_PriceLists:
        return true;
      default:
        return false;
    }
  }

  /**
   * ValriVo_Send counts as a transaction, yet needsSync returns true for it regardless of
   * pendingCount.
   */
  public static boolean isTransactionRecord(DownloadState record) {
    // Like isReferenceRecord, this indexes values() without a bounds check and needs a non-null
    // record.
    switch (DownloadState.SyncType.values()[record.typeIndex]) {
      case Orders:
      case Tasks:
      case TaskImages:
      case EditComps:
      case GadgetState:
      case Payments:
      case Photos:
      case Visited:
      case CompCoords:
      case ValriVo_Send:
        return true;
      default:
        return false;
    }
  }

}
