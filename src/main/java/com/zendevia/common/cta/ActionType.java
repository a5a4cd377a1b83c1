/*
 * Twenty-seven constants declared in alphabetical order with no fields or behavior; inserting one
 * shifts the ordinals of all later constants.
 */
package com.zendevia.common.cta;

public enum ActionType {
    APPLY,
    BOOK,
    BOOK_A_TEST_DRIVE,
    BUY,
    CONTACT,
    DONATE,
    DOWNLOAD,
    ENROLL_NOW,
    GET_OFFER,
    GET_QUOTE,
    GET_SHOWTIMES,
    INVEST_NOW,
    JOIN_COMMUNITY,
    LEARN_MORE,
    LIVE,
    ORDER,
    PLAY,
    READ_MORE,
    RSVP,
    SEE_FULL_RECIPE,
    SHOP_NOW,
    SHOP_RECIPE,
    SIGN_UP,
    SUBSCRIBE,
    VIEW,
    VIEW_MENU,
    VIEW_RECIPE
}
