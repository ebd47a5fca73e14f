/*
 * Builds a delivered product line in three ways: from stored columns, from a server row with its
 * route product, or from a catalogue Product with an optional server row. replace copies an edit's
 * quantities, issued flag and oper onto an existing line. syncProduct overwrites its catalogue
 * fields. writeToParcel and the Parcel constructor must handle the same fields in the same order.
 */
package com.mirabex.mirabex.deliveryproducts;

import android.os.Parcel;
import android.os.Parcelable;

import com.mirabex.al_classes.types.Product;
import com.mirabex.al_classes.types.Products;
import com.mirabex.al_classes.types.ResponseDeliveryProducts;

/**
 * A delivered product of one route point (route, position, comp): the server's product row plus
 * the catalogue data shown and searched by field name (metadata "10105"), and the oper it is sent
 * with. Stored locally in DeliveryProductsQueue and passed to the edit dialog as a Parcelable.
 */
public class DeliveryProduct extends ResponseDeliveryProducts implements Parcelable {

    public int RouteId;
    public int PosIdent;
    public int CompId;

    public String Product_Name;
    public long Ext_Code;
    public String ExtStr_Code;
    public int ProductGroup_Id;
    public String ProductGroup_Name;
    public String ProductFilters;
    public String ProdUserField_1;
    public String ProdUserField_2;
    public String ProdUserField_3;
    public String ProdUserField_4;
    public String ProdUserField_5;

    public String oper;

    /**
     * A row read back from the local store.
     */
    public DeliveryProduct(int routeId, int posIdent, int compId, int productId, String productName,
                           long extCode, String extStrCode, double qty, double newQty,
                           double qtyV, double newQtyV, double qtyW, double newQtyW,
                           boolean issued, String oper) {
        // Price_Sale, group, filters and user fields aren't passed, so they stay null or zero
        // unless syncProduct is called later.
        RouteId = routeId;
        PosIdent = posIdent;
        CompId = compId;
        Product_Id = productId;
        Product_Name = productName;
        Ext_Code = extCode;
        ExtStr_Code = extStrCode;
        Qty = qty;
        New_Qty = newQty;
        QtyV = qtyV;
        New_QtyV = newQtyV;
        QtyW = qtyW;
        New_QtyW = newQtyW;
        Is_Issued = issued;
        this.oper = oper;
    }

    /**
     * A server product row of the point, with its catalogue data from the route's products.
     */
    public DeliveryProduct(int routeId, int posIdent, int compId, Products product, double priceSale,
                           double qty, double newQty, double qtyV, double newQtyV,
                           double qtyW, double newQtyW, boolean issued, String oper) {
        RouteId = routeId;
        PosIdent = posIdent;
        CompId = compId;
        Product_Id = product.Product_Id;
        Product_Name = product.Product_Name;
        Ext_Code = product.Ext_Code;
        ExtStr_Code = product.ExtStr_Code;
        ProductGroup_Id = product.ProductGroup_Id;
        ProductGroup_Name = product.ProductGroup_Name;
        ProductFilters = product.ProductFilters;
        ProdUserField_1 = product.ProdUserField_1;
        ProdUserField_2 = product.ProdUserField_2;
        ProdUserField_3 = product.ProdUserField_3;
        ProdUserField_4 = product.ProdUserField_4;
        ProdUserField_5 = product.ProdUserField_5;
        // The price is the argument, not product's price.
        Price_Sale = priceSale;
        Qty = qty;
        New_Qty = newQty;
        QtyV = qtyV;
        New_QtyV = newQtyV;
        QtyW = qtyW;
        New_QtyW = newQtyW;
        Is_Issued = issued;
        this.oper = oper;
    }

    /**
     * A product from the catalogue; its quantities come from the server row when one is given,
     * otherwise they start at zero.
     */
    public DeliveryProduct(int routeId, int posIdent, int compId, ResponseDeliveryProducts data, Product product) {
        RouteId = routeId;
        PosIdent = posIdent;
        CompId = compId;
        // syncProduct runs first so a server row's price below overrides the catalogue price. With
        // a catalogue price of 10 and a server price of 12, the line ends at 12. With no server
        // row it keeps 10 and all quantities stay 0.
        syncProduct(product);
        if (data != null) {
            Price_Sale = data.Price_Sale;
            Qty = data.Qty;
            New_Qty = data.New_Qty;
            QtyV = data.QtyV;
            New_QtyV = data.New_QtyV;
            QtyW = data.QtyW;
            New_QtyW = data.New_QtyW;
            Is_Issued = data.Is_Issued;
        }
        // Lines built this way always carry oper "merge", with or without server data.
        oper = "merge";
    }

