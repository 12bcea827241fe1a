package cn.welsadex.course;

/**
 * Custom attribute arrays the widgets pass to obtainStyledAttributes. Each array lists the attr ids
 * (res/values/attrs.xml) in the index order the widget reads them; that order is also ascending,
 * as obtainStyledAttributes needs.
 */
public final class Styleables {

    private Styleables() {
    }

    public static final class AttrStyleables {

        private AttrStyleables() {
        }

        /** 0 maxLines, 1 animation duration, 2 collapse ratio, 3 expand / 4 collapse drawable, 5 click type. */
        public static final int[] ExpandableTextView = {
                R.attr.etvMaxCollapsedLines, R.attr.etvAnimDuration, R.attr.etvCollapseRatio,
                R.attr.etvExpandDrawable, R.attr.etvCollapseDrawable, R.attr.etvClickType };

        /** 0 press style, 1 radius, 2 colour. */
        public static final int[] PressImageView = {
                R.attr.pressStyle, R.attr.pressRadius, R.attr.pressColor };

        /** 0 width-to-height ratio. */
        public static final int[] ScaleHeightImageView = { R.attr.scaleHeightRatio };

        /** 0 back image, 1 title, 2 title colour, 3 right text, 4 right colour, 5 background. */
        public static final int[] LImageRTextTitle = {
                R.attr.lirtBackImage, R.attr.lirtTitleText, R.attr.lirtTitleColor,
                R.attr.lirtRightText, R.attr.lirtRightColor, R.attr.lirtBackground };

        /** 0 back image, 1 title, 2 title colour, 3 next image, 4 background, 5 back word, 6 next word. */
        public static final int[] LImageRImageTitle = {
                R.attr.liriBackImage, R.attr.liriTitleText, R.attr.liriTitleColor,
                R.attr.liriNextImage, R.attr.liriBackground, R.attr.liriBackText, R.attr.liriNextText };

        /** left, title and right text each with its colour, then the background. */
        public static final int[] LTextRTextTitle = {
                R.attr.ltrtLeftText, R.attr.ltrtLeftColor, R.attr.ltrtTitleText, R.attr.ltrtTitleColor,
                R.attr.ltrtRightText, R.attr.ltrtRightColor, R.attr.ltrtBackground };

        /** 0 width, 1 title height, 2 underline, 3 text size, 4 selected colour, 5 text colour. */
        public static final int[] ScrollableIndicator = {
                R.attr.siScreenWidth, R.attr.siTitleHeight, R.attr.siHasUnderLine,
                R.attr.siTextSize, R.attr.siSelectedTextColor, R.attr.siTextColor };

        public static final int[] PagerSlidingTabStrip = {
                R.attr.pstsIndicatorColor, R.attr.pstsUnderlineColor, R.attr.pstsDividerColor,
                R.attr.pstsIndicatorHeight, R.attr.pstsUnderlineHeight, R.attr.pstsDividerPadding,
                R.attr.pstsTabPaddingLeftRight, R.attr.pstsScrollOffset, R.attr.pstsTabBackground,
                R.attr.pstsShouldExpand, R.attr.pstsTextAllCaps, R.attr.pstsSelectedTextColor,
                R.attr.pstsTextColor, R.attr.pstsSelectedTextSize, R.attr.pstsTextSize,
                R.attr.pstsPaddingRight };
    }
}
