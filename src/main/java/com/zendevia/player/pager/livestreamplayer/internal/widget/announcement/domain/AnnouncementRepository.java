package com.zendevia.player.pager.livestreamplayer.internal.widget.announcement.domain;

import fl.e_2;

/**
 * Source of the announcement text shown by the announcement widget.
 */
public interface AnnouncementRepository {

    e_2 getAnnouncementTextFlow();
}
