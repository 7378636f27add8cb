/*
 * Declares one read that returns every alphabet section index row.
 */
package com.bravano.vvportal.dict.content.dao;

import com.bravano.vvportal.dict.content.entity.DictEntry;

import java.util.List;

public interface AlphaSectionIndexDao {

    List<DictEntry> getAlphaSectionIndexes();
}
