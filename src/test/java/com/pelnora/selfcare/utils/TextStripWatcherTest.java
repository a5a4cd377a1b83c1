package com.pelnora.selfcare.utils;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextStripWatcherTest {
  @Test
  public void blockedSequencesAreStrippedFromTypedText() {
    EditText nickname = new EditText(RuntimeEnvironment.getApplication());
    nickname.addTextChangedListener(new TextStripWatcher(nickname, Arrays.asList("<", ">")));
    nickname.setText("Ko<b>Aung");
    assertEquals("KobAung", nickname.getText().toString());
    // the watcher's own setText is skipped once, then typing is watched again
    nickname.append(">");
    assertEquals("KobAung", nickname.getText().toString());
    // a longer sequence completed at the end: the cursor stays at the end of what is left
    EditText address = new EditText(RuntimeEnvironment.getApplication());
    address.addTextChangedListener(new TextStripWatcher(address, Arrays.asList("--")));
    address.setText("Yangon -");
    address.setSelection(8);
    address.getText().insert(8, "-");
    assertEquals("Yangon ", address.getText().toString());
    assertEquals(7, address.getSelectionStart());
  }
}
