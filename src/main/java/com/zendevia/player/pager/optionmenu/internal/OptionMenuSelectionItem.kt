package com.zendevia.player.pager.optionmenu.internal

/** The entries of the "more" sheet's menu and of its subtitle list. */
internal enum class MoreOptionsType { SHARE, SUBTITLE, LIVE_CAPTION, LIVE_CAPTION_OPTION, DEFAULT, LANGUAGE, OFF }

/** The two screens of the "more" sheet: its menu and the subtitle languages. */
internal enum class OptionMenuScreenType { MENUS, SUBTITLE_DETAILS }

/**
 * One row of the sheet: its kind, the subtitle language it names or shows as chosen, and whether it
 * is the default language or (live captions) switched on.
 */
internal class OptionMenuSelectionItem(menuType: MoreOptionsType, itemName: String = "") {
    val type: MoreOptionsType = menuType
    var language: String = itemName
    var isDefault: Boolean = false
    var isEnabled: Boolean = false
}
