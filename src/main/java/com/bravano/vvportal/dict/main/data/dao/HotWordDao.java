/*
 * Operations on the HotWord table, implemented by HotWordDaoImpl against DatabaseDictMain.
 */
package com.bravano.vvportal.dict.main.data.dao;

import com.bravano.vvportal.dict.main.data.entry.HotWord;

import java.util.List;

public interface HotWordDao {

    List<HotWord> queryHotWords(int max);

    void insertHotWords(List<HotWord> list);

    void clear();
}
