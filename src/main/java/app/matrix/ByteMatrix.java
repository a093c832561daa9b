/*
 * Stores a grid of bytes in row-major arrays indexed as cells[y][x], so x selects the column and y
 * the row. It renders the grid as text with one line per row, where 0 and 1 print as " 0" and " 1"
 * and any other value prints as two spaces.
 */
package app.matrix;

/** A class representing a 2D matrix of bytes. */
public final class ByteMatrix {
    public final byte[][] cells;
    public final int width;
    public final int height;

    public ByteMatrix(int width, int height){
        cells = new byte[height][width];
        this.width = width;
        this.height = height;
    }



    public byte get(int x, int y) {
        return cells[y][x];
    }

    public void set(int x, int y, int value) {
        cells[y][x] = (byte) value;
    }

    public void setBoolean(int x, int y, boolean value) {
        cells[y][x] = (byte) (value ? 1 : 0);
    }


    @Override
    public String toString() {
        // The capacity allows two characters per cell plus two, but each row also adds a newline,
        // so the buffer may grow for taller grids.
        StringBuilder result = new StringBuilder(2 * width * height + 2);

        for (int y = 0; y < height; y++) {
            byte[] bytesY = cells[y];
            for (int x = 0; x < width; x++) {
                switch (bytesY[x]) {
                    case 0:
                        result.append(" 0");
                        break;
                    case 1:
                        result.append(" 1");
                        break;
                    default:
                        result.append("  ");
                        break;
                }
            }

            result.append('\n');
        }

        return result.toString();
    }
}
