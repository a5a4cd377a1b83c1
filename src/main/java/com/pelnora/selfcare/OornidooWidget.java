package com.pelnora.selfcare;

/**
 * The small music widget under the name BaseActivity.updateWidgets addresses: the behaviour is
 * OornidooWidgetMusicSmall's, its buttons and updates addressed to this provider.
 */
public class OornidooWidget extends OornidooWidgetMusicSmall {
}
