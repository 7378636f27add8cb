/*
 * Declares a lookup returning one InterpretItem for an offset id.
 */
package com.bravano.vvportal.dict.content.dao;

import com.bravano.vvportal.dict.interpret.model.InterpretItem;

public interface XmlContentDao {

    InterpretItem getXmlContentByOffset(int offsetXId);
}
