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
  }
}
