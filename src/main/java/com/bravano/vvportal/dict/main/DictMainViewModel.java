/*
 * Loads the hot-word list once, when the model is constructed, on the application's thread pool
 * and posts it to LiveData; DictIndexLoader.ensureIndex supplies the list.
 */
package com.bravano.vvportal.dict.main;

import androidx.lifecycle.MutableLiveData;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseViewModel;
import com.bravano.vvportal.dict.main.data.entry.HotWord;
import com.bravano.vvportal.dict.main.data.index.DictIndexLoader;

import java.util.List;

public class DictMainViewModel extends BaseViewModel {

    private MutableLiveData<List<HotWord>> listLiveData = new MutableLiveData<>();
    private final DictIndexLoader repository;

    public DictMainViewModel() {
        repository = DictIndexLoader.getInstance();
        BaseApplication.instance.threadPool.execute(() -> {
            List<HotWord> list =  repository.ensureIndex();
            // postValue is used because this runs off the main thread; an observer attached later
            // still receives the latest value.
            listLiveData.postValue(list);
        });
    }

    public MutableLiveData<List<HotWord>> getListLiveData() {
        return listLiveData;
    }
}
