/*
 * Lazily created singleton that fetches an InterpretItem by id from the dictionary database's
 * index DAO, using the application instance as the context.
 */
package com.bravano.vvportal.dict.interpret;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.dict.content.DatabaseDictContent;
import com.bravano.vvportal.dict.interpret.model.InterpretItem;

public class InterpretRepository {

    /**
     * volatile makes the double-checked creation in getInstance publish a fully constructed object
     * to other threads.
     */
    private volatile static InterpretRepository instance;

    private InterpretRepository() {}

    public static InterpretRepository getInstance() {
        if (null == instance) {
            synchronized (InterpretRepository.class) {
                if (null == instance) {
                    instance = new InterpretRepository();
                }
            }
        }
        return instance;
    }

    public InterpretItem getInterpret(int interpretId) {
        return DatabaseDictContent.getInstance(BaseApplication.instance).getIndexDao().getXmlContentByOffset(interpretId);
    }
}
