package androidx.databinding;

/**
 * Stand-in for the class the data binding compiler generates: one getter per instance
 * BindingAdapter class. The app has none, so it is empty.
 */
public interface DataBindingComponent {
}
