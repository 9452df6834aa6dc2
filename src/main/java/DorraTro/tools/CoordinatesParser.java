/*
 * Turns free text holding GPS coordinates into lists of Coordinates, with no state of its own:
 * every method is static and works on the lists passed to it. parseCoordinates reads line by line
 * through parseCoordinate2, splitting each line on commas and falling back to spaces.
 * parseCoordinates3 instead turns the whole text into one token list (split, splitLine,
 * splitAndAdd), prunes it with filter, then reads tokens in pairs, each pair optionally followed
 * by a line value or by info words, and finally merges duplicates. In both routes a coordinate
 * token is tried as plain decimal, then DMS, then degree-minute.
 */
package DorraTro.tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Class implementing parsers GPS coordinates, given in string format, to a list of Coordinates
 */
public class CoordinatesParser {

    /**
     * Walks the token list with one cursor i that each branch advances or steps back, so tokens
     * are read strictly in order. With checkInfo the words after a pair become its info text; with
     * only checkLineSize a following whole number becomes its value, -1 if absent.
     */
    public static ArrayList<Coordinates> parseCoordinates3(String coordinates, boolean checkLineSize, boolean checkInfo) {
        ArrayList<Coordinates> parsedCoordinates = new ArrayList<>();
        ArrayList<String> parts = split(coordinates);
        // A single token cannot form a pair, so such input yields an empty list.
        if(parts.size() < 2) return parsedCoordinates;
        int i = 0;
        // Pruning must come before the walk, since the cursor logic assumes the info words kept by
        // filter sit only between pairs.
        filter(parts, checkInfo);
        while(i < parts.size() - 1){
            // Without checkLineSize, one token lacking a dot, such as a leftover number, is
            // skipped before latitude and again before longitude.
            if(!checkLineSize && !parts.get(i).contains(".")) i++;
            double lat = parseLatLon(parts.get(i++));
            if(i < parts.size()){
                if(!checkLineSize && !parts.get(i).contains(".")) i++;
                if(i < parts.size()){
                    double lon = parseLatLon(parts.get(i++));
                    // A pair ending the list takes the plain branch even with checkInfo, so it
                    // becomes a Coordinates with no info text.
                    if((checkLineSize || checkInfo) && i != parts.size()){
                        if(checkInfo){
                            CoordinateInfo c = new CoordinateInfo(lat, lon, "");
                            // parseCoordInfo adds c to the list itself and returns the index of
                            // the token that stopped it.
                            i = parseCoordInfo(parts, parsedCoordinates, i, c);
                        }
                        else{
                            long value = -1;
                            try {
                                value = parseLineValue(parts.get(i++));
                            }
                            catch (NumberFormatException e){
                                // A token such as "48.2" is not a line value, so stepping back
                                // lets it be read as the next latitude; value stays -1.
                                i--;
                            }
                            parsedCoordinates.add(new Coordinates(lat, lon, value));
                        }
                    }
                    else{
                        parsedCoordinates.add(new Coordinates(lat, lon));
                    }
                }
            }
        }


        //vymaz duplicity
        HashMap<String, Coordinates> dups = new HashMap<>();
        // Merging is keyed on getStringCoords; the first entry with a key is kept and its
        // elevation is raised by one for each later match, which is removed.
        for(int j = 0; j < parsedCoordinates.size(); j++){
            Coordinates c = parsedCoordinates.get(j);
            if(dups.get(c.getStringCoords()) != null){
                dups.get(c.getStringCoords()).setElevation(dups.get(c.getStringCoords()).getElevation() + 1);
                parsedCoordinates.remove(j);
                // remove shifts the next entry into slot j, so j is stepped back to check it.
                j--;
            }
            else dups.put(c.getStringCoords(), c);
        }

        return parsedCoordinates;
    }

    /**
     * Requires index < parts.size() and, once an info word is met, c to be a CoordinateInfo, or
     * the cast fails. Example: [48.1, 17.1, Main, St, 48.2, 17.2] from index 2 reads Main, St,
     * then stops on 48.2 at index 5, sets the info to "Main St" and returns 4.
     */
    public static int parseCoordInfo(ArrayList<String> parts, ArrayList<Coordinates> parsed, int index, Coordinates c) {
        String nextPart;
        while(!(nextPart = parts.get(index++)).isEmpty() && !nextPart.contains(".") && index < parts.size()){
            CoordinateInfo info = (CoordinateInfo)c;
            if(info.getInfo().isEmpty()) info.setInfo(nextPart);
            else info.setInfo(info.getInfo() + " " + nextPart);
        }
        // The loop tests index < parts.size() only after reading, so a word that ends the list
        // leaves the loop unappended and is added here.
        if(!nextPart.contains(".") && !nextPart.isEmpty()){
            CoordinateInfo info = (CoordinateInfo)c;
            if(info.getInfo().isEmpty()) info.setInfo(nextPart);
            else info.setInfo(info.getInfo() + " " + nextPart);
        }
        // Steps back onto the stopping token, so a coordinate there is read again as the next
        // latitude.
        index--;
        parsed.add(c);
        return index;
    }

