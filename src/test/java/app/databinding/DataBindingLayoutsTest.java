/*
 * Robolectric tests that inflate the app's data-binding layouts under the app theme and check the
 * generated binding classes. One test walks every R.layout field and keeps those that
 * DataBinderMapperImpl maps, under the "layout/<name>_0" tag, to the same id. It inflates each of
 * them and requires every instance view or nested binding field to be filled. The other tests
 * check that callers get the binding type they expect for the ids they use, and that named fields
 * hold the views with the expected ids.
 */
package app.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.pelnora.selfcare.DataBinderMapperImpl;
import com.pelnora.selfcare.R;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBindingLayoutsTest {
  /**
   * A themed context lets layouts that resolve theme attributes inflate; every test shares this
   * inflater.
   */
  private final LayoutInflater inflater = LayoutInflater.from(
      new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));

  @Test
  public void everyMapperLayoutInflatesWithAllItsViews() throws Exception {
    DataBinderMapperImpl mapper = new DataBinderMapperImpl();
    int bound = 0;
    for (Field f : R.layout.class.getFields()) {
      int id = f.getInt(null);
      // A layout the mapper does not know under its tag gives a different id, so it has no binding
      // and is skipped.
      if (mapper.getLayoutId("layout/" + f.getName() + "_0") != id) {
        continue;
      }
      ViewDataBinding b = DataBindingUtil.inflate(inflater, id, null, false);
      assertNotNull(f.getName(), b);
      // getFields sees only public fields; static ones are skipped because they belong to no
      // single inflation.
      for (Field v : b.getClass().getFields()) {
        if (Modifier.isStatic(v.getModifiers())) {
          continue;
        }
        Object view = v.get(b);
        // Only view and nested-binding fields must be non-null; other field types, such as
        // variables, may stay empty.
        if (View.class.isAssignableFrom(v.getType()) || ViewDataBinding.class.isAssignableFrom(v.getType())) {
          assertNotNull(f.getName() + "." + v.getName(), view);
        }
      }
      bound++;
    }
    // This is the exact number of mapped layouts, so adding or removing a data-binding layout
    // means changing it.
    assertEquals(153, bound);
  }

  @Test
  public void callersGetTheirBindings() {
    // SettingsAdapter inflates by name, TopupFast by literal id (its includes come bound),
    // VpnDialog through the binding's own inflate.
    SwitchRowBinding row = DataBindingUtil.inflate(inflater, R.layout.item_settings_setting, null, false);
    // getBinding on the root returns the same instance, so a caller that looks the binding up by
    // view gets the one that was inflated.
    assertSame(row, DataBindingUtil.getBinding(row.getRoot()));
    MainScreenBinding2 screen = DataBindingUtil.inflate(inflater, 2131558644, null, false);
    assertNotNull(screen.itemBinding.getRoot());
    assertNotNull(screen.footerBinding.getRoot());
    assertNotNull(ButtonRowBinding.inflate(inflater, null, false).getRoot());
  }

  @Test
  public void infoRowFieldsHoldTheirOwnViews() {
    InfoRowBinding row = DataBindingUtil.inflate(inflater, R.layout.item_mynumbers, null, false);
    assertEquals(R.id.lblName, row.titleView.getId());
    assertEquals(R.id.lblDesc, row.subtitleView.getId());
    assertEquals(R.id.lblValue, row.valueView.getId());
    assertEquals(R.id.btnLink, row.actionView.getId());
  }

  @Test
  public void editFieldInputIsTheEditor() {
    SearchFieldBinding field = SearchFieldBinding.inflate(inflater, null, false);
    assertEquals(R.id.editor, field.inputField.getId());
    assertEquals(R.id.noteLabel, field.hintText.getId());
  }
}
