/*
 * Mutable product search inputs. filterType -1 with no selectedIds means no filter.
 */
package app.product.viewmodel;

public class ProductSearchParams
{
    public String query = null;
    public int filterType = -1;
    public int[] selectedIds = null;
}
