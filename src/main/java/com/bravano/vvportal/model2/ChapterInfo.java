/*
 * Plain public-field data holder for a record with a list of page ranges and string attributes.
 */
package com.bravano.vvportal.model2;

import java.util.List;
import java.util.Map;

public class ChapterInfo {

    public int id;
    public String path;
    public String title;
    public int total;
    public List<PageRange> chapters;
    public Map<String, String> attributes;

    public static class PageRange {

        public int start;
        public int end;

        /**
         * Stores an inclusive range: start 5 with pageNum 3 gives end 5 + 3 - 1 = 7.
         */
        public PageRange(int start, int pageNum) {
            this.start = start;
            this.end = start + pageNum - 1;
        }
    }
}
