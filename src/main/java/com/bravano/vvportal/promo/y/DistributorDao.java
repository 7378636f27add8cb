package com.bravano.vvportal.promo.y;

import androidx.room.Dao;

/**
 * Distributor data per app and server (table distributor_data). No code queries it yet.
 */
@Dao
public interface DistributorDao {
}
