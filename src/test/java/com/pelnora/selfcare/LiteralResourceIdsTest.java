package com.pelnora.selfcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import androidx.core.content.res.ResourcesCompat;
import app.resources.SdpDimens;
import app.resources2.StringIds;
import app.resources2.ViewIds;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LiteralResourceIdsTest {
  private final Context ctx = RuntimeEnvironment.getApplication();
  private final Resources res = ctx.getResources();

  @Test
  public void literalIdsInCodeResolveToWhatTheirUsesExpect() {
    // TypefaceCache loads its fonts by literal id
    assertEquals("font", res.getResourceTypeName(2131296276));
    assertNotNull(ResourcesCompat.getFont(ctx, 2131296276));
    // PackActivationHandler: a dialog icon and a button text
    assertNotNull(ctx.getDrawable(2131231475));
    assertEquals("OK", ctx.getString(2131952379));
    // BalanceTransfer formats its limits into a literal string
    assertEquals("Enter an amount from 1 to 5", ctx.getString(2131952442, "1", "5"));
    // TopupFast inflates by literal id the layout the binding mapper knows by name
    assertEquals(R.layout.fragment_topup_fast, 2131558644);
  }

  @Test
  public void libraryIdTablesMatchTheResourceTable() {
    float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, res.getDisplayMetrics());
    assertEquals(8 * dp, res.getDimension(SdpDimens._8sdp), 0.01f);
    assertEquals(5 * dp, res.getDimension(SdpDimens._5sdp), 0.01f);
    assertEquals("abc_action_mode_done", res.getResourceEntryName(StringIds.abc_action_mode_done));
    assertEquals("action_bar", res.getResourceEntryName(ViewIds.action_bar));
    assertEquals(R.layout.place_autocomplete_fragment, places.layout.place_autocomplete_fragment);
  }
}
