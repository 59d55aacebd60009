/*
 * Orders strings naturally, so embedded numbers compare by value and "file2" comes before
 * "file10". Each string is trimmed and split into Chunk runs of digits or non-digits. Chunks are
 * compared pairwise: digit runs by their long value, text runs case-insensitively through upper
 * case. If all shared chunks are equal, the string with more chunks sorts after. Exceptions are
 * printed and the result reached so far is returned.
 */
package app.core;

import java.util.ArrayList;
import java.util.Comparator;

public class NaturalOrderComparator implements Comparator {
   /**
    * Only '1' to '9' are mapped; any other character, '0' included, gives 0, and callers pass only
    * characters already known to be digits.
    */
   public final int digitValue(char digit) {
      int value;
      switch(digit) {
      case '1':
         value = 1;
         break;
      case '2':
         value = 2;
         break;
      case '3':
         value = 3;
         break;
      case '4':
         value = 4;
         break;
      case '5':
         value = 5;
         break;
      case '6':
         value = 6;
         break;
      case '7':
         value = 7;
         break;
      case '8':
         value = 8;
         break;
      case '9':
         value = 9;
         break;
      default:
         value = 0;
      }

      return value;
   }

   // Splits the text into runs of digits (type 1) and non-digits (type 2).
   public final ArrayList splitChunks(String text) {
      ArrayList chunkList = new ArrayList();
      try {
         try {
            char[] source = new char[text.length()];
            text.getChars(0, source.length, source, 0);
            int length = source.length;
            Chunk chunk = null;
            // prevType 0 means no chunk has started yet, so the first character opens a chunk at
            // index 0.
            int prevType = 0;

            for (int i = 0; i < length; ++i) {
               int type;
               if (source[i] >= '0' && source[i] <= '9') {
                  type = 1;
               } else {
                  type = 2;
               }

               // A type change closes the current chunk at i, parses it if it was digits and opens
               // a new one; e.g. "ab12c" gives [0,2) text, [2,4) digits with number 12, and [4,5)
               // text.
               if (prevType != type) {
                  if (prevType == 0) {
                     chunk = new Chunk();
                     chunk.start = 0;
                     chunk.type = type;
                  } else {
                     chunk.end = i;
                     if (prevType == 1) {
                        chunk.number = 0L;
                        int digitCount = chunk.end - chunk.start;

                        for (int k = 0; k < digitCount; ++k) {
                           // The value is built as number*10+digit in a long; runs of up to 18
                           // digits fit, and longer runs wrap around.
                           chunk.number *= 10L;
                           chunk.number = chunk.number + (long) digitValue(source[chunk.start + k]);
                        }
                     }

                     chunkList.add(chunk);
                     Chunk newChunk = new Chunk();
                     newChunk.start = i;
                     newChunk.type = type;
                     chunk = newChunk;
                  }

                  prevType = type;
               }
            }

            // For an empty string chunk is still null, so this throws; the catch prints it and
            // returns an empty list.
            chunk.end = length;
            if (prevType == 1) {
               chunk.number = 0L;
               int digitCount = chunk.end - chunk.start;

               for (int j = 0; j < digitCount; ++j) {
                  chunk.number *= 10L;
                  chunk.number = chunk.number + (long) digitValue(source[chunk.start + j]);
               }
            }

            chunkList.add(chunk);
            return chunkList;
         } catch (Exception ex) {
            ex.printStackTrace();
            return chunkList;
         }
      } catch (Throwable t) {
      }

      return chunkList;
   }

   @Override
   public int compare(Object o1, Object o2) {
      int result = 0;
      ArrayList chunkList1;
      ArrayList chunkList2;
      try {
         int count1;
         int count2;
         try {
            // Non-String or null arguments throw here, and 0 is returned.
            String s1 = ((String) o1).trim();
            String s2 = ((String) o2).trim();
            char[] c1 = new char[s1.length()];
            char[] c2 = new char[s2.length()];
            s1.getChars(0, c1.length, c1, 0);
            s2.getChars(0, c2.length, c2, 0);
            chunkList1 = this.splitChunks(s1);
            chunkList2 = this.splitChunks(s2);
            count1 = chunkList1.size();
            count2 = chunkList2.size();
            int count = count1 > count2 ? count2 : count1;
            result = 0;

            for (int i = 0; i < count; ++i) {
               Chunk chunk1 = (Chunk) chunkList1.get(i);
               Chunk chunk2 = (Chunk) chunkList2.get(i);
               // At the same position a digit run sorts before a text run, so "1a" comes before
               // "a1".
               if (chunk1.type != chunk2.type) {
                  if (chunk1.type > chunk2.type) {
                     result = 1;
                  } else {
                     result = -1;
                  }
                  break;
               }

               if (chunk1.type == 1) {
                  // Equal values continue, so "a007" and "a7" compare equal when the rest matches.
                  if (chunk1.number == chunk2.number) {
                     continue;
                  }
                  if (chunk1.number > chunk2.number) {
                     result = 1;
                  } else {
                     result = -1;
                  }
                  break;
               }

               if (chunk1.type == 2) {
                  char[] v1 = new char[chunk1.end - chunk1.start];
                  char[] v2 = new char[chunk2.end - chunk2.start];

                  for (int s = 0; s < v1.length; ++s) {
                     v1[s] = c1[chunk1.start + s];
                  }

                  for (int j = 0; j < v2.length; ++j) {
                     v2[j] = c2[chunk2.start + j];
                  }

                  // Upper-casing makes "Abc" and "abc" equal; it uses the default locale.
                  String vs1 = (new String(v1)).toUpperCase();
                  String vs2 = (new String(v2)).toUpperCase();
                  result = vs1.compareTo(vs2);
                  if (result != 0) {
                     break;
                  }
               }
            }
         } catch (Exception ex) {
            ex.printStackTrace();
            return result;
         }

         // When one string's chunks all match the start of the other's, the shorter sorts first;
         // e.g. "a" before "a1", and "" before anything that produces chunks.
         if (result == 0) {
            if (count1 > count2) {
               result = 1;
            } else if (count1 < count2) {
               result = -1;
            }
         }
      } catch (Throwable t) {
         return result;
      }

      try {
         try {
            // Both chunk lists are emptied before the result is returned.
            chunkList1.clear();
            chunkList2.clear();
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      } catch (Throwable t) {
      }

      return result;
   }

   /**
    * Run of one type: start is inclusive, end exclusive, type 1 for digits and 2 for others, and
    * number is set only for type 1.
    */
   public class Chunk {
      public int end;
      public long number;
      public int start;
      public int type;
   }
}
