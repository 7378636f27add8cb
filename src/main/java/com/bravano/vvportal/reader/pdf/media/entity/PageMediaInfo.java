/*
 * Holds the audio links of one page in two lists; the constructor starts both empty, so callers
 * can add to them at once without null checks.
 */
package com.bravano.vvportal.reader.pdf.media.entity;

import com.bravano.vvportal.reader.page.link.model.LinkInfo;
import java.util.ArrayList;
import java.util.List;

/**
 * The media of one book page: audios started by tapping an image and audios of links.
 */
public class PageMediaInfo {
    public int pageId;
    public List<LinkInfo> imageAudios;
    public List<LinkInfo> linkAudios;

    public PageMediaInfo(int pageId) {
        this.pageId = pageId;
        imageAudios = new ArrayList<>();
        linkAudios = new ArrayList<>();
    }
}
