package a.s;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * The app's dialog helper: a dialog builder with its title, given as a string id or as text.
 * Given a style id instead, the builder takes that style as its theme.
 */
public class x {
    public static AlertDialog.Builder a(Context context, int id) {
        if ("style".equals(context.getResources().getResourceTypeName(id))) {
            return new AlertDialog.Builder(context, id);
        }
        return new AlertDialog.Builder(context).setTitle(id);
    }

    public static AlertDialog.Builder a(Context context, String title) {
        return new AlertDialog.Builder(context).setTitle(title);
    }
}
