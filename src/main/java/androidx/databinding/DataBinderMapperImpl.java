package androidx.databinding;

/**
 * The root data-binding mapper that DataBindingUtil loads: it merges the app module's mapper, which
 * brings in the camera module's and the base adapters' mappers as its dependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.melmetro.app.DataBinderMapperImpl());
  }
}
