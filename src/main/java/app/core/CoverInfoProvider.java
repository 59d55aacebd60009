package app.core;

import android.content.Context;

import com.welderio.valrato.R;

/**
 * The web-novel genres: the name and server code of each, and the cover border drawn for it.
 * Genre codes are the positions in genreNames.
 */
public class CoverInfoProvider {
    public final String[] genreNames = {"판타지", "현대판타지", "무협", "로맨스", "로맨스판타지", "퓨전", "게임", "SF",
            "스포츠", "대체역사", "라이트노벨", "미스터리", "공포", "드라마", "기타"};
    public final int[] genreIds = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14};
    // listed by code, since the drawable ids do not follow the numbers in the names
    public final int[] coverBorders = {R.drawable.novel_genre_border_0, R.drawable.novel_genre_border_1,
            R.drawable.novel_genre_border_2, R.drawable.novel_genre_border_3, R.drawable.novel_genre_border_4,
            R.drawable.novel_genre_border_5, R.drawable.novel_genre_border_6, R.drawable.novel_genre_border_7,
            R.drawable.novel_genre_border_8, R.drawable.novel_genre_border_9, R.drawable.novel_genre_border_10,
            R.drawable.novel_genre_border_11, R.drawable.novel_genre_border_12, R.drawable.novel_genre_border_13,
            R.drawable.novel_genre_border_14};

    public CoverInfoProvider(Context context) {
    }

    /**
     * Code of the genre at a list position; -1 outside the list.
     */
    public int getGenreCode(int index) {
        return index >= 0 && index < genreIds.length ? genreIds[index] : -1;
    }

    public String getGenreName(int code) {
        int index = indexOf(code);
        return index < 0 ? "" : genreNames[index];
    }

    public int getCoverBackground(int code) {
        int index = indexOf(code);
        return coverBorders[index < 0 ? 0 : index];
    }

    private int indexOf(int code) {
        for (int i = 0; i < genreIds.length; i++) {
            if (genreIds[i] == code) {
                return i;
            }
        }
        return -1;
    }
}
