package app.injection;

/**
 * The annotation alone marks this class for data binding; it has no members.
 */
@androidx.databinding.e_2
public class DataBindingMarker {}
