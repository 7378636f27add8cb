/*
 * Builds the displayable HTML for one dictionary entry on the RxJava io scheduler and publishes it
 * through LiveData. loadInterpret fetches the item from InterpretRepository and lets
 * DictTextFormatter fill it in. It then points the item's base directory at html/assets under the
 * root directory. Next it reads the entry's file from html, decrypts it with the native class,
 * gunzips it, cuts out the entry's byte range, and injects a stylesheet, scripts and parameter
 * markup. Errors go to LogFiles.logError, and the subscription is tracked in compositeDisposable
 * from BaseViewModel.
 */
package com.bravano.vvportal.dict.interpret;

import androidx.lifecycle.MutableLiveData;

import com.SafetyFile.StsFSCNativeClass;
import com.bravano.vvportal.BaseViewModel;
import com.bravano.vvportal.dict.DictTextFormatter;
import com.bravano.vvportal.dict.interpret.model.InterpretItem;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.util.FilePaths;

import io.reactivex.Completable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

public class InterpretViewModel extends BaseViewModel {

    private MutableLiveData<InterpretItem> interpretLiveData = new MutableLiveData<>();
    private final InterpretRepository repository;

    public InterpretViewModel() {
        repository = InterpretRepository.getInstance();
    }

    public void loadInterpret(int interpretId) {
        compositeDisposable.add(Completable.create(emitter -> {
            InterpretItem item = repository.getInterpret(interpretId);

            DictTextFormatter.bindContent(item);

            File baseDir = new File(FilePaths.getRootDir(), "html");
            item.setBaseDir(new File(baseDir, "assets"));

            File file = new File(baseDir, item.getFileName());
            // When the file is absent nothing is posted, so the fragment keeps whatever it showed
            // before.
            if (file.exists()) {
                byte[] data = StsFSCNativeClass.SimpleDataDeCrypt4(file.getAbsolutePath(), "YOUR_CONTENT_KEY", 0, 0, true, true);

                // 解压
                try (GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(data))) {
                    try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                        byte[] buffer = new byte[4096];
                        int n;
                        // Copies the whole decompressed stream in 4096-byte chunks before slicing,
                        // because the entry's offset is applied to the decompressed data.
                        while (-1 != (n = gis.read(buffer, 0, 4096))) {
                            baos.write(buffer, 0, n);
                        }
                        baos.flush();

                        byte[] baosData = baos.toByteArray();
                        // The entry occupies [startOffset, startOffset + length) of the
                        // decompressed bytes; with startOffset 100 and length 50, bytes 100
                        // through 149 are taken. If the end runs past the data, the copy is padded
                        // with zero bytes, and a start beyond the data throws.
                        byte[] content = Arrays.copyOfRange(baosData, item.getStartOffset(), item.getStartOffset() + item.getLength());
                        String str = new String(content);
                        // Ends with </params> so that replacing </params> below inserts these tags
                        // ahead of it and keeps the closing tag in the result.
                        String params = "<skin_font_size>" + "skin_font_size_normal.css" + "</skin_font_size>" +
                                "<pronounce_icon>" + "home_explain_page_other_sound_icon@3x.png" + "</pronounce_icon>" +
                                "<dict_index_id>" + item.getId() + "</dict_index_id>" +
                                "<correction_icon_normal>" + "def_content_correction_icon@3x.png" + "</correction_icon_normal>" +
                                "<correction_icon_select>" + "home_explain_page_content_correction_icon@3x.png" + "</correction_icon_select>" +
                                "</params>";
                        // Each replace acts on every occurrence. derivativeblock gets an id built
                        // from blockId, the stylesheet goes before </head>, and the three scripts
                        // go before </html> in this load order: jQuery, commonZoom, mainUE.
                        str = str.replace("<derivativeblock>", "<derivativeblock id=\"" + item.getBlockId() + "_deri_block\">")
                                .replace("</head>", "<link rel=\"stylesheet\" type=\"text/css\" href=\"main_const.css\"></link>" + "</head>")
                                .replace("</html>", "<script src=\"jquery-3.2.1.min.js\" type=\"text/javascript\"></script>" +
                                        "<script src=\"commonZoom.js\" type=\"text/javascript\"></script>" +
                                        "<script src=\"mainUE.js\" type=\"text/javascript\"></script></html>")
                                .replace("</params>", params);
                        item.setContent(str);

                        // postValue is needed because this runs on an io thread; the observer
                        // receives the item on the main thread.
                        interpretLiveData.postValue(item);
                    }
                }
            }
        })
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .subscribe(() -> {}, LogFiles::logError));
    }

    public MutableLiveData<InterpretItem> getInterpretLiveData() {
        return interpretLiveData;
    }

}
