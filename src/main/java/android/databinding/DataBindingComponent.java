package android.databinding;

/**
 * Written by hand in place of the class the data-binding compiler generates: the app declares no
 * binding adapters, so the component has no members.
 */
public interface DataBindingComponent {
}
