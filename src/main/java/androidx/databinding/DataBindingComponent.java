package androidx.databinding;

/**
 * The app's binding component: the data-binding compiler generates this interface with one getter
 * per instance binding adapter. The app binds only through static adapters, so it declares none.
 * DataBindingUtil and the binding classes name it, and it is loaded at run time by this name.
 */
public interface DataBindingComponent {
}
