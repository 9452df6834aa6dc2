package TormeTra;

/**
 * Types of shapes which an item can take. additional symbol "none" is used if the item
 * is not visible.
 */
public enum AnimShape {
    /**
     * Each shape is paired with an _EMPTY variant of the same name.
     */
    RECTANGLE, RECTANGLE_EMPTY,
    CIRCLE, CIRCLE_EMPTY,
    TRIANGLE, TRIANGLE_EMPTY,
    SQUARE, SQUARE_EMPTY,
    HEXAGON, HEXAGON_EMPTY,
    STAR, STAR_EMPTY,
    PENTAGON, PENTAGON_EMPTY,
    CROSS, CROSS_EMPTY,
    NONE
    }
