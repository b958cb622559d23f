/*
 * Reads little-endian values from a 3DS file through a RandomAccessFile and moves its file pointer
 * between chunks. RandomAccessFile reads big-endian, so readShort and readInt reverse the byte
 * order, and readFloat builds on readInt. Errors never reach the caller. End of file sets the
 * shared static eof flag and returns 0 or a partial string. Other I/O errors are printed and also
 * return 0. Nothing here sets eof back to false.
 */
package com.evmelio.loaders3d;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class Helper3DS {

    /**
     * Holds the result of readShort and readInt; both methods share this one static field.
     */
    private static int num;

    public static boolean eof = false;

    public static int readByte(RandomAccessFile dis) {
        int result = 0;
        try {
            result = dis.readUnsignedByte();
        } catch (EOFException eofe) {
            eof = true;
        } catch (IOException bre) {
            System.out.println(bre);
            return 0;
        }
        return result;
    }

    // 3DS data is little-endian; RandomAccessFile reads big-endian, so bytes are swapped
    public static int readShort(RandomAccessFile dis) {
        try {
            num = dis.readUnsignedShort();
            // Bytes 0x34 0x12 are read as 0x3412, and the swap gives 0x1234.
            num = (((num << 8) & 0xFF00) | ((num >> 8) & 0x00FF));
        } catch (EOFException eofe) {
            eof = true;
            return 0;
        } catch (IOException bre) {
            System.out.println(bre);
            return 0;
        }
        return num;
    }

    public static int readInt(RandomAccessFile dis) {
        try {
            int x = dis.readInt();
            // Reverses all four bytes, so 01 02 03 04 becomes 0x04030201. The masks drop the sign
            // bits that >> copies in.
            num = (((x << 24) & 0xFF000000) | ((x << 8) & 0x00FF0000) |
                    ((x >> 8) & 0x0000FF00) | ((x >> 24) & 0x000000FF));
        } catch (EOFException eofe) {
            eof = true;
            return 0;
        } catch (IOException bre) {
            System.out.println(bre);
            return 0;
        }
        return num;
    }


    public static float readFloat(RandomAccessFile dis) {
        // Reinterprets the swapped bits as a float. At end of file readInt gives 0, so this gives
        // 0.0f.
        return Float.intBitsToFloat(readInt(dis));
    }

    public static String readString(RandomAccessFile dis) {

        StringBuffer s = new StringBuffer();
        char temp;
        try {
            while ((temp = (char) dis.readUnsignedByte()) != '\0') s.append(temp);
        } catch (EOFException eofe) {
            eof = true;
        } catch (IOException bre) {
            System.out.println(bre);
        }
        return s.toString();
    }

    public static long getPosition(RandomAccessFile dis) {
        try {
            return dis.getFilePointer();
        } catch (IOException bre) {
            System.out.println(bre);
        }
        return 0;
    }

    // len counts the 6-byte chunk header, which has already been read
    public static void skip(RandomAccessFile dis, int len) {
        try {
            // For len 20 the pointer moves 14 bytes. When len is 6 or less it stays where it is.
            len -= 6;
            if (len > 0) dis.seek(dis.getFilePointer() + len);
        } catch (EOFException eofe) {
            eof = true;
        } catch (IOException bre) {
            System.out.println(bre);
        }
    }

    public static void goTo(RandomAccessFile dis, long chunkStart) {
        try {
            dis.seek(chunkStart);
        } catch (EOFException eofe) {
            eof = true;
        } catch (IOException bre) {
            System.out.println(bre);
        }
    }

}
