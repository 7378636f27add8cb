/*
 * Prepares the dictionary's hot-word list and returns up to 30 of its rows. The list is kept in
 * the main database. On first run, when the index file is missing, the code deletes the content
 * file and unpacks the bundled content archive next to the index file. It then copies the bundled
 * index database there and fills the hot-word table with randomly chosen words before querying it.
 * Any exception is printed and the result is null.
 */
package com.bravano.vvportal.dict.main.data.index;

import com.blankj.utilcode.util.FileUtils;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.dict.content.DatabaseDictContent;
import com.bravano.vvportal.dict.content.dao.SearchDao;
import com.bravano.vvportal.dict.main.data.DatabaseDictMain;
import com.bravano.vvportal.dict.main.data.dao.HotWordDao;
import com.bravano.vvportal.dict.main.data.entry.HotWord;
import com.bravano.vvportal.file.FileHelper;
import com.bravano.vvportal.util.FilePaths;
import com.bravano.vvportal.util.ZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DictIndexLoader {
    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile DictIndexLoader instance;

    private DictIndexLoader() {
    }

    /**
     * The limit of 30 is passed to the DAO, so callers get at most 30 hot words.
     */
    private List<HotWord> queryIndexItems() {
        return DatabaseDictMain.getInstance(BaseApplication.instance).getHotWordDao().queryHotWords(30);
    }

    public static DictIndexLoader getInstance() {
        if (instance == null) {
            synchronized (DictIndexLoader.class) {
                if (instance == null) {
                    instance = new DictIndexLoader();
                }
            }
        }
        return instance;
    }

    private void rebuildIndex() {
        SearchDao wordDao = DatabaseDictContent.getInstance(BaseApplication.instance).getWordDao();
        Random random = new Random(System.currentTimeMillis());
        // Offsets are drawn from those that the content database holds, numbered from 0.
        int offsetCount = wordDao.countOffsets();

        List<HotWord> indexItems = new ArrayList<>();
        List<Integer> rands = new ArrayList<>();
        // Whole batches are added at once, so the table can end with more than 200 rows. For
        // example, batches yielding 150 and then 180 words store 330.
        while (indexItems.size() < 200) {
            rands.clear();
            while (rands.size() < 200) {
                // nextInt(offsetCount) is already in 0..offsetCount-1, so Math.abs changes nothing. Duplicate
                // offsets can occur within a batch.
                rands.add(Math.abs(random.nextInt(offsetCount)));
            }
            indexItems.addAll(wordDao.getShowWordsByOffsets(rands));
        }

        DatabaseDictMain databaseDictMain = DatabaseDictMain.getInstance(BaseApplication.instance);
        HotWordDao hotWordDao = databaseDictMain.getHotWordDao();
        // Clearing and inserting run in one transaction, so the table is replaced as a unit. If
        // the insert throws, the clear is rolled back.
        databaseDictMain.runInTransaction(() -> {
            hotWordDao.clear();
            hotWordDao.insertHotWords(indexItems);
        });
    }

    public List<HotWord> ensureIndex() {
        try {
            File abs = FilePaths.getDictContentFile();
            File f = FilePaths.getDictIndexFile();
            File parentDir = f.getParentFile();

            // The existence of the index file is the only first-run test. Once it exists,
            // unpacking and rebuilding are skipped.
            if (!f.exists()) {
                FileUtils.delete(abs);

                FileHelper.copyAsset(parentDir, "abs.zip");

                ZipUtils.unzip(new File(parentDir, "abs.zip"), parentDir);

                // The bundled index database is copied after the archive is unpacked and before
                // rebuildIndex writes hot words through DatabaseDictMain.
                FileHelper.copyAsset(parentDir, "dictIdx.db");

                rebuildIndex();

                return queryIndexItems();
            } else {
                return queryIndexItems();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only after an exception, so callers must expect null as well as a list.
        return null;
    }
}
