package com.mirabex.mirabex.loading_sheet;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.mirabex.al_classes.types.Product;
import com.mirabex.al_classes.types.Products;
import com.mirabex.al_classes.types.ResponseDeliveryComps;
import com.mirabex.al_classes.types.ResponseDeliveryLoading;
import com.mirabex.al_classes.types.ResponseDeliveryProducts;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.deliveryproducts.DeliveryProduct;

import java.util.List;

// Объект списка товаров в погрузочном листе
@Keep
public class ValriVoItem implements Parcelable {

    /* Номер заказа (маршрута) */
    public int Route_Id;
    /* Внутренний идентификатор точки внутри маршрута / заказа */
    public int Pos_Ident;
    /* Номер группы товаров */
    public int ProductGroup_Id;
    /* Название группы товаров */
    public String ProductGroup_Name;
    /* Внешний идентификационный номер (длинный) товара */
    public long Product_Ext_Code;
    /* Внешний идентификационный номер (строковый) товара */
    public String Product_ExtStr_Code;
    /* Номер товара */
    public int Product_Id;
    /* Наименование товара */
    public String Product_Name;
    /* Номер адреса доставки */
    public int Comp_Id;
    /* Наименование адреса доставки */
    public String Comp_Name;
    /* Внешний идентификационный номер (целочисленный) адреса доставки */
    public int Comp_Ext_Code;
    /* Внешний идентификационный номер (строковый) адреса доставки */
    public String Comp_ExtStr_Code;
    /* Фильтры товара в виде текстовой строки */
    public String ProductFilters;
    /* Количество товара, запланированное для данного адреса */
    public double Qty;
    /* Количество товара, запланированное для данного адреса, в дополнительных единицах */
    public double QtyV;
    /* Количество товара, запланированное для данного адреса, в весовых единицах */
    public double QtyW;
    /* Количество товара, загруженное для данного адреса */
    public double Load_Qty;
    /* Количество товара, загруженное для данного адреса, в дополнительных единицах */
    public double Load_QtyV;
    /* Количество товара, загруженное для данного адреса, в весовых единицах */
    public double Load_QtyW;
    /* Фактически отгруженное количество товара для данного адреса */
    public double New_Qty;
    /* Фактически отгруженное количество товара для данного адреса, в дополнительных единицах */
    public double New_QtyV;
    /* Фактически отгруженное количество товара для данного адреса, в весовых единицах */
    public double New_QtyW;
    /* Остаток: загруженное количество минус отгруженное */
    public double Rem_Qty;
    /* Остаток: загруженное количество минус отгруженное, в дополнительных единицах */
    public double Rem_QtyV;
    /* Остаток: загруженное количество минус отгруженное, в весовых единицах */
    public double Rem_QtyW;
    /* Резерв: загруженное количество минус запланированное с учетом корректировки */
    public double Reserve_Qty;
    /* Резерв: загруженное количество минус запланированное с учетом корректировки, в дополнительных единицах */
    public double Reserve_QtyV;
    /* Резерв: загруженное количество минус запланированное с учетом корректировки, в весовых единицах */
    public double Reserve_QtyW;
    /* Признак того, что данный товар добавлен не из маршрута */
    public boolean notFromRoute = false;
    /* Название склада */
    public String Warehouse_Name;
    /* Пользовательское поле адреса 1 */
    public String UserField_1;
    /* Пользовательское поле адреса 2 */
    public String UserField_2;
    /* Пользовательское поле адреса 3 */
    public String UserField_3;
    /* Пользовательское поле адреса 4 */
    public String UserField_4;
    /* Пользовательское поле адреса 5 */
    public String UserField_5;
    /* Адрес доставки */
    public String Address;
    /* Примечание */
    public String Note;
    /* Контактное лицо */
    public String Contact_Person;
    /* Телефон */
    public String Phone;
    /* Пользовательское поле документа 1 */
    public String DocUserField_1;
    /* Пользовательское поле документа 2 */
    public String DocUserField_2;
    /* Пользовательское поле документа 3 */
    public String DocUserField_3;
    /* Пользовательское поле документа 4 */
    public String DocUserField_4;
    /* Пользовательское поле документа 5 */
    public String DocUserField_5;
    /* Номер позиции маршрута */
    public int Pos_Id;
    /* Пользовательское поле товара 1 */
    public String ProdUserField_1;
    /* Пользовательское поле товара 2 */
    public String ProdUserField_2;
    /* Пользовательское поле товара 3 */
    public String ProdUserField_3;
    /* Пользовательское поле товара 4 */
    public String ProdUserField_4;
    /* Пользовательское поле товара 5 */
    public String ProdUserField_5;
    /* Номер заявки */
    public String Request_Num;
    /* Дополнительная информация */
    public String Additional_Info;

