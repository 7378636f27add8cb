package com.bravano.vvportal.promo.y;

import androidx.room.Dao;

/**
 * Promotion data per app and server (table promo_data). No code queries it yet.
 */
@Dao
public interface PromoDao {
}
