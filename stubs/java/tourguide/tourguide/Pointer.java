// Stand-in for TourGuide 1.x's Pointer: plain stand-in, no library is served here.
// Only marks that a pointer was asked for; this stand-in draws none.
package tourguide.tourguide;

public class Pointer {
}