    /**
     * These accumulate planned minus shipped amounts and feed Reserve_* in recalcFields. They are
     * written to the Parcel, so an item restored from a Parcel keeps them.
     */
    public double forCalcReserve_Qty;
    public double forCalcReserve_QtyV;
    public double forCalcReserve_QtyW;

    /**
     * Leaves every field at its Java default: zero for numbers, null for strings, false for
     * notFromRoute.
     */
    public ValriVoItem() {}
    /**
     * Конструктор объекта погрузочного листа на основе объекта товара
     * @param product - объект, используемый для формирования погрузочного листа
     */
    public ValriVoItem(Product product)
    {
        // All quantities start at zero and forCalcReserve_* stays zero, so recalcFields gives zero
        // for every Rem_* and Reserve_* field. Route and address fields keep their defaults.
        super();
        ProductGroup_Id = product.ProductGroup_Id;
        ProductGroup_Name = product.ProductGroup_Name;
        Product_Ext_Code = product.Ext_Code;
        Product_ExtStr_Code = product.ExtStr_Code;
        Product_Id = product.Product_Id;
        Product_Name = product.Product_Name;
        ProdUserField_1 = product.ProdUserField_1;
        ProdUserField_2 = product.ProdUserField_2;
        ProdUserField_3 = product.ProdUserField_3;
        ProdUserField_4 = product.ProdUserField_4;
        ProdUserField_5 = product.ProdUserField_5;
        ProductFilters = product.ProductFilters;
        Qty = 0;
        QtyV = 0;
        QtyW = 0;
        New_Qty = 0;
        New_QtyV = 0;
        New_QtyW = 0;
        Load_Qty = 0;
        Load_QtyV = 0;
        Load_QtyW = 0;
        recalcFields();
    }

    public void add(ValriVoPlaceholder placeholder)
    {
        throw null;
    }

    /**
     * Конструктор объекта для погрузки на основе объекта товара, загруженное количество - из
     * ответной части
     * @param product - базовый объект товара
     * @param responseLoading - загруженное количество товара по адресам
     */
    public ValriVoItem(Product product, ResponseDeliveryLoading responseLoading)
    {
        // Only the loaded amounts come from responseLoading and planned and shipped stay zero, so
        // Rem_Qty and Reserve_Qty both equal Load_Qty. For example, loaded 8 gives 8 for each.
        super();
        ProductGroup_Id = product.ProductGroup_Id;
        ProductGroup_Name = product.ProductGroup_Name;
        Product_Ext_Code = product.Ext_Code;
        Product_ExtStr_Code = product.ExtStr_Code;
        Product_Id = product.Product_Id;
        Product_Name = product.Product_Name;
        ProdUserField_1 = product.ProdUserField_1;
        ProdUserField_2 = product.ProdUserField_2;
        ProdUserField_3 = product.ProdUserField_3;
        ProdUserField_4 = product.ProdUserField_4;
        ProdUserField_5 = product.ProdUserField_5;
        ProductFilters = product.ProductFilters;
        Qty = 0;
        QtyV = 0;
        QtyW = 0;
        New_Qty = 0;
        New_QtyV = 0;
        New_QtyW = 0;
        Load_Qty = responseLoading.Load_Qty;
        Load_QtyV = responseLoading.Load_QtyV;
        Load_QtyW = responseLoading.Load_QtyW;
        recalcFields();
    }