    /**
     * A token with a digit counts as a number, and with info it also needs a dot or comma. Other
     * tokens are dropped, except that with info they are kept while the count is even. Example
     * with info: [Main, 48.1, x, 17.1, Cafe] keeps Main and Cafe but drops x, which falls inside a
     * pair.
     */
    public static void filter(ArrayList<String> parts, boolean info) {
        int numbers = 0;
        for(Iterator<String> iterator = parts.iterator(); iterator.hasNext();){
            String c = iterator.next();
            if(c.matches(".*\\d.*") && (!info || (c.contains(".") || c.contains(",")))){
                numbers++;
               continue;
            }
            if(info && numbers % 2 == 0) continue;
            iterator.remove();
        }
    }

    public static ArrayList<String> split(String coordinates) {
        ArrayList<String> parts = new ArrayList<>();
        String[] lines = coordinates.split("\\r?\\n");
        for(String line: lines){
            parts.addAll(splitLine(line));
        }
        return parts;
    }

    /**
     * A line with commas but no dots is read as using decimal commas: "48,1;17,2" becomes
     * "48.1;17.2" and then splits into "48.1" and "17.2". After that the line is split on space,
     * comma and semicolon in turn.
     */
    public static ArrayList<String> splitLine(String line) {
        ArrayList<String> parts = new ArrayList<>();
        String[] dels = new String[]{" ", ",", ";"};
        if(!line.contains(".") && line.contains(",")) line = line.replaceAll(",", ".");
        parts.add(line);

        for(int i = 0; i < dels.length; i++){
            ArrayList<String> tmpParts = new ArrayList<>();
            for(String part: parts){
                splitAndAdd(part, dels[i], tmpParts);
            }
            parts.clear();
            parts.addAll(tmpParts);
        }
        return parts;
    }

    public static void splitAndAdd(String line, String del, ArrayList<String> parts) {
        String[] tmpParts = line.split(del);
        // String.split returns no pieces for a text made only of delimiters, such as ";;", so that
        // text is kept whole.
        if(tmpParts.length == 0){
            parts.add(line);
            return;
        }
        for(int i = 0; i < tmpParts.length; i++){
            if(tmpParts[i].isEmpty()) continue;
            parts.add(tmpParts[i]);
        }
    }

    /**
     * Tokens with neither a dot nor a comma, or that fit none of the three forms, give -1, which
     * the caller stores as a coordinate.
     */
    public static double parseLatLon(String s) {
        double c = -1;
        if(!s.contains(".") && !s.contains(",")) return c;
        try {
            return parseDCoordinate(s);
        }
        catch (NumberFormatException e){}
        try {
            return parseDMSCoordinate(s);
        }
        catch (NumberFormatException e){}
        try {
            return parseDegreeMinuteCoordinate(s);
        }
        catch (NumberFormatException e){}
        return c;
    }


    /**
     * Parse GPS coordinates, given in string format, into a list of Coordinates
     * @param coordinates String containing each coordinate pair stored on a single line
     * @param checkLineSize if true, a line value following the coordinate pairs is read as well
     * @return a list of Coordinates
     */
    public static ArrayList<Coordinates> parseCoordinates(String coordinates, boolean checkLineSize) {
        ArrayList<Coordinates> parsedCoordinates = new ArrayList<>();
        String[] lines = coordinates.split("\\r?\\n");
        for(String line: lines){
            parseCoordinate2(line, ",", checkLineSize, parsedCoordinates);
        }
        return parsedCoordinates;
    }

    /**
     * Reads the pieces two at a time as latitude and longitude. A line with fewer than two pieces,
     * or a pair that fits no form, is split again on spaces and appended to the same list.
     * Example: "48,1 17,2" on commas gives "48", "1 17", "2"; the second piece fails every form,
     * and the retry on spaces yields 48.1 and 17.2.
     */
    public static ArrayList<Coordinates> parseCoordinate2(String coordinateString, String del, boolean checkLineSize, ArrayList<Coordinates> coordinates) {
        String[] parts = coordinateString.split(del);
        if(parts.length < 2 && !del.equals(" ")){
            return parseCoordinate2(coordinateString, " ", checkLineSize, coordinates);
        }
        for(int i = 0; i < parts.length; i+=2) {
            // With checkLineSize, the last token of the line, following its pairs, becomes the node
            // id of the last pair if that is still 0. The i-- makes the next step advance by one.
            if(checkLineSize && parts.length > i && !coordinates.isEmpty() && coordinates.get(coordinates.size()-1).getNodeId() == 0 && i == parts.length - 1){
                // A NumberFormatException from parseLineValue is not caught here and leaves
                // through parseCoordinates.
                coordinates.get(coordinates.size() - 1).setNodeId(parseLineValue(parts[i].trim()));
                i--;
            }
            else{
                // Without checkLineSize, an odd last piece has no partner and is skipped.
                if (parts.length <= i+1) continue;
                try {
                    double lat = parseDCoordinate(parts[i]);
                    double lon = parseDCoordinate(parts[i+1]);
                    coordinates.add(new Coordinates(lat, lon));
                }catch (NumberFormatException e) {
                    try {
                        double lat = parseDMSCoordinate(parts[i]);
                        double lon = parseDMSCoordinate(parts[i+1]);
                        coordinates.add(new Coordinates(lat, lon));
                    } catch (NumberFormatException e1) {
                        try {
                            double lat = parseDegreeMinuteCoordinate(parts[i]);
                            double lon = parseDegreeMinuteCoordinate(parts[i+1]);
                            coordinates.add(new Coordinates(lat, lon));
                        } catch (NumberFormatException e2) {
                            // Once already splitting on spaces there is no further fallback, and
                            // the method returns null.
                            if(del.equals(" ")) return null;
                            return parseCoordinate2(coordinateString, " ", checkLineSize, coordinates);
                        }
                    }
                }
            }
        }

        return coordinates;
    }

