/*
 * Holds BBCode rewrite rules as regex-to-replacement maps, plus a list normalizer. getFilterMap
 * pairs each tag pattern with a replacement that keeps only the enclosed text, which turns markup
 * into plain text. getCovertMap rewrites certain tag combinations into other BBCode forms.
 * bbcodeListParse rebuilds each [list] block so its items become [li] elements. All three are
 * static and share no state, and each map is built fresh on every call.
 */
package com.belrazo.binder.ui.bbcode;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class BBCodeMaps {

    /**
     * Each key is a case-sensitive regex, so lower- and upper-case tag names need separate
     * entries, and mixed case such as [Center] matches neither. [\\S\\s] also matches newlines,
     * and the lazy +? stops at the first closing tag, so "[b]a[/b] [b]c[/b]" yields "a c".
     * Two-group patterns keep only $2, so "[size=3]hi[/size]" becomes "hi". A HashMap has no
     * iteration order, so overlapping keys such as the two img patterns are tried in whatever
     * order the map yields.
     */
    public static Map<String, String> getFilterMap() {
        Map<String, String> filterMap = new HashMap<String, String>();
        filterMap.put("\\[b\\]([\\S\\s]+?)\\[/b\\]", "$1");
        filterMap.put("\\[i\\]([\\S\\s]+?)\\[/i\\]", "$1");
        filterMap.put("\\[u\\]([\\S\\s]+?)\\[/u\\]", "$1");
        filterMap.put("\\[s\\]([\\S\\s]+?)\\[/s\\]", "$1");
        filterMap.put("\\[size=(.+?)\\]([\\S\\s]+?)\\[/size\\]", "$2");
        filterMap.put("\\[center\\]([\\S\\s]+?)\\[/center\\]", "$1");
        filterMap.put("\\[left\\]([\\S\\s]+?)\\[/left\\]", "$1");
        filterMap.put("\\[right\\]([\\S\\s]+?)\\[/right\\]", "$1");
        filterMap.put("\\[img\\]([\\S\\s]+?)\\[/img\\]", "$1");
        filterMap.put("\\[img([^\\]]*)\\]([\\S\\s]+?)\\[/img\\]", "$2");
        filterMap.put("\\[color=(.+?)\\]([\\S\\s]+?)\\[/color\\]", "$2");
        filterMap.put("\\[quote\\]([\\S\\s]+?)\\[/quote\\]", "$1");
        filterMap.put("\\[quote=(.+?)\\]([\\S\\s]+?)\\[/quote\\]", "$2");
        filterMap.put("\\[url([^\\]]*)\\]([\\S\\s]+?)\\[/url\\]", "$2");
        filterMap.put("\\[url=(.+?)\\]([\\S\\s]+?)\\[/url\\]", "$2");
        filterMap.put("\\[list\\]([\\S\\s]+?)\\[/list\\]", "$1");
        filterMap.put("\\[ul\\]([\\S\\s]+?)\\[/ul\\]", "$1");
        filterMap.put("\\[ol\\]([\\S\\s]+?)\\[/ol\\]", "$1");
        filterMap.put("\\[li\\]([\\S\\s]+?)\\[/li\\]", "$1");
        filterMap.put("\\[code\\]([\\S\\s]+?)\\[/code\\]", "$1");
        filterMap.put("\\[table\\]([\\S\\s]+?)\\[/table\\]", "$1");
        filterMap.put("\\[tr\\]([\\S\\s]+?)\\[/tr\\]", "$1");
        filterMap.put("\\[td\\]([\\S\\s]+?)\\[/td\\]", "$1");
        filterMap.put("\\[th\\]([\\S\\s]+?)\\[/th\\]", "$1");
        filterMap.put("\\[youtube\\]([\\S\\s]+?)\\[/youtube\\]", "$1");
        filterMap.put("\\[mxButton=(.+?)\\]([\\S\\s]+?)\\[/mxButton\\]", "$2");

        filterMap.put("\\[B\\]([\\S\\s]+?)\\[/B\\]", "$1");
        filterMap.put("\\[I\\]([\\S\\s]+?)\\[/I\\]", "$1");
        filterMap.put("\\[U\\]([\\S\\s]+?)\\[/U\\]", "$1");
        filterMap.put("\\[S\\]([\\S\\s]+?)\\[/S\\]", "$1");
        filterMap.put("\\[SIZE=(.+?)\\]([\\S\\s]+?)\\[/SIZE\\]", "$2");
        filterMap.put("\\[CENTER\\]([\\S\\s]+?)\\[/CENTER\\]", "$1");
        filterMap.put("\\[LEFT\\]([\\S\\s]+?)\\[/LEFT\\]", "$1");
        filterMap.put("\\[RIGHT\\]([\\S\\s]+?)\\[/RIGHT\\]", "$1");
        filterMap.put("\\[IMG\\]([\\S\\s]+?)\\[/IMG\\]", "$1");
        filterMap.put("\\[IMG([^\\]]*)\\]([\\S\\s]+?)\\[/IMG\\]", "$2");
        filterMap.put("\\[COLOR=(.+?)\\]([\\S\\s]+?)\\[/COLOR\\]", "$2");
        filterMap.put("\\[QUOTE\\]([\\S\\s]+?)\\[/QUOTE\\]", "$1");
        filterMap.put("\\[QUOTE=(.+?)\\]([\\S\\s]+?)\\[/QUOTE\\]", "$2");
        filterMap.put("\\[URL([^\\]]*)\\]([\\S\\s]+?)\\[/URL\\]", "$2");
        filterMap.put("\\[URL=(.+?)\\]([\\S\\s]+?)\\[/URL\\]", "$2");
        filterMap.put("\\[LIST\\]([\\S\\s]+?)\\[/LIST\\]", "$1");
        filterMap.put("\\[UL\\]([\\S\\s]+?)\\[/UL\\]", "$1");
        filterMap.put("\\[OL\\]([\\S\\s]+?)\\[/OL\\]", "$1");
        filterMap.put("\\[LI\\]([\\S\\s]+?)\\[/LI\\]", "$1");
        filterMap.put("\\[CODE\\]([\\S\\s]+?)\\[/CODE\\]", "$1");
        filterMap.put("\\[TABLE\\]([\\S\\s]+?)\\[/TABLE\\]", "$1");
        filterMap.put("\\[TR\\]([\\S\\s]+?)\\[/TR\\]", "$1");
        filterMap.put("\\[TD\\]([\\S\\s]+?)\\[/TD\\]", "$1");
        filterMap.put("\\[TH\\]([\\S\\s]+?)\\[/TH\\]", "$1");
        filterMap.put("\\[YOUTUBE\\]([\\S\\s]+?)\\[/YOUTUBE\\]", "$1");
        filterMap.put("\\[MXBUTTON=(.+?)\\]([\\S\\s]+?)\\[/MXBUTTON\\]", "$2");

        filterMap.put("\\[iframe\\]([\\S\\s]+?)\\[/iframe\\]", "$1");
        filterMap.put("\\[iframe([^\\]]*)\\]([\\S\\s]+?)\\[/iframe\\]", "$2");

        return filterMap;
    }

    /**
     * The LinkedHashMap keeps insertion order, so callers that iterate it apply the rules top to
     * bottom, and the specific url forms are tried before the general [url]...[/url] rule.
     */
    public static Map<String, String> getCovertMap() {
        Map<String, String> covertMap = new LinkedHashMap<>();
        covertMap.put("\\[ul\\]([\\S\\s]+?)\\[/ul\\]", "[list]$1[/list]");
        // The lazy first group splits at the first 'x', so "[img=100x50]a.png[/img]" becomes "[img
        // width=100 height=50]a.png[/img]".
        covertMap.put("\\[img=(.+?)x(.+?)\\](.+?)\\[/img\\]", "[img width=$1 height=$2]$3[/img]");
        // A linked image folds into one img tag: "[url=L][img]P[/img][/url]" gives "[img
        // link=L]P[/img]", because group 2 captures "]P".
        covertMap.put("\\[url=(.+?)\\]\\[img(.+?)\\[/img\\]\\[/url\\]", "[img link=$1$2[/img]");
        // Moves a wrapping tag outside the link: "[url=L][b]T[/b][/url]" becomes
        // "[b][url=L]T[/url][/b]".
        covertMap.put("\\[url=(.+?)\\]\\[(.+?)\\](.+?)\\[(.+?)\\]\\[/url\\]",
                "[$2][url=$1]$3[/url][$4]");
        // With no explicit target, the inner text becomes the target: "[url][b]T[/b][/url]" gives
        // "[b][url=T]T[/url][/b]".
        covertMap.put("\\[url\\]\\[(.+?)\\](.+?)\\[(.+?)\\]\\[/url\\]", "[$1][url=$2]$2[/url][$3]");
        covertMap.put("\\[url\\](.+?)\\[/url\\]", "[url=$1]$1[/url]");
        covertMap.put("\\[url type=\"button\"\\](.+?)\\[/url\\]", "[button=$1]$1[/button]");
        covertMap.put("\\[url=(.+?) type=\"button\"\\](.+?)\\[/url\\]", "[button=$1]$2[/button]");
        return covertMap;
    }

    /**
     * Scans left to right for [list] blocks and rebuilds each one in place. For example,
     * "[list]\n*a\n*b[/list]" is unwrapped to "\n*a\n*b". The "\n*" markers become "[*]", and
     * splitting on them gives "", "a" and "b". The empty part is skipped, so the block becomes
     * "[list][li]a[/li][li]b[/li][/list]".
     */
    public static String bbcodeListParse(String bbcode) {
        String listHeader = "[list]";
        String listFooter = "[/list]";
        String listItem = "[*]";
        int pos = 0;
        while (bbcode.indexOf(listHeader, pos) != -1) {
            int start = bbcode.indexOf(listHeader, pos);
            int footerIndex = bbcode.indexOf(listFooter, start);
            // an unclosed list has nothing to convert
            if (footerIndex == -1) {
                break;
            }
            int end = footerIndex + listFooter.length();
            String originBbcodeList = bbcode.substring(start, end);
            // Kept untouched so the original block text can be found again when splicing the
            // result back.
            String bbcodeList = bbcode.substring(start, end);
            String bbcodeString = originBbcodeList.replace(listHeader, "").replace(listFooter, "").replaceAll("\n\\*", listItem);
            if (bbcodeString.contains(listItem)) {
                String[] strArray = bbcodeString.split("\\[\\*\\]");
                StringBuilder result = new StringBuilder();
                for(String each : strArray) {
                    // Empty pieces or a lone newline, like the "" before the first marker, produce
                    // no item.
                    if(TextUtils.isEmpty(each) || TextUtils.equals("\n", each)){
                        continue;
                    }
                    result.append("[li]").append(each).append("[/li]");
                }
                bbcodeString = result.toString();
            }

            bbcodeString = listHeader+bbcodeString+listFooter;

            bbcodeString = bbcodeString.replaceAll("\n\\[/li\\]", "[/li]");
            // A block with no item markers becomes a single item. Because '.' stops at newlines,
            // content that spans lines gets no [li] wrapper.
            if(!bbcodeString.contains("[li]")){
                bbcodeString = bbcodeString.replaceAll("\\[list\\](.+?)\\[/list\\]", "[list][li]$1[/li][/list]");
            }
            String changedBbcodeList = bbcodeString;

            // Splices by finding the original block text and replacing that occurrence with the
            // rebuilt one.
            String begin = bbcode.substring(0, bbcode.indexOf(bbcodeList));
            String finish = bbcode.substring(bbcode.indexOf(bbcodeList) + bbcodeList.length(), bbcode.length());
            bbcode = begin + changedBbcodeList + finish;
            // The next search resumes at the end offset the block had before it was rebuilt.
            pos = end;
        }
        return bbcode;
    }
}
