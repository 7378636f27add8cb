/*
 * The EPUB reader's page script for layout and style (loaded into every chapter page after
 * zepto.js). The reader (ReaderPageView) calls these functions through the web view; sizes come
 * as numbers of CSS pixels, in text. Images report taps to the reader's "imagelistner" bridge.
 */
(function (window, document) {
    var TEXT = 'p, li, div, span, td, blockquote';
    var HEADINGS = 'h1, h2, h3, h4, h5, h6';

    function px(value) {
        return parseFloat(value) + 'px';
    }

    function byAlt(alt) {
        var id = String(alt || '').replace(/^#/, '');
        return id ? document.getElementById(id) : null;
    }

    // ---- size of the chapter, for the reader's page count ----

    /** Height of the chapter laid out top to bottom. */
    window.getPageHeight = function () {
        return Math.round(document.body.scrollHeight);
    };

    /** Width of the chapter laid out in columns, one column a page. */
    window.getPageWidth = function () {
        return Math.round(Math.max(document.body.scrollWidth, document.documentElement.scrollWidth));
    };

    /** The chapter's text, for the page snippets. */
    window.getChapterContent = function () {
        return document.body.innerText;
    };

    /** A fixed-layout page is scaled to the screen. */
    window.adjustRenditionLayout = function (scale) {
        document.body.style.transformOrigin = '0 0';
        document.body.style.transform = 'scale(' + scale + ')';
    };

    // ---- text style ----

    window.setFontSize = function (size) {
        $(TEXT).css('font-size', px(size));
    };

    window.setFontLineHeight = function (lineHeight) {
        $(TEXT).css('line-height', px(lineHeight));
    };

    window.setParagraphHeight = function (height) {
        $('p').css('margin-bottom', px(height));
    };

    window.setHxFontSize = function (size) {
        $(HEADINGS).css('font-size', px(size));
    };

    window.setHxFontLineHeight = function (lineHeight) {
        $(HEADINGS).css('line-height', px(lineHeight));
    };

    window.setHxParagraphHeight = function (height) {
        $(HEADINGS).css('margin-bottom', px(height));
    };

    window.changeFontColor = function (color) {
        document.body.style.color = color;
        $(TEXT + ', ' + HEADINGS).css('color', color);
    };

    /** An empty name goes back to the book's own fonts. */
    window.setFontFamily = function (name) {
        $(TEXT + ', ' + HEADINGS).css('font-family', name ? name : 'inherit');
    };

    // ---- search hits and anchors ("alt" tags, e.g. #find3) ----

    window.clearSearchHighLight = function () {
        $('.epubx_search').css('background-color', 'transparent');
        $('.epubx_focus').removeClass('epubx_focus');
    };

    window.addAltFocus = function (alt) {
        var element = byAlt(alt);
        if (element) {
            element.classList.add('epubx_focus');
            element.style.backgroundColor = '#ffe27a';
        }
    };

    window.clearAltFocus = function (alt) {
        var element = byAlt(alt);
        if (element) {
            element.classList.remove('epubx_focus');
            element.style.backgroundColor = 'transparent';
        }
    };

    /** How far down the chapter the anchor is (top-to-bottom layout). */
    window.gotoPageByAltV = function (alt) {
        var element = byAlt(alt);
        return element ? element.getBoundingClientRect().top + window.scrollY : 0;
    };

    /** How far across the chapter the anchor is (column layout). */
    window.gotoPageByAltH = function (alt) {
        var element = byAlt(alt);
        return element ? element.getBoundingClientRect().left + window.scrollX : 0;
    };

    // ---- images ----

    /** Taps on the chapter's images go to the reader: the image, and its alt text with its place. */
    window.showImageAlt = function () {
        $('img').each(function () {
            var image = this;
            if (image.epubxTap) {
                return;
            }
            image.epubxTap = true;
            image.addEventListener('click', function () {
                imagelistner.openImage(image.getAttribute('src') || '');
                if (image.alt) {
                    var box = image.getBoundingClientRect();
                    imagelistner.showImageAlt(image.alt, String(box.top), String(box.left + window.scrollX),
                        String(box.width), String(box.height));
                }
            }, false);
        });
    };

    document.addEventListener('DOMContentLoaded', function () {
        if (window.imagelistner) {
            imagelistner.loadFinished(true);
        }
    }, false);
})(window, document);