    /**
     * Accepts only dot-free tokens that contain a digit; "1205" gives 1205.
     */
    public static long parseLineValue(String d) {
        if(d.isEmpty() || d.contains(".")) throw new NumberFormatException();
        String number = d.replaceAll("[^\\d.,]", "");
        number = number.replaceAll(",", "");
        if(number.isEmpty()) throw new NumberFormatException();
        // The original string is parsed, so a token such as "12m" passes the digit check but still
        // throws here.
        return Long.parseLong(d);
    }


    /**
     * Parse a decimal coordinate
     * @param d unparsed decimal coordinate
     * @return parsed decimal coordinate
     * @throws NumberFormatException if parsing not successful
     */
    public static double parseDCoordinate(String d) {
        // A mark between digits, as in 17°6.5', belongs to a degree-minute or DMS form.
        if(d.matches(".*\\d[^\\d.,]+\\d.*")) throw new NumberFormatException();
        // Letters are stripped here; a minus, or an S or W, gives a negative result.
        String number = d.replaceAll("[^\\d.,-]", "");
        if(d.contains("S") || d.contains("W")) number = "-" + number;
        double ret = 0;
        // With both marks, commas are first dropped as grouping. If that text does not parse, dots
        // are dropped instead and the comma becomes the decimal point: "1.2.3,4" gives "1.2.34",
        // which fails, then "123,4", which gives 123.4.
        if(number.contains(",") && number.contains(".")){
            try{
                ret = Double.parseDouble(number.replace(",", ""));
                if(isValidCoordinate(ret)) return ret;
            }
            catch (Exception ex){
                number = number.replace(".", "");
            }
        }
        number = number.replaceAll(",", ".");
        ret = Double.parseDouble(number);
        // Values outside [-180, 180] are rejected even if they parsed.
        if(isValidCoordinate(ret)) return ret;
        throw new NumberFormatException();
    }

    /**
     * The same bound is used for latitude and longitude, so a latitude of 95 passes.
     */
    public static boolean isValidCoordinate(double coordinate) {
        if(coordinate < -180 || coordinate > 180) return false;
        // NaN passes the range test because comparisons with NaN are false.
        if(Double.isNaN(coordinate) || Double.isInfinite(coordinate)) return false;
        return true;
    }


    /**
     * Parse a DMS (Degrees, Minutes, Seconds) coordinate
     * @param dms unparsed DMS coordinate that allows coordinates like 40°26′46″N, 79°58′56″W
     * @throws NumberFormatException if parsing not successful
     * @return parsed decimal coordinate
     */
    public static double parseDMSCoordinate(String dms) {
        // Splits on runs of anything but digits and dots. 40°26′46″N gives 40, 26, 46, so 40 +
        // 26/60 + 46/3600 ≈ 40.4461; with W it is negative. A leading mark gives an empty first
        // piece and four parts, which is rejected.
        String[] parts = dms.split("[^\\d\\.]+");
        if (parts.length != 3) {
            throw new NumberFormatException("Invalid coordinate format parseDMSCoordinate");
        }
        double degrees = Double.parseDouble(parts[0]);
        double minutes = Double.parseDouble(parts[1]);
        double seconds = Double.parseDouble(parts[2]);
        double sign = (dms.contains("S") || dms.contains("W")) ? -1.0 : 1.0;
        return sign * (degrees + minutes / 60.0 + seconds / 3600.0);
    }


    /**
     * Parse a degree-minute coordinate
     * @param dm unparsed DM coordinate
     * @throws NumberFormatException if parsing not successful
     * @return parsed decimal coordinate
     */
    public static double parseDegreeMinuteCoordinate(String dm) {
        // 48°8.5'N gives 48 and 8.5, so 48 + 8.5/60 ≈ 48.1417. Unlike parseDCoordinate, no range
        // check is applied.
        String[] parts = dm.split("[^\\d\\.]+");
        if (parts.length != 2) {
            throw new NumberFormatException("Invalid coordinate format");
        }
        double degrees = Double.parseDouble(parts[0]);
        double minutes = Double.parseDouble(parts[1]);
        double sign = (dm.contains("S") || dm.contains("W")) ? -1.0 : 1.0;
        return sign * (degrees + minutes / 60.0);
    }
}