    /** Конструктор объекта погрузочного листа при восстановлении из Parcel */
    protected ValriVoItem(Parcel in) {
        // The forCalcReserve_* fields are read from the Parcel after all the other fields.
        this();
        // Reads must match writeToParcel exactly in order and type. Adding or moving a field means
        // changing both methods together, or every later field is read from the wrong position.
        Route_Id = in.readInt();
        Pos_Ident = in.readInt();
        ProductGroup_Id = in.readInt();
        ProductGroup_Name = in.readString();
        Product_Id = in.readInt();
        Product_Ext_Code = in.readLong();
        Product_ExtStr_Code = in.readString();
        Product_Name = in.readString();
        Comp_Id = in.readInt();
        Comp_Name = in.readString();
        Comp_Ext_Code = in.readInt();
        Comp_ExtStr_Code = in.readString();
        ProductFilters = in.readString();
        Qty = in.readDouble();
        QtyV = in.readDouble();
        QtyW = in.readDouble();
        Load_Qty = in.readDouble();
        Load_QtyV = in.readDouble();
        Load_QtyW = in.readDouble();
        New_Qty = in.readDouble();
        New_QtyV = in.readDouble();
        New_QtyW = in.readDouble();
        Warehouse_Name = in.readString();
        UserField_1 = in.readString();
        UserField_2 = in.readString();
        UserField_3 = in.readString();
        UserField_4 = in.readString();
        UserField_5 = in.readString();
        Address = in.readString();
        Note = in.readString();
        Contact_Person = in.readString();
        Phone = in.readString();
        DocUserField_1 = in.readString();
        DocUserField_2 = in.readString();
        DocUserField_3 = in.readString();
        DocUserField_4 = in.readString();
        DocUserField_5 = in.readString();
        Pos_Id = in.readInt();
        ProdUserField_1 = in.readString();
        ProdUserField_2 = in.readString();
        ProdUserField_3 = in.readString();
        ProdUserField_4 = in.readString();
        ProdUserField_5 = in.readString();
        Request_Num = in.readString();
        Additional_Info = in.readString();
        // writeBoolean/readBoolean exist only from API 29 (Q). Older devices store the flag as an
        // int 1 or 0. Both sides test the same SDK level, so writer and reader agree on one
        // device.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
            notFromRoute = in.readBoolean();
        else
            notFromRoute = in.readInt() != 0;
        forCalcReserve_Qty = in.readDouble();
        forCalcReserve_QtyV = in.readDouble();
        forCalcReserve_QtyW = in.readDouble();
        // Rem_* and Reserve_* are not parceled. They are rebuilt here from the restored
        // quantities.
        recalcFields();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order and types must mirror the Parcel constructor field for field.
        dest.writeInt(Route_Id);
        dest.writeInt(Pos_Ident);
        dest.writeInt(ProductGroup_Id);
        dest.writeString(ProductGroup_Name);
        dest.writeInt(Product_Id);
        dest.writeLong(Product_Ext_Code);
        dest.writeString(Product_ExtStr_Code);
        dest.writeString(Product_Name);
        dest.writeInt(Comp_Id);
        dest.writeString(Comp_Name);
        dest.writeInt(Comp_Ext_Code);
        dest.writeString(Comp_ExtStr_Code);
        dest.writeString(ProductFilters);
        dest.writeDouble(Qty);
        dest.writeDouble(QtyV);
        dest.writeDouble(QtyW);
        dest.writeDouble(Load_Qty);
        dest.writeDouble(Load_QtyV);
        dest.writeDouble(Load_QtyW);
        dest.writeDouble(New_Qty);
        dest.writeDouble(New_QtyV);
        dest.writeDouble(New_QtyW);
        dest.writeString(Warehouse_Name);
        dest.writeString(UserField_1);
        dest.writeString(UserField_2);
        dest.writeString(UserField_3);
        dest.writeString(UserField_4);
        dest.writeString(UserField_5);
        dest.writeString(Address);
        dest.writeString(Note);
        dest.writeString(Contact_Person);
        dest.writeString(Phone);
        dest.writeString(DocUserField_1);
        dest.writeString(DocUserField_2);
        dest.writeString(DocUserField_3);
        dest.writeString(DocUserField_4);
        dest.writeString(DocUserField_5);
        dest.writeInt(Pos_Id);
        dest.writeString(ProdUserField_1);
        dest.writeString(ProdUserField_2);
        dest.writeString(ProdUserField_3);
        dest.writeString(ProdUserField_4);
        dest.writeString(ProdUserField_5);
        dest.writeString(Request_Num);
        dest.writeString(Additional_Info);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
            dest.writeBoolean(notFromRoute);
        else
            dest.writeInt(notFromRoute ? 1 : 0);
        dest.writeDouble(forCalcReserve_Qty);
        dest.writeDouble(forCalcReserve_QtyV);
        dest.writeDouble(forCalcReserve_QtyW);
    }

