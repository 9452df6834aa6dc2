/*
 * Runs CoordinatesParser on decimal, degree-minute-second and degree-minute text and checks the
 * resulting Coordinates. parseCoordinates works line by line. When its flag is true, a whole
 * number ending a line becomes the node id of that line's last point. parseCoordinates3 reads
 * values in sequence. Its second flag attaches the text after each pair as CoordinateInfo, and it
 * merges repeated points by counting the repeats in elevation.
 */
package DorraTro.tools;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class CoordinatesParserTest {

    @Test
    void decimalDmsAndDegreeMinuteLines() {
        ArrayList<Coordinates> c = CoordinatesParser.parseCoordinates(
                "48.1486, 17.1077\n48°8′55″N, 17°6′28″E\n48°9.5'N, 17°6.5'E", false);
        assertEquals(3, c.size());
        assertEquals(48.1486, c.get(0).getLat(), 1e-9);
        assertEquals(17.1077, c.get(0).getLon(), 1e-9);
        // 48°8′55″ = 48 + 8/60 + 55/3600 = 48.148611, and 17°6′28″ gives 17 + 0.1 + 0.007778 =
        // 17.107778.
        assertEquals(48.148611, c.get(1).getLat(), 1e-6);
        assertEquals(17.107778, c.get(1).getLon(), 1e-6);
        // Decimal minutes: 48 + 9.5/60 = 48.158333 and 17 + 6.5/60 = 17.108333.
        assertEquals(48.158333, c.get(2).getLat(), 1e-6);
        assertEquals(17.108333, c.get(2).getLon(), 1e-6);
    }

    @Test
    void lineValueEndsEachLine() {
        ArrayList<Coordinates> c = CoordinatesParser.parseCoordinates("48.10,17.20,48.30,17.40,5\n48.50,17.60,48.70,17.80,6", true);
        // Each line holds two pairs and a final number, giving four points. Each number tags the
        // second point of its line, at indexes 1 and 3.
        assertEquals(4, c.size());
        assertEquals(5, c.get(1).getNodeId());
        assertEquals(48.5, c.get(2).getLat(), 1e-9);
        assertEquals(6, c.get(3).getNodeId());
    }

    @Test
    void eachLinesValueFollowsItsPairAndPlainLinesHaveNone() {
        ArrayList<Coordinates> c = CoordinatesParser.parseCoordinates("48.1, 17.2, 5\n48.3 17.4 7\n48.5,17.6,9", true);
        assertEquals(3, c.size());
        assertEquals(5, c.get(0).getNodeId());
        assertEquals(7, c.get(1).getNodeId());
        assertEquals(9, c.get(2).getNodeId());
        // Comma and space separators are mixed here, and no line has a third value, so the node id
        // stays 0.
        c = CoordinatesParser.parseCoordinates("48.1,17.2\n48.3,17.4\n48.5 17.6\n48.7 17.8", true);
        assertEquals(4, c.size());
        assertEquals(48.7, c.get(3).getLat(), 1e-9);
        assertEquals(0, c.get(3).getNodeId());
    }

    @Test
    void southWestAndEasternLongitudes() {
        // The S and W suffixes make the values negative, just as a leading minus does, and
        // 151.2093 is accepted as an eastern longitude.
        ArrayList<Coordinates> c = CoordinatesParser.parseCoordinates("-33.8688, 151.2093\n22.9068S, 43.1729W", false);
        assertEquals(2, c.size());
        assertEquals(-33.8688, c.get(0).getLat(), 1e-9);
        assertEquals(151.2093, c.get(0).getLon(), 1e-9);
        assertEquals(-22.9068, c.get(1).getLat(), 1e-9);
        assertEquals(-43.1729, c.get(1).getLon(), 1e-9);
        // One line holding three pairs in decimal, negative decimal and degree-minute form gives
        // three points in order.
        c = CoordinatesParser.parseCoordinates3("35.6895 139.6917 -12.5 -45.25 48°9.5'N 17°6.5'E", false, false);
        assertEquals(139.6917, c.get(0).getLon(), 1e-9);
        assertEquals(-12.5, c.get(1).getLat(), 1e-9);
        assertEquals(-45.25, c.get(1).getLon(), 1e-9);
        assertEquals(17.108333, c.get(2).getLon(), 1e-6);
    }

    @Test
    void lineValuesFollowTheirPairs() {
        ArrayList<Coordinates> c = CoordinatesParser.parseCoordinates3("48.1 17.2 5\n48.3 17.4 7", true, false);
        assertEquals(2, c.size());
        assertEquals(5, c.get(0).getNodeId());
        assertEquals(7, c.get(1).getNodeId());
        assertEquals(48.3, c.get(1).getLat(), 1e-9);
        // without line values the whole numbers are dropped
        assertEquals(0, CoordinatesParser.parseCoordinates3("48.1 17.2 5 48.3 17.4", false, false).get(0).getNodeId());
    }

    @Test
    void infoTextFollowsItsPair() {
        ArrayList<Coordinates> c = CoordinatesParser.parseCoordinates3("48.1 17.2 Hlavná brána 48.3 17.4 Sklad", false, true);
        assertEquals(2, c.size());
        assertEquals("Hlavná brána", ((CoordinateInfo) c.get(0)).getInfo());
        assertEquals("Sklad", ((CoordinateInfo) c.get(1)).getInfo());
        assertEquals(17.4, c.get(1).getLon(), 1e-9);
    }

    @Test
    void equalPointsMergeAndCountInElevation() {
        // 48.1 17.2 appears three times and becomes one point. Its two repeats raise its elevation
        // to 2, while the single 48.3 17.4 stays at 0.
        ArrayList<Coordinates> c = CoordinatesParser.parseCoordinates3("48.1 17.2 48.3 17.4 48.1 17.2 48.1 17.2", false, false);
        assertEquals(2, c.size());
        assertEquals(2, c.get(0).getElevation());
        assertEquals(0, c.get(1).getElevation());
    }
}
