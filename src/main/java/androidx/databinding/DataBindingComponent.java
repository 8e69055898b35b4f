package androidx.databinding;

/**
 * The app's binding component, which the data-binding compiler normally generates per app. The app's
 * binding adapters are all static, so the component has no getters.
 */
public interface DataBindingComponent {
}
