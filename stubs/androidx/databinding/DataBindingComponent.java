package androidx.databinding;

/**
 * Stand-in for data binding's runtime (see DataBinderMapper).
 */
public interface DataBindingComponent {
}