    @Override
    public int describeContents() {
        // The parcel holds only primitives and strings, with no file descriptors.
        return 0;
    }

    /** Фабрика для восстановления объекта из Parcel */
    public static final Creator<ValriVoItem> CREATOR = new Creator<ValriVoItem>() {
        @Override
        public ValriVoItem createFromParcel(Parcel in) {
            return new ValriVoItem(in);
        }

        @Override
        public ValriVoItem[] newArray(int size) {
            return new ValriVoItem[size];
        }
    };

    /**
     * Добавление количества товара из ответной части
     * @param responseDeliveryProducts - добавляемое количество товара
     * @param isReceipt - признак необходимости учета фактически отгруженного количества
     */
    public void add(ResponseDeliveryProducts responseDeliveryProducts, boolean isReceipt)
    {
        // Planned amounts always accumulate. Shipped amounts and the reserve correction accumulate
        // only when isReceipt is true.
        Qty += responseDeliveryProducts.Qty;
        QtyV += responseDeliveryProducts.QtyV;
        QtyW += responseDeliveryProducts.QtyW;
        if (isReceipt)
        {
            New_Qty += responseDeliveryProducts.New_Qty;
            New_QtyV += responseDeliveryProducts.New_QtyV;
            New_QtyW += responseDeliveryProducts.New_QtyW;
            /* Учет разницы между запланированным и фактически отгруженным количеством */
            forCalcReserve_Qty += responseDeliveryProducts.Qty - responseDeliveryProducts.New_Qty;
            forCalcReserve_QtyV += responseDeliveryProducts.QtyV - responseDeliveryProducts.New_QtyV;
            forCalcReserve_QtyW += responseDeliveryProducts.QtyW - responseDeliveryProducts.New_QtyW;
        }
        recalcFields();
    }