    /**
     * Reads must follow writeToParcel exactly; adding a field to one and not the other shifts
     * every later value.
     */
    protected DeliveryProduct(Parcel in) {
        RouteId = in.readInt();
        PosIdent = in.readInt();
        CompId = in.readInt();
        Product_Id = in.readInt();
        Product_Name = in.readString();
        Ext_Code = in.readLong();
        ExtStr_Code = in.readString();
        ProductGroup_Id = in.readInt();
        ProductGroup_Name = in.readString();
        ProductFilters = in.readString();
        ProdUserField_1 = in.readString();
        ProdUserField_2 = in.readString();
        ProdUserField_3 = in.readString();
        ProdUserField_4 = in.readString();
        ProdUserField_5 = in.readString();
        Price_Sale = in.readDouble();
        Qty = in.readDouble();
        New_Qty = in.readDouble();
        QtyV = in.readDouble();
        New_QtyV = in.readDouble();
        QtyW = in.readDouble();
        New_QtyW = in.readDouble();
        // Any nonzero byte reads as issued.
        Is_Issued = in.readByte() != 0;
        oper = in.readString();
    }

    /**
     * Takes the stored edit of the same product: its quantities, issued flag and oper.
     */
    public void replace(DeliveryProduct product) {
        // Ids, price and catalogue fields stay as they are; only the edited values move over.
        Qty = product.Qty;
        New_Qty = product.New_Qty;
        QtyV = product.QtyV;
        New_QtyV = product.New_QtyV;
        QtyW = product.QtyW;
        New_QtyW = product.New_QtyW;
        Is_Issued = product.Is_Issued;
        oper = product.oper;
    }

    /**
     * Refreshes the catalogue data from the product; a null product leaves it as it is.
     */
    public void syncProduct(Product product) {
        // The check leaves everything unchanged, ids included.
        if (product == null)
            return;
        Product_Id = product.Product_Id;
        Product_Name = product.Product_Name;
        Ext_Code = product.Ext_Code;
        ExtStr_Code = product.ExtStr_Code;
        // Also overwrites Price_Sale, so calling this after server data replaces the server price
        // with the catalogue one.
        Price_Sale = product.Price_Sale;
        ProductGroup_Id = product.ProductGroup_Id;
        ProductGroup_Name = product.ProductGroup_Name;
        ProductFilters = product.ProductFilters;
        ProdUserField_1 = product.ProdUserField_1;
        ProdUserField_2 = product.ProdUserField_2;
        ProdUserField_3 = product.ProdUserField_3;
        ProdUserField_4 = product.ProdUserField_4;
        ProdUserField_5 = product.ProdUserField_5;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(RouteId);
        dest.writeInt(PosIdent);
        dest.writeInt(CompId);
        dest.writeInt(Product_Id);
        dest.writeString(Product_Name);
        dest.writeLong(Ext_Code);
        dest.writeString(ExtStr_Code);
        dest.writeInt(ProductGroup_Id);
        dest.writeString(ProductGroup_Name);
        dest.writeString(ProductFilters);
        dest.writeString(ProdUserField_1);
        dest.writeString(ProdUserField_2);
        dest.writeString(ProdUserField_3);
        dest.writeString(ProdUserField_4);
        dest.writeString(ProdUserField_5);
        dest.writeDouble(Price_Sale);
        dest.writeDouble(Qty);
        dest.writeDouble(New_Qty);
        dest.writeDouble(QtyV);
        dest.writeDouble(New_QtyV);
        dest.writeDouble(QtyW);
        dest.writeDouble(New_QtyW);
        // Written as 1 or 0 to match the byte read back in the Parcel constructor.
        dest.writeByte((byte) (Is_Issued ? 1 : 0));
        dest.writeString(oper);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, hence 0.
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR to rebuild lines read back from an Intent or Bundle.
     */
    public static final Creator<DeliveryProduct> CREATOR = new Creator<DeliveryProduct>() {
        @Override
        public DeliveryProduct createFromParcel(Parcel in) {
            return new DeliveryProduct(in);
        }

        @Override
        public DeliveryProduct[] newArray(int size) {
            return new DeliveryProduct[size];
        }
    };
}
