/*
 * Holds one font entry for the font page: its name, type, preview URL and size, plus a status,
 * progress and in-use flag that the fragment and row holder read and change in place.
 */
package com.bravano.vvportal.epubx.toolbar;

import com.bravano.vvportal.util.FilePaths;
import com.bravano.vvportal.util.HtmlTextUtils;

import java.io.File;
import java.io.Serializable;

public class FontBean implements Serializable {

    public String fileName;
    public int type;
    public String previewUrl;
    public float fileSize;
    public int status;
    public int progress;
    public boolean inUse;

    /**
     * Status starts at 2. Type 0, or any other type whose font file already exists on disk,
     * becomes status 3 with progress 100. If the file lookup throws, the trace is printed and
     * status stays 2.
     */
    public FontBean(String fileName, float fileSize, String previewUrl, int type, boolean inUse) {
        this.fileName = fileName;
        this.type = type;
        this.fileSize = fileSize;
        this.previewUrl = previewUrl;
        status = 2;
        this.inUse = inUse;

        if (type != 0) {
            try {
                File file = FilePaths.getFontFile(HtmlTextUtils.toFileName(fileName));
                if (file.exists()) {
                    status = 3;
                    progress = 100;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            status = 3;
            progress = 100;
        }
    }

    public FontBean(boolean inUse) {
        fileName = "";
        this.previewUrl = "";
        type = 0;
        this.inUse = inUse;
        status = 3;
    }

    @Override
    public String toString() {
        return "FontBean{" +
                "type=" + type +
                ", inUse=" + inUse +
                '}';
    }
}
