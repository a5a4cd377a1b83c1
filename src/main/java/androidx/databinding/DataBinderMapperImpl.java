package androidx.databinding;

/**
 * Stand-in for the class the data binding compiler generates: DataBindingUtil creates this exact
 * class, which hands on to the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.pelnora.selfcare.DataBinderMapperImpl());
  }
}
