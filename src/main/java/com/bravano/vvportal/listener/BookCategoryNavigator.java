/*
 * Each call takes every id, the type or mode and the title the target page needs, plus the channel
 * it was opened from.
 */
package com.bravano.vvportal.listener;

import com.bravano.vvportal.model.Channel;

/**
 * Opens a category page, or the "more" page that a channel entry points at.
 */
public interface BookCategoryNavigator {

    void openCategory(int categoryId, String key, int companyId, String companyIdentifier, int mode,
                      String categoryName, Channel channel);

    void openChannelMore(int targetId, int targetOwnerId, String targetIdentifier, int targetType,
                         int position, String title, Channel channel);
}
