/*
 * A lazily created singleton, guarded by double-checked locking on a volatile field. It replaces a
 * group's rows in rel_group_item with one row per category in group.items. The caller supplies the
 * open database.
 */
package com.bravano.vvportal.microlib.persistence;

import android.content.ContentValues;

import com.bravano.vvportal.microlib.database.MicroLibDatabase;
import com.bravano.vvportal.microlib.model.MicroBook;
import com.bravano.vvportal.microlib.model.MicroLibCategory;
import com.bravano.vvportal.util.ListUtils;

public class GroupItemDao {

    private volatile static GroupItemDao INSTANCE;

    private GroupItemDao() {}

    public static GroupItemDao getInstance() {
        if (INSTANCE == null) {
            synchronized (GroupItemDao.class) {
                if (INSTANCE == null) {
                    INSTANCE = new GroupItemDao();
                }
            }
        }
        return INSTANCE;
    }

    public void saveGroupItems(MicroLibDatabase db, MicroBook group) {
        if (ListUtils.isNotEmpty(group.items)) {
            // When items is empty the existing rows are kept; otherwise every old row for the
            // group is removed first, so the new order fully replaces the old one.
            db.delete("rel_group_item", "group_id =?", new String[]{String.valueOf(group.groupId)});

            // group_id is set once, while ITEM_id and item_order are overwritten on each pass. For
            // example, five categories become five rows for the same group.
            ContentValues cv = new ContentValues();
            cv.put("group_id", group.groupId);
            for (MicroLibCategory c : group.items) {
                cv.put("ITEM_id", c.categoryId);
                cv.put("item_order", c.itemOrder);
                db.insert("rel_group_item", "group_id", cv);
            }
        }
    }
}
