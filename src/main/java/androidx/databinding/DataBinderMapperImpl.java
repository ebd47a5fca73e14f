package androidx.databinding;

/**
 * The mapper that DataBindingUtil loads by this name: it joins the app module's mapper
 * (com.mirabex.mirabex.DataBinderMapperImpl), whose dependencies it collects in turn.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.mirabex.mirabex.DataBinderMapperImpl());
    }
}