    /**
     * Конструктор погрузочного листа из ответной части по списку товаров заказа
     * @param comps - объект адреса отгрузки внутри заказа
     * @param responseProducts - список товаров по адресу отгрузки
     */
    public ValriVoItem(ResponseDeliveryComps comps, List<DeliveryProduct> responseProducts)
    {
        // Planned quantities are the address totals from comps. Product identity fields stay unset
        // and Load_* start at zero.
        super();
        Comp_Id = comps.Comp_Id;
        Comp_Name = comps.Comp_Name;
        // The cast narrows comps.Ext_Code to int, so values outside the int range are not kept as
        // they are.
        Comp_Ext_Code = (int)comps.Ext_Code;
        Comp_ExtStr_Code = comps.ExtStr_Code;
        Pos_Id = comps.Pos_Id;
        Pos_Ident = comps.Pos_Ident;
        Qty = comps.Qty;
        QtyV = comps.QtyV;
        QtyW = comps.QtyW;
        UserField_1 = comps.UserField_1;
        UserField_2 = comps.UserField_2;
        UserField_3 = comps.UserField_3;
        UserField_4 = comps.UserField_4;
        UserField_5 = comps.UserField_5;
        Address = comps.Address;
        Additional_Info = comps.Additional_Info;
        Note = comps.Note;
        Contact_Person = comps.Contact_Person;
        Phone = comps.Phone;
        DocUserField_1 = comps.DocUserField_1;
        DocUserField_2 = comps.DocUserField_2;
        DocUserField_3 = comps.DocUserField_3;
        DocUserField_4 = comps.DocUserField_4;
        DocUserField_5 = comps.DocUserField_5;
        Request_Num = comps.Request_Num;
        Load_Qty = 0;
        Load_QtyV = 0;
        Load_QtyW = 0;
        Warehouse_Name = comps.Warehouse_Name;
        // For an unvisited address New_* and forCalcReserve_* remain zero, so Reserve_Qty = -Qty.
        // For example, planned 10 gives -10.
        if (comps.Is_Visited)
        {
            /* Фактически отгруженное количество по адресу, с заменой на данные из переданного списка товаров */
            New_Qty = comps.New_Qty;
            New_QtyV = comps.New_QtyV;
            New_QtyW = comps.New_QtyW;
            // A null or empty list keeps the shipped totals from comps unchanged.
            if ((responseProducts != null) && (responseProducts.size() > 0))
                for (DeliveryProduct responseProduct : responseProducts)
                {
                    // Only the first entry in comps.Product_List with the same Product_Id is
                    // swapped out. A product missing from that list is added on top. For example:
                    // address total 10, list entry 4, local value 6 gives 12. An unmatched local 6
                    // would give 16.
                    boolean replaced = false;
                    for (ResponseDeliveryProducts product : comps.Product_List)
                        if (product.Product_Id == responseProduct.Product_Id)
                        {
                            replaced = true;
                            New_Qty = New_Qty - product.New_Qty + responseProduct.New_Qty;
                            New_QtyV = New_QtyV - product.New_QtyV + responseProduct.New_QtyV;
                            New_QtyW = New_QtyW - product.New_QtyW + responseProduct.New_QtyW;
                            break;
                        }
                    if (!replaced)
                    {
                        New_Qty = New_Qty + responseProduct.New_Qty;
                        New_QtyV = New_QtyV + responseProduct.New_QtyV;
                        New_QtyW = New_QtyW + responseProduct.New_QtyW;
                    }
                }

            /* Необходимо определить, сколько еще то или иное количество было сокращено по ходу
             * формирования документа */
            forCalcReserve_Qty = Qty - New_Qty;
            forCalcReserve_QtyV = QtyV - New_QtyV;
            forCalcReserve_QtyW = QtyW - New_QtyW;
        }
        recalcFields();
    }

    /**
     * Конструктор для отдельного товара
     * @param product - базовый объект товара
     * @param responseProduct - доставленный объект товара
     * @param isReceipt - признак необходимости учета фактически отгруженного количества
     */
    public ValriVoItem(Products product, ResponseDeliveryProducts responseProduct, boolean isReceipt)
    {
        // If responseProduct is null, all quantities stay zero and the item counts as not
        // requested.
        this();
        ProductGroup_Id = product.ProductGroup_Id;
        ProductGroup_Name = product.ProductGroup_Name;
        Product_Ext_Code = product.Ext_Code;
        Product_ExtStr_Code = product.ExtStr_Code;
        Product_Id = product.Product_Id;
        Product_Name = product.Product_Name;
        ProdUserField_1 = product.ProdUserField_1;
        ProdUserField_2 = product.ProdUserField_2;
        ProdUserField_3 = product.ProdUserField_3;
        ProdUserField_4 = product.ProdUserField_4;
        ProdUserField_5 = product.ProdUserField_5;
        ProductFilters = product.ProductFilters;
        if (responseProduct != null)
        {
            Qty = responseProduct.Qty;
            QtyV = responseProduct.QtyV;
            QtyW = responseProduct.QtyW;
            // Without isReceipt, New_* and forCalcReserve_* stay zero, so Reserve_Qty = Load_Qty -
            // Qty.
            if (isReceipt)
            {
                New_Qty = responseProduct.New_Qty;
                New_QtyV = responseProduct.New_QtyV;
                New_QtyW = responseProduct.New_QtyW;
                forCalcReserve_Qty = Qty - New_Qty;
                forCalcReserve_QtyV = QtyV - New_QtyV;
                forCalcReserve_QtyW = QtyW - New_QtyW;
            }
        }
        recalcFields();
    }

