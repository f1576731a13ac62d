// Stand-in for TourGuide 1.x's Overlay: plain stand-in, no library is served here.
// Only holds its settings; this stand-in draws no overlay and never blocks a tap.
package tourguide.tourguide;

public class Overlay {
    public enum Style {
        Circle
    }

    boolean mDisableClick;
    Style mStyle = Style.Circle;

    public Overlay disableClick(boolean disableClick) {
        mDisableClick = disableClick;
        return this;
    }

    public Overlay setStyle(Style style) {
        mStyle = style;
        return this;
    }
}
