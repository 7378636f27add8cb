/*
 * Turns dictionary headword JSON and tagged text into styled Android spans. formatHtml parses a
 * JSON list of WordPart and passes each part's text, or its small text at a reduced size, to
 * appendSegments, with commas between parts. appendSegments splits the text at inline tags, and
 * applyTag styles each tagged piece. bindContent and highlightMatches use formatHtml to build
 * titles for interpretation items and search results, and highlightMatches also colors query
 * matches red. Two typefaces are loaded from the font directory when the class is initialized.
 */
package com.bravano.vvportal.dict;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.bravano.vvportal.dict.content.bean.WordPart;
import com.bravano.vvportal.dict.interpret.model.InterpretItem;
import com.bravano.vvportal.dict.search.result.SearchResult;
import com.bravano.vvportal.util.FilePaths;
import com.bravano.vvportal.widget.SubscriptTextSpan;
import com.bravano.vvportal.widget.SuperscriptTextSpan;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DictTextFormatter {
    public static Typeface typeface = null;
    public static Typeface typefaceGara = null;
    static {
        typeface = Typeface.createFromFile(new File(FilePaths.getFontDir(), "ECDodds-Regular.ttf"));
        typefaceGara = Typeface.createFromFile(new File(FilePaths.getFontDir(), "CharisSILR.ttf"));
    }

    /**
     * Passed to the superscript and subscript spans; normalScale and smallScale are the font
     * proportions for full-size and reduced text.
     */
    private static int textSize = 12;
    private static float normalScale = 1.0f;
    private static float smallScale = 0.7f;

    public static SpannableStringBuilder formatHtml(String str) {
        List<WordPart> list = GsonUtils.fromJson(str, GsonUtils.getListType(WordPart.class));

        // No TextView is attached; create() returns the accumulated spannable instead of setting
        // it on a view.
        SpanUtils builder = SpanUtils.with((TextView) null);
        int size = list.size();
        for (int i = 0; i < size; i++) {
            WordPart each = list.get(i);

            // text takes priority over smallText; a part with both empty adds nothing, not even
            // its tone, but it still gets a comma.
            if (!TextUtils.isEmpty(each.getText()))
                appendSegments(builder, each.getText(), each.getTone(), normalScale);
            else if (!TextUtils.isEmpty(each.getSmallText()))
                appendSegments(builder, each.getSmallText(), each.getTone(), smallScale);

            // No comma follows the last part; for example, parts "a" and "b" give "a,b".
            if (i != size - 1)
                builder.append(",");
        }

        return builder.create();
    }

    /**
     * Styles the piece appended just before: 0 italic, 1 superscript, 2 subscript, 3 reduced size;
     * any other value, such as -1 for an unknown tag, leaves it plain.
     */
    private static void applyTag(SpanUtils builder, int tagType) {
        switch (tagType) {
            case 0:
                builder.setItalic();
                break;

            case 1:
                builder.setSpans(new SuperscriptTextSpan(textSize, true));
                break;

            case 2:
                builder.setSpans(new SubscriptTextSpan(textSize, true));
                break;

            case 3:
                builder.setFontProportion(smallScale);
                break;
        }
    }

    // Splits the text at its inline tags (<i>, <sub>, <sup>, <name>) and appends each part with its style.
    private static void appendSegments(SpanUtils builder, String str,
                                               String tone, float scale) {
        // Each match is an opening tag, text without angle brackets, and a closing tag, as in
        // "<i>x</i>"; nested tags do not match.
        List<String> subStrings = RegexUtils.getMatches("<[^</]*>[^<>]*</[^>]*>", str);
        HashSet<String> set = CollectionUtils.newHashSet(new String[0]);
        set.addAll(subStrings);
        int size = set.size();
        // With no tagged piece, the whole string is appended at the given scale.
        if (size == 0) {
            builder.append(str);
            builder.setFontProportion(scale);

        } else {
            for (int i = 0; i < size; i++) {
                String cur = subStrings.get(i);
                int tagType = -1;
                if (cur.startsWith("<i>") && cur.endsWith("</i>")) {
                    tagType = 0;
                } else if (cur.startsWith("<sub>") && cur.endsWith("</sub>")) {
                    tagType = 2;
                } else if (cur.startsWith("<sup>") && cur.endsWith("</sup>")) {
                    tagType = 1;
                } else if (cur.startsWith("<name>") && cur.endsWith("</name>")) {
                    tagType = 3;
                }

                // The matched piece is used as literal text here, so its characters are not
                // read as regex syntax.
                String[] texts = str.split(Pattern.quote(cur));

                // Strips the tags and keeps the inner text, so "<i>x</i>" becomes "x".
                String plain = RegexUtils.getReplaceAll(cur, "<[^<]*>", "");

                // Example: "a<i>x</i>b" splits into ["a","b"]; j=0 appends "a" and then the italic
                // "x", and j=1, being the last part of the last piece, appends "b". For "<i>x</i>"
                // alone, split returns an empty array and the else branch appends the styled "x".
                if (texts.length > 0) {
                    for (int j = 0; j < texts.length; j++) {
                        // j != 0 sends a single part, such as ["a"] from "a<i>x</i>", down the
                        // path that appends it followed by the styled piece.
                        if (j == texts.length - 1 && j != 0) {
                            if (i == size - 1) {
                                builder.append(texts[j]);
                                builder.setFontProportion(scale);
                            } else {
                                // Cuts the text after the first occurrence of this piece, so the
                                // next piece is split from the remaining text only.
                                str = str.substring(str.indexOf(cur) + cur.length());
                            }

                        } else {
                            builder.append(texts[j]);
                            builder.setFontProportion(scale);
                            builder.append(plain);
                            applyTag(builder, tagType);
                        }
                    }

                } else {
                    builder.append(plain);
                    applyTag(builder, tagType);
                }
            }
        }

        // A tone, when present, closes the segment as a superscript.
        if (!TextUtils.isEmpty(tone)) {
            builder.append(tone);
            builder.setSpans(new SuperscriptTextSpan(textSize, true));
        }
    }

    /**
     * Flagged items keep their word as plain text; the words of all other items are parsed as
     * WordPart JSON.
     */
    public static void bindContent(InterpretItem item) {
        item.setTitle(
                item.isFlagged() ?
                        new SpannableStringBuilder(item.getWord()) :
                        formatHtml(item.getWord()));
    }

    public static void highlightMatches(String query, SearchResult item) {
        SpannableStringBuilder highlighted;

        // Phrases keep their headword as plain text; all other headwords are parsed as WordPart
        // JSON.
        if (item.isPhrase())
            highlighted = new SpannableStringBuilder(item.getHeadword());
        else highlighted = formatHtml(item.getHeadword());

        // With an empty query setHighlighted is never called, so the item keeps whatever it held
        // before.
        if (!TextUtils.isEmpty(query)) {
            // Matching runs on the rendered text, so span offsets line up with what is shown and
            // JSON or tag characters cannot match.
            String headword = highlighted.toString();
            // The query is matched as literal text ignoring case; every match
            // is colored red.
            Pattern p = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(headword);

            while (m.find()) {
                int start = m.start();
                int end = m.end();
                highlighted.setSpan(new ForegroundColorSpan(Color.RED),
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            item.setHighlighted(highlighted);
        }
    }
}