    /**
     * Конструктор для отдельного товара на основе доставляемого товара
     * @param product - базовый объект товара
     * @param responseProduct - доставляемый объект товара
     * @param isReceipt - признак необходимости учета фактически отгруженного количества
     */
    public ValriVoItem(Product product, DeliveryProduct responseProduct, boolean isReceipt)
    {
        // Same rules as the Products overload, with the source being a DeliveryProduct.
        this();
        ProductGroup_Id = product.ProductGroup_Id;
        ProductGroup_Name = product.ProductGroup_Name;
        Product_Ext_Code = product.Ext_Code;
        Product_ExtStr_Code = product.ExtStr_Code;
        Product_Id = product.Product_Id;
        Product_Name = product.Product_Name;
        ProdUserField_1 = product.ProdUserField_1;
        ProdUserField_2 = product.ProdUserField_2;
        ProdUserField_3 = product.ProdUserField_3;
        ProdUserField_4 = product.ProdUserField_4;
        ProdUserField_5 = product.ProdUserField_5;
        ProductFilters = product.ProductFilters;
        if (responseProduct != null)
        {
            Qty = responseProduct.Qty;
            QtyV = responseProduct.QtyV;
            QtyW = responseProduct.QtyW;
            if (isReceipt)
            {
                New_Qty = responseProduct.New_Qty;
                New_QtyV = responseProduct.New_QtyV;
                New_QtyW = responseProduct.New_QtyW;
                forCalcReserve_Qty = Qty - New_Qty;
                forCalcReserve_QtyV = QtyV - New_QtyV;
                forCalcReserve_QtyW = QtyW - New_QtyW;
            }
        }
        recalcFields();
    }

    /**
     * Result of getWarningType. NONE maps to no warning text.
     */
    enum LoadingWarningType
    {
        NONE,
        INCOMPLETE,
        NOT_REQUESTED
    }

    /** Определение типа предупреждения для погружаемого товара */
    private LoadingWarningType getWarningType() {
        // && binds tighter than ||, so each unit of measure is tested in its own pair. A unit
        // counts only if something was loaded and it is less than planned. For example, planned 5
        // and loaded 3 is INCOMPLETE, but loaded 0 is not.
        if ((Load_Qty != 0) && (Load_Qty < Qty) ||
                (Load_QtyV != 0) && (Load_QtyV < QtyV) ||
                (Load_QtyW != 0) && (Load_QtyW < QtyW))
            return LoadingWarningType.INCOMPLETE;
        // This is checked only after INCOMPLETE. When all three planned amounts are zero the
        // result is NOT_REQUESTED, even if nothing is loaded.
        if ((Qty == 0) && (QtyV == 0) && (QtyW == 0))
            return LoadingWarningType.NOT_REQUESTED;
        return LoadingWarningType.NONE;
    }

