package com.pelnora.selfcare;

/**
 * The small music widget under the name its buttons and BaseActivity.updateWidgets address: the
 * behaviour is OornidooWidgetMusicSmall's.
 */
public class OornidooWidget extends OornidooWidgetMusicSmall {
}
