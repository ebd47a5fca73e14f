/*
 * Builds loading_sheet_view, which adds product name, group, filters and codes from products, and
 * company name and codes from comps, to every loading_sheet row. The LEFT JOINs keep rows whose
 * product or company has no match; those added columns are then null.
 */
package app.database;

public class ValriVoViewSchema {
    public static final String valriVoViewTableName = "loading_sheet_view";

    public static final String createValriVoViewSql = String.format("CREATE VIEW IF NOT EXISTS `%s` AS \n" +
            "SELECT m.*, p.Product_Name AS Product_Name,  p.ProductGroup_Id AS ProductGroup_Id , p.ProductGroup_Name AS ProductGroup_Name, p.ProductFilters AS ProductFilters, \n" +
            "p.Ext_code AS Product_Ext_Code, p.ExtStr_Code AS Product_ExtStr_Code, \n" +
            "c.Comp_Name AS Comp_Name, c.Ext_Code AS Comp_Ext_Code, c.ExtStr_Code AS Comp_ExtStr_Code\n" +
            "FROM loading_sheet m LEFT JOIN products p ON p.Product_id=m.prodId\n" +
            "LEFT JOIN comps c ON c.Comp_Id=m.compId", valriVoViewTableName);
}