    /** Возвращает предупреждение для погруженного товара или "null", если нет предупреждения */
    public String getWarning(final Context context)
    {
        // NONE yields null, so callers must check for null before showing the text.
        switch (getWarningType()) {
            case INCOMPLETE: return context.getString(R.string.warning_incomlete_loading);
            case NOT_REQUESTED: return context.getString(R.string.warning_not_requested_loading);
            case NONE:
            default:
                break;
        }
        return null;
    }

    /** Пересчет дополнительных полей */
    public void recalcFields()
    {
        // Example: Load 12, New 7, Qty 10, forCalcReserve 3 give Rem 5 and Reserve 12 - 10 + 3 =
        // 5.
        Rem_Qty = Load_Qty - New_Qty;
        Rem_QtyV = Load_QtyV - New_QtyV;
        Rem_QtyW = Load_QtyW - New_QtyW;

        Reserve_Qty = Load_Qty - Qty + forCalcReserve_Qty;
        Reserve_QtyV = Load_QtyV - QtyV + forCalcReserve_QtyV;
        Reserve_QtyW = Load_QtyW - QtyW + forCalcReserve_QtyW;
    }

    /**
     * Замена загруженного количества на количество из переданного объекта погрузки
     * @param item - объект погрузки, из которого берется загруженное количество
     */
    public void replace(ValriVoItem item)
    {
        // Only the Load_* amounts are copied. Planned and shipped amounts stay as they are.
        Load_Qty = item.Load_Qty;
        Load_QtyV = item.Load_QtyV;
        Load_QtyW = item.Load_QtyW;
        recalcFields();
    }

    /**
     * Замена загруженного количества на количество из ответной части
     * @param responseLoading - объект для погрузки, из которого берется загруженное количество
     */
    public void replace(ResponseDeliveryLoading responseLoading)
    {
        Load_Qty = responseLoading.Load_Qty;
        Load_QtyV = responseLoading.Load_QtyV;
        Load_QtyW = responseLoading.Load_QtyW;
        recalcFields();
    }

    /**
     * Замена фактически отгруженного количества на количество из доставляемого товара
     * @param responseProduct - доставляемый объект товара
     * @param isReceipt - признак необходимости учета фактически отгруженного количества
     */
    public void replace(DeliveryProduct responseProduct, boolean isReceipt)
    {
        // Each call adds Qty - New_Qty to forCalcReserve_* rather than setting it. For example,
        // two calls with 7 shipped out of 10 planned leave 6. When isReceipt is false, only the
        // recalculation runs.
        if (isReceipt)
        {
            New_Qty = responseProduct.New_Qty;
            New_QtyV = responseProduct.New_QtyV;
            New_QtyW = responseProduct.New_QtyW;
            forCalcReserve_Qty += Qty - New_Qty;
            forCalcReserve_QtyV += QtyV - New_QtyV;
            forCalcReserve_QtyW += QtyW - New_QtyW;
        }
        recalcFields();
    }

    /**
     * Синхронизация данных товара с объектом товара
     * @param product - объект товара, из которого берутся данные
     */
    public void syncWithProduct(Product product)
    {
        // Only product identity fields change. Quantities and address fields stay, so no
        // recalculation is needed.
        ProductGroup_Id = product.ProductGroup_Id;
        ProductGroup_Name = product.ProductGroup_Name;
        Product_Ext_Code = product.Ext_Code;
        Product_ExtStr_Code = product.ExtStr_Code;
        Product_Id = product.Product_Id;
        Product_Name = product.Product_Name;
        ProdUserField_1 = product.ProdUserField_1;
        ProdUserField_2 = product.ProdUserField_2;
        ProdUserField_3 = product.ProdUserField_3;
        ProdUserField_4 = product.ProdUserField_4;
        ProdUserField_5 = product.ProdUserField_5;
        ProductFilters = product.ProductFilters;
    }

    /** Признак, что сумма загруженных количеств больше нуля */
    public boolean isLoaded()
    {
        // The three units are summed. For example, 0 + 0 + 0.5 counts as loaded.
        return Load_Qty + Load_QtyV + Load_QtyW > 0.0;
    }
}
