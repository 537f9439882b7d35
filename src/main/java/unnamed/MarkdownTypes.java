/*
 * Declares the paragraph types the markdown preview tells apart. A constant can carry tagStrVal,
 * the marker that MarkdownParagraph.getTag tests for, and sLen/eLen, how many characters toString
 * strips from the start and the end. Constants built with only a string supply markers for the
 * type listed just before them. numberList sets nothing, keeping 0, 0 and a null tagStrVal.
 */
package unnamed;

public class MarkdownTypes {

    public enum ParagraphType {

        smallTitle("### ", 4, 0),
        middleTitle("## ", 3, 0),
        bigTitle("# ", 2, 0),
        smallTitleTrim("###", 3, 0),
        middleTitleTrim("##", 2, 0),
        bigTitleTrim("#", 1, 0),
        /**
         * sLen 5 and eLen 2 equal the lengths of the '[### ' marker and the bracket-plus-newline
         * end marker below. The other centred and head-centred pairs follow the same rule, for
         * example headCenterSmallTrim(5, 2) for '### ['.
         */
        centerSmallTitle(5, 2),
        centerSmallTitleS("[### "),
        centerSmallTitleE("]\n"),
        centerSmallTitleTrim(4, 2),
        centerSmallTitleSTrim("[###"),
        centerSmallTitleETrim("]\n"),
        headCenterSmall(4, 2),
        headCenterSmallS("###["),
        headCenterSmallE("]\n"),
        headCenterSmallTrim(5, 2),
        headCenterSmallTrimS("### ["),
        headCenterSmallTrimE("]\n"),
        centerMiddleTitle(4, 2),
        centerMiddleTitleS("[## "),
        centerMiddleTitleE("]\n"),
        centerMiddleTitleTrim(3, 2),
        centerMiddleTitleSTrim("[##"),
        centerMiddleTitleETrim("]\n"),
        headCenterMiddle(3, 2),
        headCenterMiddleS("##["),
        headCenterMiddleE("]\n"),
        headCenterMiddleTrim(4, 2),
        headCenterMiddleTrimS("## ["),
        headCenterMiddleTrimE("]\n"),
        centerBigTitle(3, 2),
        centerBigTitleS("[# "),
        centerBigTitleE("]\n"),
        centerBigTitleTrim(2, 2),
        centerBigTitleSTrim("[#"),
        centerBigTitleETrim("]\n"),
        headCenterBig(2, 2),
        headCenterBigS("#["),
        headCenterBigE("]\n"),
        headCenterBigTrim(3, 2),
        headCenterBigTrimS("# ["),
        headCenterBigTrimE("]\n"),

        centerBold(3, 3),
        centerBoldStart("**["),
        centerBoldEnd("]**"),

        list(2, 0),
        listA("* "),
        listB("+ "),
        listC("- "),
        numberList,
        blod(2, 2),
        blodA("**"),
        center(1, 2),
        centerS("["),
        centerE("]\n"),
        quote(">", 1, 0),

        quoteList(2,0),
        quoteListA(">*"),
        quoteListB(">-"),
        quoteListC(">+"),

        /**
         * Strips three characters, the length of the spaced markers such as '> *'.
         */
        quoteListSpace(3,0),
        quoteListAA("> *"),
        quoteListBB("> -"),
        quoteListCC("> +"),
        noMarkdown(0, 0),
        ;

        /**
         * These keep 0 and null for constants whose constructor leaves them unset; getTag calls
         * startsWith only with constants that do have a marker.
         */
        public int sLen = 0;
        public int eLen = 0;
        public String tagStrVal;

        ParagraphType() {
        }

        ParagraphType(int sLen, int eLen) {
            this.sLen = sLen;
            this.eLen = eLen;
        }

        ParagraphType(String _s) {
            this.tagStrVal = _s;
        }

        ParagraphType(String _s, int sLen, int eLen) {
            this.tagStrVal = _s;
            this.sLen = sLen;
            this.eLen = eLen;
        }

    }
}
